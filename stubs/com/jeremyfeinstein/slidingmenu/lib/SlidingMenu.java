// Stand-in for the SlidingMenu library's SlidingMenu view (not served). A FrameLayout holding the
// content, a left menu ("behind") and a right menu ("secondary"). A shown menu is laid over the content,
// as wide as this view minus the behind offset (or the behind width, whichever was set last). No animation,
// no dragging.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Which menus there are: the behind menu on the left, on the right, or a left one plus a right secondary one. */
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	/** TOUCHMODE_MARGIN: while a menu is shown, a tap on the content beside it closes it. TOUCHMODE_NONE: it does not. */
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_NONE = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	private final FrameLayout contentHolder;
	private final FrameLayout menuHolder;
	private final FrameLayout secondaryHolder;

	private int mode = LEFT;
	private int behindOffset = 0;
	// -1: the menu width follows the behind offset; otherwise the width set by setBehindWidth.
	private int behindWidth = -1;
	private int shadowWidth = 0;
	private float fadeDegree = 0f;
	private int touchModeAbove = TOUCHMODE_MARGIN;

	// menuHolder, secondaryHolder, or null while the content alone shows
	private View shownMenu;
	private OnOpenedListener onOpenedListener;

	private final Paint fadePaint = new Paint();
	private final GradientDrawable shadowToRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
			new int[] { 0x66000000, 0x00000000 });
	private final GradientDrawable shadowToLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
			new int[] { 0x66000000, 0x00000000 });

	public SlidingMenu(Context context) {
		super(context);
		contentHolder = new FrameLayout(context);
		menuHolder = new FrameLayout(context);
		secondaryHolder = new FrameLayout(context);
		// a shown menu takes every touch inside it, so nothing reaches the content below
		menuHolder.setClickable(true);
		secondaryHolder.setClickable(true);
		menuHolder.setVisibility(View.GONE);
		secondaryHolder.setVisibility(View.GONE);
		addView(contentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(menuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		addView(secondaryHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
		fadePaint.setColor(Color.BLACK);
		setWillNotDraw(false);
	}

	// ---- views

	public void setContent(int layoutResId) {
		setContent(LayoutInflater.from(getContext()).inflate(layoutResId, contentHolder, false));
	}

	public void setContent(View view) {
		putInto(contentHolder, view);
	}

	public void setMenu(View view) {
		putInto(menuHolder, view);
	}

	public void setSecondaryMenu(int layoutResId) {
		setSecondaryMenu(LayoutInflater.from(getContext()).inflate(layoutResId, secondaryHolder, false));
	}

	public void setSecondaryMenu(View view) {
		putInto(secondaryHolder, view);
	}

	private static void putInto(FrameLayout holder, View view) {
		holder.removeAllViews();
		if (view.getParent() != null) {
			((android.view.ViewGroup) view.getParent()).removeView(view);
		}
		holder.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Finds a view by id in the left menu, then the right menu, then the content. */
	public View findMenuOrContentView(int id) {
		View v = menuHolder.findViewById(id);
		if (v == null)
			v = secondaryHolder.findViewById(id);
		if (v == null)
			v = contentHolder.findViewById(id);
		return v;
	}

	// ---- settings

	public void setMode(int mode) {
		this.mode = mode;
		((LayoutParams) menuHolder.getLayoutParams()).gravity = (mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		if (shownMenu == secondaryHolder && mode != LEFT_RIGHT)
			showContent();
		requestLayout();
	}

	public void setBehindOffset(int px) {
		behindOffset = px;
		behindWidth = -1;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getContext().getResources().getDimensionPixelSize(resId));
	}

	public void setBehindWidth(int px) {
		behindWidth = px;
		requestLayout();
	}

	public void setShadowWidth(int px) {
		shadowWidth = px;
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getContext().getResources().getDimensionPixelSize(resId));
	}

	/** How much the content beside a shown menu is darkened, 0 (not) to 1 (black). */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		invalidate();
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	// ---- showing and hiding

	public void showMenu() {
		show(menuHolder);
	}

	/** Shows the right menu; only in LEFT_RIGHT mode, where there is one. */
	public void showSecondaryMenu() {
		if (mode == LEFT_RIGHT)
			show(secondaryHolder);
	}

	public void showContent() {
		if (shownMenu == null)
			return;
		shownMenu.setVisibility(View.GONE);
		shownMenu = null;
		invalidate();
	}

	/** Closes a shown menu, or else shows the (left) menu. */
	public void toggle() {
		if (shownMenu != null)
			showContent();
		else
			showMenu();
	}

	/** True while either menu shows. */
	public boolean isMenuShowing() {
		return shownMenu != null;
	}

	public boolean isSecondaryMenuShowing() {
		return shownMenu == secondaryHolder;
	}

	private void show(View holder) {
		if (shownMenu == holder)
			return;
		if (shownMenu != null)
			shownMenu.setVisibility(View.GONE);
		holder.setVisibility(View.VISIBLE);
		shownMenu = holder;
		invalidate();
		if (onOpenedListener != null)
			onOpenedListener.onOpened();
	}

	// ---- layout, drawing, touch

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int menuWidth = behindWidth >= 0 ? behindWidth : width - behindOffset;
		menuWidth = Math.max(0, Math.min(width, menuWidth));
		menuHolder.getLayoutParams().width = menuWidth;
		secondaryHolder.getLayoutParams().width = menuWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean more = super.drawChild(canvas, child, drawingTime);
		if (child == contentHolder && shownMenu != null) {
			int left = shownMenu.getLeft();
			int right = shownMenu.getRight();
			boolean menuOnLeft = left <= 0;
			if (fadeDegree > 0f) {
				fadePaint.setAlpha((int) (fadeDegree * 255));
				if (menuOnLeft)
					canvas.drawRect(right, 0, getWidth(), getHeight(), fadePaint);
				else
					canvas.drawRect(0, 0, left, getHeight(), fadePaint);
			}
			if (shadowWidth > 0) {
				GradientDrawable shadow = menuOnLeft ? shadowToRight : shadowToLeft;
				if (menuOnLeft)
					shadow.setBounds(right, 0, right + shadowWidth, getHeight());
				else
					shadow.setBounds(left - shadowWidth, 0, left, getHeight());
				shadow.draw(canvas);
			}
		}
		return more;
	}

	private boolean isOnContentBesideMenu(MotionEvent ev) {
		if (shownMenu == null || touchModeAbove == TOUCHMODE_NONE)
			return false;
		float x = ev.getX();
		return x < shownMenu.getLeft() || x >= shownMenu.getRight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOnContentBesideMenu(ev))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (shownMenu != null && touchModeAbove != TOUCHMODE_NONE) {
			if (ev.getActionMasked() == MotionEvent.ACTION_UP)
				showContent();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
