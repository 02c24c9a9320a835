/*
 * Lists contacts with an action button whose text, colour and click handler depend on each
 * contact's status. It also supplies section header text for the index from each contact's sort
 * key, and builds a single ItemFilter on first request. The list is replaced as a whole by
 * setItems, and an unset list counts as zero rows.
 */
package com.bellenix.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.contact.ContactEntry;
import com.bellenix.app.util.PinyinHelper;

import java.util.List;

@SuppressLint("InlinedApi")
public class FriendListAdapter extends IndexedAdapter implements Filterable {

    /**
     * Set by reference in setItems, so the adapter shows the caller's list itself, and a null list
     * gives zero rows.
     */
    List items;
    List filteredItems;
    Context context;
    Activity activity;
    Handler handler;
    private ItemFilter filter;
    final Object lock = new Object();

    @Override
    public String getSectionText(int position) {
        ContactEntry item = (ContactEntry) getItem(position);
        String title = "";

        // The sort key gives the header text. A null or empty key gives "", a single letter gives
        // that letter in upper case, and a single digit gives "#". Anything else, such as a longer
        // key, is passed whole to PinyinHelper.
        if (item != null) {
            if (item.getSortKey() == null || item.getSortKey().length() <= 0) {
                title="";
            } else if (item.getSortKey().toUpperCase().matches("[A-Z]")) {
                title=item.getSortKey().toUpperCase();
            } else if (item.getSortKey().matches("[0-9]")) {
                title="#";
            } else {
                String py = PinyinHelper.getInstance().
                        toPinyin(item.getSortKey());
                title=py;
            }
        }
        return title;
    }

    public FriendListAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setHandler(Handler handler) {
        this.handler=handler;
    }


    /**
     * The list is not copied; the data set changes as soon as the caller's list changes.
     */
    public void setItems(List items) {
        this.items = items;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // Built once and then reused, so every caller shares one ItemFilter tied to this adapter.
        if (filter == null) {
            filter = new ItemFilter(this);
        }
        return filter;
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
    @SuppressLint("ResourceAsColor")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ContactEntry item = (ContactEntry) getItem(position);
        final SuggestHolder holder;
        // The row's child views are looked up only when a new row is inflated; a recycled row
        // reuses the holder from its tag.
        if (convertView == null) {
            holder = new SuggestHolder(this);
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.adapter_add_pengyou, parent, false);

            holder.title = convertView.findViewById(R.id.contactname);
            holder.subtitle = convertView.findViewById(R.id.addpengyou);
            holder.extra = convertView.findViewById(R.id.phone);
            convertView.setTag(holder);
        } else {
            holder = (SuggestHolder) convertView.getTag();
        }
        context.getResources();
        holder.title.setText(item.getName());
        holder.extra.setText(item.getPhone());
        // Status 0 shows add, 1 invite, 2 requested, 3 invited and 4 added. Grey marks 2 and 4,
        // and green marks the rest. Only 0, 2 and 3 attach a click listener, each given the item
        // and its position.
        switch (item.getStatus()) {
            case 0:
                holder.subtitle.setText("添 加");
                holder.subtitle.setBackgroundResource(R.color.green);
                holder.subtitle.setOnClickListener(new ViewPersonDetailClickListener(this,item,position));
                break;
            // Status 1 only makes the button clickable and sets no listener here.
            case 1:
                holder.subtitle.setText("邀 请");
                holder.subtitle.setBackgroundResource(R.color.green);
                holder.subtitle.setClickable(true);
                break;
            case 2:
                holder.subtitle.setText("已请求");
                holder.subtitle.setBackgroundResource(R.color.gray_pressed);
                holder.subtitle.setOnClickListener(new AddFriendClickListener(this,item,position));
                break;
            case 3:
                holder.subtitle.setText("已邀请");
                holder.subtitle.setBackgroundResource(R.color.green);
                holder.subtitle.setOnClickListener(new ContactDetailClickListener(this,item,position));
                holder.subtitle.setClickable(true);
                break;
            // Status 4 switches clicks off, so an already-added contact cannot be acted on again.
            case 4:
                holder.subtitle.setText("已添加");
                holder.subtitle.setBackgroundResource(R.color.gray_pressed);
                holder.subtitle.setClickable(false);
                break;
        }

        return convertView;
    }
}
