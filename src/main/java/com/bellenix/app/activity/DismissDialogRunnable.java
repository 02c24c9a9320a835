/*
 * Runnable wrapping one LoadingDialog so its dismissal can be posted as a task; run() only calls
 * dismiss() on that dialog.
 */
package com.bellenix.app.activity;

class DismissDialogRunnable implements java.lang.Runnable {
    final ImageLoadingShowerActivity activity;
    final LoadingDialog dialog;

    DismissDialogRunnable(final ImageLoadingShowerActivity imageLoadingShowerActivity1, final LoadingDialog loadingDialog1) {
        activity = imageLoadingShowerActivity1;
        dialog = loadingDialog1;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
