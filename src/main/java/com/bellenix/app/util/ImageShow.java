/*
 * Shows a bitmap that the application has cached under the name passed in the
 * INTENT_PARAM_BITMAP_NAME extra. The activity closes on back, on a tap on the image, or on a
 * touch outside its window.
 */
package com.bellenix.app.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellenix.app.R;
import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.MyApplication;

public class ImageShow extends Activity implements View.OnClickListener {
    private ImageView imageView;                     // 图片视图
    BmsObject bmsObject = null;


    @Override
    public void onBackPressed() {
        this.finish();
    }

    @Override
    public void onClick(View vi) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_show);

        Intent intent = getIntent();
        String param = intent.getStringExtra("INTENT_PARAM_BITMAP_NAME");

        MyApplication app = (MyApplication)getApplication();
        Bitmap btp = app.getCachedBitmap(param);
        // With nothing cached under that name, the activity finishes and returns before any view
        // is wired.
        if (null == btp) {
            finish();
            return;
        }

        imageView = (ImageView)findViewById(R.id.ivpicture);
        imageView.setClickable(true);
        // A tap reaches onClick, which finishes the activity.
        imageView.setOnClickListener(this);
        imageView.setImageBitmap(btp);
        this.setFinishOnTouchOutside(true);
    }
}
