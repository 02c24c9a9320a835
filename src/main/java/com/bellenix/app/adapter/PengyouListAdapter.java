/*
 * Backs a contact list. After setData, the first row is a fixed helpdesk entry with profile id -2,
 * followed by verified contacts in their input order and then unverified ones sorted by pinyin
 * name. getView inflates a row or reuses a recycled one, fills it through a PengyouViewHolder, and
 * attaches ChatClickListener and HelpdeskClickListener to the row's buttons. getSectionText gives
 * each row an index letter. clear recycles the shared default head bitmap and sets it to null, and
 * nothing here loads it again.
 */
package com.bellenix.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.util.ImageLoadTask;
import com.bellenix.app.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PengyouListAdapter extends IndexedAdapter {

	/**
	 * Synthetic helpdesk row, built once in the constructor and placed first by every setData
	 * call.
	 */
	ContactItem helpdeskItem;
	public static int MODE_NO_CHAT = 0;
	public static int MODE_CHAT = 1;
	public static int MODE_PICK = 1;
	private String lastIndex = "0";

	private boolean loaded = false;
	/**
	 * Rows in display order: the helpdesk entry, then verified contacts, then unverified contacts.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * Verified contacts from the latest setData call, kept in input order.
	 */
	private ArrayList friends = new ArrayList();

	/**
	 * Only the value MODE_NO_CHAT changes behaviour; any other mode leaves the chat button
	 * visible.
	 */
	private int mode = MODE_CHAT;
	Context context;

	/**
	 * Fallback head image shared by every row; decoded once here and recycled by clear.
	 */
	private Bitmap defaultIcon;

	public PengyouListAdapter(Context context, int m) {
		this.context = context;
		mode = m;
		defaultIcon = BitmapFactory.decodeResource(MyApplication
				.getInstance().getResources(), R.drawable.icon_ant);

		// getView recognises the helpdesk row by its profile id of -2.
		UserProfile profile = new UserProfile();
		profile.setId(-2);
		profile.setDisplayName("示例客服");
		profile.setDescription("期待你的任何疑问和建议");
		helpdeskItem = new ContactItem(profile);
	}

	@Override
	public String getSectionText(int position) {
		ContactItem entry = (ContactItem) getItem(position);
		if (entry != null) {
			// Takes the first pinyin character and uppercases it, so a pinyin of "li" gives "L".
			// The name must convert to a non-empty string, because substring(0, 1) throws on an
			// empty one.
			return PinyinUtil.toPinyin(entry.getName()).substring(0, 1).toUpperCase();
		}

		return "";
	}

	@SuppressWarnings("rawtypes")
	public void clear() {
		// Empties the rows and refreshes before releasing the bitmap. Any getView call after this
		// gets a null default image.
		items.clear();
		notifyDataSetChanged();
		if (defaultIcon != null) {
			defaultIcon.recycle();
			defaultIcon = null;
		}
	}

	@SuppressWarnings("rawtypes")
	public void setData(final List pairs) {
		loaded = false;
		lastIndex = "0";
		items.clear();
		friends.clear();
		friends = new ArrayList();
		ArrayList unfriends = new ArrayList();
		// Each element must be a ContactItem with a non-null profile. Verified contacts keep their
		// input order, and the rest are collected for sorting.
		for (Object _object : pairs) {
			ContactItem p = (ContactItem) _object;
			if (p.getProfile().isVerified())
				friends.add(p);
			else
				unfriends.add(p);
		}
		// Only the unverified contacts are sorted, by pinyin name through NameComparator2.
		Collections.sort(unfriends, new NameComparator2(this));

		// Example: input [B verified, A unverified, C unverified] yields [helpdesk, B, A, C] when
		// A's pinyin sorts before C's.
		items.add(helpdeskItem);
		items.addAll(friends);
		items.addAll(unfriends);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws IndexOutOfBoundsException for any position outside 0 to getCount()-1.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids are neither stable nor distinct.
		return 0;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		PengyouViewHolder holder;

		final ContactItem item = (ContactItem) getItem(position);

		// Only a fresh row is inflated and has its child views looked up; a recycled convertView
		// reuses the holder stored in its tag.
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_pengyou_list, parent, false);
			holder = new PengyouViewHolder(this);
			holder.indexPic = (ImageView) view
					.findViewById(R.id.nameindexpic);
			holder.indexText = (TextView) view.findViewById(R.id.nameindextext);
			holder.head = (ImageView) view.findViewById(R.id.pengyouhead);
			holder.desc = (TextView) view.findViewById(R.id.pengyou_desc);
			holder.name = (TextView) view.findViewById(R.id.pengyouname);
			holder.msg = (ImageView) view.findViewById(R.id.msg);
			holder.help = (ImageView) view.findViewById(R.id.help);

			holder.msgContainer = (RelativeLayout) view
					.findViewById(R.id.msg_container);
			holder.helpContainer = (RelativeLayout) view
					.findViewById(R.id.help_container);

			view.setTag(holder);

		} else {
			view = convertView;
			holder = (PengyouViewHolder) view.getTag();
		}

		// The helpdesk row gets fixed texts, the app icon and a visible help button with the chat
		// container hidden. Other rows get the reverse, with the head image loaded by profile id.
		if (item.getProfile().getId() == -2) {// 客服条目
			holder.name.setText("示例客服");
			holder.desc.setText("期待你的任何疑问和建议");
			holder.head.setImageResource(R.drawable.app_icon);
			holder.helpContainer.setVisibility(View.VISIBLE);
			holder.msgContainer.setVisibility(View.GONE);
		} else {
			holder.helpContainer.setVisibility(View.GONE);
			holder.msgContainer.setVisibility(View.VISIBLE);
			ImageLoadTask.loadInto(item.getProfile()
					.getId(), defaultIcon,
					holder.head, item.getProfile(), "profilehead.jpg");
			holder.name.setText(item.getName());
		}
		// This runs for every row, so the helpdesk row's description text is set again here from
		// its own profile.
		if (item.getProfile() != null
				&& item.getProfile().getDescription() != null) {
			holder.desc.setText(item.getProfile().getDescription());
		} else {
			holder.desc.setText("");
		}

		// define click action
		holder.msg.setOnClickListener(new ChatClickListener(this, item));
		holder.help.setOnClickListener(new HelpdeskClickListener(this));

		// hide chat button in no-chat mode
		if (mode == MODE_NO_CHAT) {
			holder.msg.setVisibility(View.GONE);
		}
		return view;
	}

}
