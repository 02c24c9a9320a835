package com.bellenix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The chat screens' root: reports its size changes (the soft keyboard resizing the window).
 */
public class KeyboardListenLayout extends LinearLayout {
	private KeyboardLayoutListener listener;

	public KeyboardListenLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(KeyboardLayoutListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onLayoutChanged(w, h, oldw, oldh);
		}
	}
}
