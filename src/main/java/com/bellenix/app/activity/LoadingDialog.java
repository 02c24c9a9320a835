/*
 * Dialog drawn with the ImageloadingDialogStyle theme; its content view, the dialog_imageloading
 * layout, is set in onCreate, which Android calls the first time the dialog is shown.
 */
package com.bellenix.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.bellenix.app.R;

class LoadingDialog extends Dialog {
    final ImageLoadingShowerActivity activity;

    public LoadingDialog(final ImageLoadingShowerActivity imageLoadingShowerActivity1, Context context) {
        super(context, R.style.ImageloadingDialogStyle);
        activity = imageLoadingShowerActivity1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_imageloading);
    }
}
