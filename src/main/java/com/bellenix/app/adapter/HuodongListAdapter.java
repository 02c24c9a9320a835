package com.bellenix.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.ImageLoadTask;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents huodong entries, each a ContactWrapper with a profile, as cards with a 16:9 cover,
 * name, status badge, day count, time text, location and badges for new, notice, IM, members and
 * tasks. Rows are recycled through HuodongListHolder, and each getView rebinds every view and
 * attaches fresh listeners for the three tappable areas. Each listener opens its tab and then
 * calls clearNewFlag, which resets the shared profile status count in DataStore when it is
 * positive. releaseResources must come last, because it recycles the placeholder bitmap and leaves
 * it null.
 */
public class HuodongListAdapter extends BaseAdapter {
	private ArrayList items = new ArrayList();
	/**
	 * Package-visible so the click listeners can start activities with it.
	 */
	Context context;
	
	/**
	 * Placeholder bitmap decoded once per adapter and passed to ImageLoadTask for every cover.
	 */
	private Bitmap defaultPic;
	
	public HuodongListAdapter(Context context) {
		this.context = context;
		
		defaultPic = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.hd_default_pic_2);
	}
	
	/**
	 * Acts only on profiles marked new. If the stored profile status count is positive, it is
	 * reset to 0 and the main activity, if registered, refreshes tab 0; otherwise only a warning
	 * is logged. In both cases the profile is unmarked and the row's new icon is hidden directly,
	 * without notifyDataSetChanged.
	 */
	final void clearNewFlag(ContactWrapper item, View view, int index) {
		if (item.getProfile().isNew) {
			int nNew = DataStore.getProfileStatus();
			if (nNew > 0) {
				DataStore.setProfileStatus(0, true);
				// The lookup by name can return null when no such activity is registered, hence
				// the check.
				MainActivity activity = (MainActivity) MyApplication.getActivity("MainActivity");
				if (activity != null) {
					activity.refreshActivityTab(0);
				}
			} else {
				Logger.log(Logger.levelWarn, "FragmentHuodongFaqi",
						String.format("huodong item %d is new, but My.mNewFaqiHuodong is 0", index));
			}

			item.getProfile().isNew = false;
			ImageView viewIconNew = (ImageView) view.findViewById(R.id.icon_new);
			viewIconNew.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Empties the list and refreshes before recycling the bitmap, so no row is bound to it once it
	 * is recycled. defaultPic is null afterwards, so getView and a second call must not follow.
	 */
	public void releaseResources() {
		items.clear();
		notifyDataSetChanged();
		
		defaultPic.recycle();
		defaultPic = null;
	}

	/**
	 * remove(int) shifts later items down by one; pos must lie within the list.
	 */
	public void removeItem(int pos) {
		this.items.remove(pos);
		notifyDataSetChanged();
	}

	public void setItems(List items) {
		this.items.clear();
		this.items.addAll(items);

		notifyDataSetChanged();
	}

	/**
	 * Adds after the existing items without clearing them.
	 */
	public void appendItems(List items) {
		this.items.addAll(items);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list instead of throwing, but a position past the end of a
		// non-empty list still throws.
		return items.size() > 0 ? items.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactWrapper cw = (ContactWrapper)getItem(position);
		
		HuodongListHolder holder;
		// Inflation, sizing and view lookups happen only for new rows; recycled rows get their
		// holder from the tag.
		if (convertView == null) {
			holder = new HuodongListHolder(this);
			
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_huodong_list, parent, false);
			holder.coverImage = (ImageView)convertView.findViewById(R.id.huodongimage);
			// 图片按16*9比例显示
			RelativeLayout rlHuodong = (RelativeLayout) convertView
					.findViewById(R.id.huodong);
			// Cover width is the screen width less 20 dp, and the height is 9/16 of it with the
			// division done first. For example, a width of 1060 px gives 1060 / 16 = 66, so the
			// height is 594.
			int imageWidth = AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 20);
			rlHuodong.getLayoutParams().height = 9 * (imageWidth / 16);
			holder.coverImage.getLayoutParams().height = 9 * (imageWidth / 16);
			holder.coverImage.getLayoutParams();
			
			holder.nameText = (TextView)convertView.findViewById(R.id.huodongname);
			holder.statusText = (TextView)convertView.findViewById(R.id.huodongstatus);
			holder.statusText.setText(cw.getPhoneNumber());
			holder.newIcon = (ImageView)convertView.findViewById(R.id.icon_new);
			holder.timeText = (TextView)convertView.findViewById(R.id.huodongtime);
			holder.periodText = (TextView)convertView.findViewById(R.id.huodongperiod);
			holder.timeSplitText = (TextView)convertView.findViewById(R.id.time_split);
			holder.locationText = (TextView)convertView.findViewById(R.id.huodonglocation);
			holder.noticeText = (TextView) convertView.findViewById(R.id.huodong_notice);
			
			holder.imUpdatedIcon = (ImageView) convertView.findViewById(R.id.huodong_im_updated);
			holder.membersUpdatedIcon = (ImageView) convertView.findViewById(R.id.huodong_members_updated);
			holder.tasksUpdatedIcon = (ImageView) convertView.findViewById(R.id.huodong_tasks_updated);
			
			holder.imLayout = (RelativeLayout)convertView.findViewById(R.id.huodong_ims);
			holder.membersLayout = (RelativeLayout)convertView.findViewById(R.id.huodong_members);
			holder.tasksLayout = (RelativeLayout)convertView.findViewById(R.id.huodong_tasks);
			
			convertView.setTag(holder);
		} else {
			holder = (HuodongListHolder)convertView.getTag();
		}
		
		// Passes the profile id, the placeholder bitmap, the target view, the profile and the file
		// name to ImageLoadTask for this row's cover.
		ImageLoadTask.loadInto(cw.getProfile().getObjId(), defaultPic, holder.coverImage, cw.getProfile(), "hddesc.jpg");
		// Status 4 rows never show the new or notice markers. For other statuses new takes
		// priority over notice, so a new profile has its notice text hidden.
		if (cw.getProfile().getStatus() != 4) {
			if (cw.getProfile().isNew) {
				holder.newIcon.setVisibility(View.VISIBLE);
				holder.noticeText.setVisibility(View.INVISIBLE);
			} else {
				holder.newIcon.setVisibility(View.INVISIBLE);
				if (cw.getProfile().hasNotice())
					holder.noticeText.setVisibility(View.VISIBLE);
				else
					holder.noticeText.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.noticeText.setVisibility(View.INVISIBLE);
			holder.newIcon.setVisibility(View.INVISIBLE);
		}
		// Each badge is set both ways on every bind, since a recycled row may still show the
		// previous item's state.
		if (cw.getProfile().getImUpdated()) {
			holder.imUpdatedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.imUpdatedIcon.setVisibility(View.INVISIBLE);
		}
		if (cw.getProfile().getMemberUpdated()) {
			holder.membersUpdatedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.membersUpdatedIcon.setVisibility(View.INVISIBLE);
		}
		if (cw.getProfile().getTaskUpdated()) {
			holder.tasksUpdatedIcon.setVisibility(View.VISIBLE);
		} else {
			holder.tasksUpdatedIcon.setVisibility(View.INVISIBLE);
		}
		
		holder.nameText.setText(cw.getNickname());
		holder.statusText.setText(cw.getPhoneNumber());
		// Statuses other than 0, 1, 3 and 4 leave the background as it was, so a recycled row
		// keeps the background from its previous item.
		switch (cw.getProfile().getStatus()) {
		case 0:	//草稿
			holder.statusText.setBackgroundResource(R.drawable.hd_state_draft_bg);
			break;
		case 1:
			holder.statusText.setBackgroundResource(R.drawable.hd_state_bg);
			break;
		case 3:  //进行中
			holder.statusText.setBackgroundResource(R.drawable.hd_state_ongoing_bg);
			break;
		case 4:  //结束
			holder.statusText.setBackgroundResource(R.drawable.hd_state_close_bg);
			break;
		}
		
		// 显示活动天数
		DateTime startDate = cw.getProfile().startDate;
		DateTime endDate = cw.getProfile().endDate;
		long period = 0;
		if (startDate != null && endDate != null) {
			// Inclusive day count: whole days between start and end, truncated, plus one. For
			// example, 47 hours apart gives 1 + 1 = 2, and the same day gives 1, which is hidden
			// below.
			period = (endDate.toMillis(true) - startDate.toMillis(true)) / 86400000 + 1;
		}
		// Only periods over one day are shown. Otherwise the period text keeps its space
		// (INVISIBLE) while the separator gives up its space (GONE).
		if (period > 1) {
			holder.periodText.setText(String.format("%d天", period));
			holder.periodText.setVisibility(View.VISIBLE);
			holder.timeSplitText.setVisibility(View.VISIBLE);
		} else {
			holder.periodText.setVisibility(View.INVISIBLE);
			holder.timeSplitText.setVisibility(View.GONE);
		}
		holder.timeText.setText(cw.getRemark());
		
		String loc = AppUtils.parseLocation(cw.getRegion()).address;
		holder.locationText.setText(loc);
		
		ImageView imUpdatedIcon = holder.imUpdatedIcon;
		// Listeners are created anew on each bind so they capture this position's item and row
		// view rather than a recycled row's earlier data.
		holder.imLayout.setOnClickListener(new HuodongImClickListener(this, cw, imUpdatedIcon, convertView, position));
		
		ImageView membersUpdatedIcon = holder.membersUpdatedIcon;
		holder.membersLayout.setOnClickListener(new HuodongMembersClickListener(this, cw, membersUpdatedIcon, convertView, position));
		
		ImageView tasksUpdatedIcon = holder.tasksUpdatedIcon;
		holder.tasksLayout.setOnClickListener(new HuodongTasksClickListener(this, cw, tasksUpdatedIcon, convertView, position));
		
		return convertView;
	}

}
