/*
 * Shows huodong entries as cards with a 16:9 cover, name, secondary text, new icon, day count,
 * time text and location. Each card has two tappable areas, one given a JoinOutingClickListener
 * and one a RejectOutingClickListener for the row's item. Rows are recycled through ItemViewHolder
 * tags, and every bind rewrites the shown fields and listeners. setItems replaces the list,
 * appendItems adds to the end and clearItems empties it, each followed by a refresh.
 */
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
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.ImageLoadTask;

import java.util.ArrayList;
import java.util.List;

public class ShouyaoHuodongAdapter extends BaseAdapter {

	/**
	 * Package-visible raw list; getView casts each element to ContactWrapper.
	 */
	ArrayList items = new ArrayList();
	Context context;
	
	/**
	 * Placeholder bitmap decoded once per adapter and passed to ImageLoadTask for every cover.
	 */
	private Bitmap defaultPic;
	
	public ShouyaoHuodongAdapter(Context context) {
		this.context = context;
		
		defaultPic = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.hd_default_pic);
	}
	
	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}
	
	public void setItems(List items) {
		this.items.clear();
		this.items.addAll(items);
		
		notifyDataSetChanged();
	}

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
		// Returns null only for an empty list; a position out of range in a non-empty list still
		// throws.
		return items.size() > 0 ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactWrapper cw = (ContactWrapper)getItem(position);
		
		ItemViewHolder holder;
		
		// New rows are inflated and sized once; recycled rows reuse the holder from their tag.
		if (convertView == null) {
			holder = new ItemViewHolder(this);
			
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_shouyao_huodong_list, parent, false);
			holder.avatar = (ImageView)convertView.findViewById(R.id.huodongimage);
			// 图片按16*9比例显示
			RelativeLayout rlHuodong = (RelativeLayout) convertView.findViewById(R.id.huodong);
			// Uses the same 16:9 sizing: screen width less 20 dp, divided by 16 before multiplying
			// by 9. For example, 700 px gives 43 * 9 = 387.
			int imageWidth = AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 20);
			rlHuodong.getLayoutParams().height = 9 * (imageWidth / 16);
			holder.avatar.getLayoutParams().height = 9 * (imageWidth / 16);
			
			holder.nameView = (TextView)convertView.findViewById(R.id.huodongname);
			holder.detailView = (TextView)convertView.findViewById(R.id.huodongstatus);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon_new);
			holder.statusView = (TextView)convertView.findViewById(R.id.huodongtime);
			holder.timeView = (TextView)convertView.findViewById(R.id.huodongperiod);
			// Holder field names differ from the layout ids they are bound to; for example,
			// locationView is the time_split view, which is shown or hidden together with the day
			// count below.
			holder.locationView = (TextView)convertView.findViewById(R.id.time_split);
			holder.countView = (TextView)convertView.findViewById(R.id.huodonglocation);
			
			holder.actionLayout = (RelativeLayout) convertView.findViewById(R.id.join_huodong);
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.reject_huodong);
			
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder)convertView.getTag();
		}
		
		ImageLoadTask.loadInto(cw.getProfile().getObjId(), defaultPic, holder.avatar, cw.getProfile(), "hddesc.jpg");
		if (cw.getProfile().isNew) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.INVISIBLE);
		}
		holder.nameView.setText(cw.getNickname());
		holder.detailView.setText(cw.getPhoneNumber());
		// 显示活动天数
		DateTime startDate = cw.getProfile().startDate;
		DateTime endDate = cw.getProfile().endDate;
		long period = 0;
		if (startDate != null && endDate != null) {
			// Inclusive day count: the millisecond difference divided by 86400000, truncated, plus
			// one. For example, exactly 3 days apart gives 4.
			period = (endDate.toMillis(true) - startDate.toMillis(true)) / 86400000 + 1;
		}
		// Only periods over one day are shown. Otherwise the day-count view keeps its space while
		// the separator view is removed from the layout.
		if (period > 1) {
			holder.timeView.setText(String.format("%d天", period));
			holder.timeView.setVisibility(View.VISIBLE);
			holder.locationView.setVisibility(View.VISIBLE);
		} else {
			holder.timeView.setVisibility(View.INVISIBLE);
			holder.locationView.setVisibility(View.GONE);
		}
		holder.statusView.setText(cw.getRemark());
		
		// Only the address part of the parsed region is shown.
		String loc = AppUtils.parseLocation(cw.getRegion()).address;
		holder.countView.setText(loc);
		
		// New listeners on each bind make the join and reject actions apply to this position's
		// item; the reject listener also receives the position.
		holder.actionLayout.setOnClickListener(new JoinOutingClickListener(this, cw));
		holder.contentLayout.setOnClickListener(new RejectOutingClickListener(this, cw, position));
		
		return convertView;
	}

}
