/*
 * Reveals the login and register buttons with a fade-in when the bound view is clicked.
 */
package com.bellenix.app.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.bellenix.app.R;

class ShowButtonsClickListener implements View.OnClickListener {
    final LoginRegActivity activity;
    final Button loginButton;
    final Button registerButton;

    ShowButtonsClickListener(final LoginRegActivity loginRegActivity, Button button, Button button1) {
        activity = loginRegActivity;
        loginButton = button;
        registerButton = button1;
    }

    @Override
    public void onClick(View view) {
        // Each button gets its own Animation instance, since one instance carries a single start
        // time and progress state.
        Animation aniShowwelcome = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_in);
        Animation aniShowwelcome2 = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_in);
        // The animation is attached before the buttons become visible so the fade plays as they
        // appear.
        loginButton.setAnimation(aniShowwelcome);
        registerButton.setAnimation(aniShowwelcome2);
        loginButton.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.VISIBLE);
    }
}
