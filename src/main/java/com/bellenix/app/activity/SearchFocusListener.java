/*
 * When the search view loses focus, it hides itself and the top bar comes back; gaining focus
 * changes nothing here.
 */
package com.bellenix.app.activity;

import android.view.View;

class SearchFocusListener implements View.OnFocusChangeListener {
    final RtvActivity activity;
    
    SearchFocusListener(RtvActivity t) {
        this.activity = t;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            v.setVisibility(View.GONE);
            activity.topBar.setVisibility(View.VISIBLE);
          }
      }
  }
