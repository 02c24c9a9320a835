/*
 * A ListView with a pull-to-refresh header. init inflates and measures the header, then hides it
 * with a negative top padding equal to its height. While the list is at the top, onTouchEvent
 * moves between DONE, PULL_To_REFRESH and RELEASE_To_REFRESH based on the vertical drag distance.
 * It shows the header by half the drag and steps the arrow through eight frames. Releasing past
 * the threshold enters REFRESHING and calls the listener. The caller must then call
 * refreshComplete to return to DONE and hide the header.
 */
package com.bellenix.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellenix.app.R;

public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

	private final static int RELEASE_To_REFRESH = 0; // 松开刷新
	private final static int PULL_To_REFRESH = 1; // 下拉刷新
	private final static int REFRESHING = 2; // 正在刷新...
	private final static int DONE = 3; // 完成
	private final static int LOADING = 4; // 正在加载

	/**
	 * Set by onScroll when item 0 is the first visible item, and forced true by
	 * setonRefreshListener; all pull handling is gated on it.
	 */
	public boolean atTop; // 到顶刷新
	private RotateAnimation flipUpAnimation; // 箭头旋转动画
	private RotateAnimation flipDownAnimation;
	private LayoutInflater inflater; // 用于加载下拉刷新布局

	private LinearLayout headerView; // 下拉刷新顶部

	private TextView lastUpdatedText; // 最后刷新时间
	private TextView tipsText; // 刷新提示相关文字
	private ImageView arrowImage; // 刷新指示箭头
	private ProgressBar progressBar; // 刷新转圈圈

	/**
	 * Measured once in init; used as the offset that hides the header.
	 */
	private int headerHeight;
	private int state; // 刷新状态
	/**
	 * Set when the release threshold is crossed; cleared on release or when the header shows the
	 * pull state again.
	 */
	private boolean releaseReached;
	private boolean touchStarted;
	/**
	 * Drag baseline, taken from the first DOWN or MOVE while at the top; touchStarted is reset on
	 * UP so the next gesture takes a new one.
	 */
	private int touchStartY;
	private UpgradeListener refreshListener; // 刷新监听器

	private BaseAdapter activityAdapter;
	private int activityTag;

	/**
	 * Drag length per arrow frame. If 50dp is 100px, the step is 100*3/8 = 37px.
	 */
	private int pixelStep;

	private Context context;

	public RefreshableListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 更新加载下拉刷新时各个状态一些图片、文字、变量的信息
	 */
	private void updateHeader() {
		switch (state) {
		case LOADING:
			break;

		case RELEASE_To_REFRESH:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);
			tipsText.setText("松开刷新");
			break;

		case PULL_To_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.VISIBLE);
			if (releaseReached) {
				releaseReached = false;
				tipsText.setText("下拉刷新");
			} else {
				tipsText.setText("下拉刷新");
			}
			break;

		case REFRESHING:
			// Zero padding shows the whole header while the refresh runs.
			headerView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.setVisibility(View.GONE);
			tipsText.setText("正在刷新...");
			lastUpdatedText.setVisibility(View.VISIBLE);
			break;

		case DONE:
			// Hides the header again by shifting it up by its own height.
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			tipsText.setText("下拉刷新");
			lastUpdatedText.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 初始化界面 header 与布局
	 * 
	 * @param context
	 *            应用上下文
	 */
	private void init(Context context) {
		this.context = context;
		this.pixelStep = AppUtils.dpToPx(context, 50) * 3 / 8;
		this.setCacheColorHint(context.getResources().getColor(
				android.R.color.transparent));
		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater
				.inflate(R.layout.lv_header, null);

		tipsText = (TextView) headerView.findViewById(R.id.lvHeaderTipsTv);
		lastUpdatedText = (TextView) headerView
				.findViewById(R.id.lvHeaderLastUpdatedTv);

		arrowImage = (ImageView) headerView.findViewById(R.id.lvHeaderArrowIv);
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);

		progressBar = (ProgressBar) headerView
				.findViewById(R.id.lvHeaderProgressBar);

		// The header is measured before it is attached so its height is known for the hiding
		// padding.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		// Added as a header that cannot be selected.
		addHeaderView(headerView, null, false);
		setOnScrollListener(this); // 监听滚动

		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);

		state = DONE; // 普通状态
		atTop = false; // 默认不到顶，用于等待刷新监听器
	}

	private void measureView(View view) {
		// Measures a view that is not yet laid out. The width spec comes from a zero parent spec;
		// the height is exact when the params give a positive height, otherwise unspecified, so
		// the view reports its natural height.
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height = p.height;
		int childHeightSpec;
		if (height > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(height,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, childHeightSpec);
	}

	/**
	 * 通知刷新监听器执行“下拉刷新”业务。
	 */
	private void triggerRefresh() {
		if (refreshListener != null) {
			refreshListener.onComplete();
		}
	}

	/*
	 * 用于业务完成以后结束“下拉刷新”的状态。（参考IPhone里的“下拉刷新”）
	 * 
	 * @refreshSuccess 标志刷新后的结果，true： 刷新成功更新时间 false： 刷新失败，会显示“更新失败”
	 */
	public void refreshComplete(boolean refreshSuccess) {
		// Returning to DONE hides the header through updateHeader; only a successful refresh
		// updates the timestamp.
		state = DONE;
		if (refreshSuccess) {// 刷新成功状态显示更新时间
			DateTime now = DateTime.now();
			lastUpdatedText.setText("最近更新:" + AppUtils.formatDateTime(now));
		} else {
			lastUpdatedText.setText("更新失败，请稍后再试");
		}

		updateHeader();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0) {
			atTop = true; // 到顶
		} else {
			atTop = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (atTop) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// 按下时记录的开始距离
				if (!touchStarted) {
					touchStarted = true;
					touchStartY = (int) event.getY();
					break;
				}
				break;

			case MotionEvent.ACTION_UP:
				// A release during REFRESHING is ignored. A short pull drops back to DONE; a pull
				// past the threshold starts the refresh and calls the listener.
				if (state != REFRESHING && state != LOADING) {
					if (state == PULL_To_REFRESH) {
						state = DONE;
						updateHeader();
					}
					if (state == RELEASE_To_REFRESH) {
						state = REFRESHING;
						updateHeader();
						triggerRefresh();
					}
				}
				touchStarted = false;
				releaseReached = false;
				break;

			case MotionEvent.ACTION_MOVE:
				int touchMoveY = (int) event.getY();

				// 开始刷新
				if (!touchStarted) {
					touchStarted = true;
					touchStartY = touchMoveY;
				}

				// Frame = drag / pixelStep. With a 37px step, a drag of 80 gives 2 and icon_pb_2.
				// Results of 0, negative values or values past 8 keep the current image.
				switch ((touchMoveY - touchStartY) / pixelStep) {
				case 1:
					arrowImage.setBackgroundResource(R.drawable.icon_pb_1);
					break;

				case 2:
					arrowImage.setBackgroundResource(R.drawable.icon_pb_2);
					break;

				case 3:
					arrowImage.setBackgroundResource(R.drawable.icon_pb_3);
					break;

				case 4:
					arrowImage.setBackgroundResource(R.drawable.icon_pb_4);
					break;

				case 5:
					arrowImage.setBackgroundResource(R.drawable.icon_pb_5);
					break;

				case 6:
					arrowImage.setBackgroundResource(R.drawable.icon_pb_6);
					break;

				case 7:
					arrowImage.setBackgroundResource(R.drawable.icon_pb_7);
					break;

				case 8:
					arrowImage.setBackgroundResource(R.drawable.icon_pb_8);
					break;
				}

				if (state != REFRESHING && touchStarted && state != LOADING) {
					if (state == RELEASE_To_REFRESH) {

						// Keeps the list pinned at the top while the header moves.
						setSelection(0);

						// Release threshold: drag / 3 against 50dp. If 50dp is 100px, release is
						// reached at a 300px drag; pulling back under that returns to the pull
						// state, and a drag of zero or less returns to DONE.
						if ((touchMoveY - touchStartY) / 3 < AppUtils
								.dpToPx(context, 50)
								&& (touchMoveY - touchStartY) > 0) {
							state = PULL_To_REFRESH;
							updateHeader();
						} else if (touchMoveY - touchStartY <= 0) {
							state = DONE;
							Logger.log(Logger.levelDebug, "RefreshableList", "state: DONE");
							updateHeader();
						}
					}

					if (state == PULL_To_REFRESH) {

						// 上拉手势
						setSelection(0);

						if ((touchMoveY - touchStartY) / 3 >= AppUtils.dpToPx(
								context, 50)) {
							state = RELEASE_To_REFRESH;
							releaseReached = true;
							updateHeader();
						} else if (touchMoveY - touchStartY <= 0) {
							state = DONE;
							updateHeader();
						}
					}

					// 刚开始时
					if (state == DONE) {
						// This check runs after the pull checks, so a gesture that just left DONE
						// can reach the release state only on a later move.
						if (touchMoveY - touchStartY > 0) {
							state = PULL_To_REFRESH;
							updateHeader();
						}
					}

					if (state == PULL_To_REFRESH) {
						// Shows half the drag. With a 120px header and a 100px drag, the padding
						// is -120 + 50 = -70.
						headerView.setPadding(
								0,
								-1
										* headerHeight
										+ (touchMoveY - touchStartY) / 2, 0, 0);
					}

					if (state == RELEASE_To_REFRESH) {
						headerView
								.setPadding(0, (touchMoveY - touchStartY) / 2
										- headerHeight, 0, 0);
					}
				}
				break;
			}
		}

		// Always passed on so normal list scrolling still happens.
		return super.onTouchEvent(event);
	}

	public void setAdapter(BaseAdapter adapter) {
		DateTime now = DateTime.now();
		// Setting an adapter counts as an update and stamps the current time.
		lastUpdatedText.setText("最近更新:" + AppUtils.formatDateTime(now));

		super.setAdapter(adapter);
	}

	public void setHuodongAdapter(BaseAdapter adapter) {
		activityAdapter = adapter;
	}

	public void setHuodongTag(int tag) {
		activityTag = tag;
	}

	public void setonRefreshListener(UpgradeListener refreshListener) { // 刷新监听
		this.refreshListener = refreshListener;
		atTop = true; // 在设置此监听器的时候，认为已经到顶，直接处于可刷新状态
	}
}
