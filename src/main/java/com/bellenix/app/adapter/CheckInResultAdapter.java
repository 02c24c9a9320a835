/*
 * Fills a list with one row per check-in assignee, showing the person's name and picture and
 * whether they checked in. Rows with status 8 are green and show the check-in time. The date is
 * added only when that time falls on a different day than the source date given to the
 * constructor. All other rows are red and marked as absent. Row views are recycled through
 * CheckInResultViewHolder kept in each view's tag.
 */
package com.bellenix.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.task.CheckInAssignee;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.DateTime;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class CheckInResultAdapter extends BaseAdapter {

    /**
     * Owned copy of the rows; setItems replaces its contents rather than keeping the caller's
     * list.
     */
    List items = new ArrayList();
    Context context;
    /**
     * Reference day: a check-in on this day shows only its time.
     */
    DateTime source;

    public CheckInResultAdapter(Context context, DateTime source) {
        super();
        this.context = context;
        this.source = source;
    }

    public void setItems(List items) {
        // A null or empty list is ignored, so the previous rows stay on screen rather than being
        // cleared.
        if (items != null && items.size() != 0) {
            this.items.clear();
            this.items.addAll(items);
            super.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CheckInAssignee item = (CheckInAssignee) getItem(position);
        UserProfile person = DataStore.getPerson(item.getUid());
        final CheckInResultViewHolder holder;
        // Inflate and look up the child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_checkin_result, parent, false);
            holder = new CheckInResultViewHolder(this);
            holder.headImage = convertView.findViewById(R.id.checkinhead);
            holder.timeText = convertView.findViewById(R.id.checkintime);
            holder.dateText = convertView.findViewById(R.id.checkindate);
            holder.nameText = convertView.findViewById(R.id.checkinname);
            holder.itemLayout = convertView.findViewById(R.id.lypeopleitem);
            convertView.setTag(holder);
        } else {
            holder = (CheckInResultViewHolder) convertView.getTag();
        }
        holder.nameText.setText(person.resolveDisplayName());
        // The head image is set when the picture loads and is the default otherwise.
        if(person.loadPic("profilehead.jpg")!=null){
            holder.headImage.setImageBitmap(person.loadPic("profilehead.jpg"));
        } else {
            holder.headImage.setImageResource(R.drawable.icon_ant);
        }
        // For example, a status-8 check-in on the source day shows only its time; one from the day
        // before also shows its ISO date.
        if (item.getStatus() == 8) {
            holder.itemLayout.setBackgroundColor(Color.GREEN);
            // A checked-in row without a recorded time shows the no-time text.
            if (item.checkinTime != null) {
                if(AppUtils.isSameDay(item.checkinTime, source)) {
                    holder.timeText.setText(AppUtils.formatTime(item.checkinTime));
                    holder.dateText.setVisibility(View.GONE);
                }else {
                    // The date view must be made visible again here, because a recycled row may
                    // have hidden it.
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.dateText.setText(AppUtils.formatDateIso(item.checkinTime));
                    holder.timeText.setText(AppUtils.formatTime(item.checkinTime));
                }

            } else {
                holder.timeText.setText("无时间");
                holder.dateText.setVisibility(View.GONE);
            }
        } else {
            // Any status other than 8 is shown as not arrived, with the date hidden.
            holder.itemLayout.setBackgroundColor(Color.RED);
            holder.timeText.setText("未到");
            holder.dateText.setVisibility(View.GONE);

        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


}
