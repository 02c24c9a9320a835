/*
 * List adapter for choosing contacts to invite. setContacts wraps each contact in an unchecked
 * ContactItem, and getView binds its name, phone and a checkbox whose listener writes back into
 * that item. getSelectedContacts collects the checked ones in list order, and getSectionText
 * derives each row's index label from its sort key.
 */
package com.bellenix.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.contact.ContactEntry;
import com.bellenix.app.util.PinyinHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class InviteContactAdapter extends IndexedAdapter {

    private Context context;

    private String lastSection = "0";

    private boolean selectAll = false;

    private ArrayList items = new ArrayList();

    private SparseArray checkedItems = new SparseArray();

    private JSONArray contactsJson = null;

    /**
     * Set true by CheckChangeListener whenever a row's checkbox changes, including changes made
     * while a row is being bound.
     */
    boolean dirty = false;

    private int selectedCount = 0;

    public InviteContactAdapter(Context context) {
        this.context = context;
    }

    /**
     * Maps the row's sort key to a section label. A single letter gives that letter in upper case,
     * so "b" gives "B"; a single digit gives "#"; any other key, including one longer than one
     * character, goes through PinyinHelper. A null or empty key gives "".
     */
    @Override
    public String getSectionText(int position) {
        ContactItem con = (ContactItem) getItem(position);
        String char1 = "";
        if (con != null) {
            if (con.contact.getSortKey()!= null && con.contact.getSortKey().length() > 0) {
                // matches tests the whole string, so a key such as "Ab" fails here and falls
                // through to the pinyin branch.
                if (
                		con.contact.getSortKey().toUpperCase().matches("[A-Z]")) {
                    char1 = con.contact.getSortKey().toUpperCase();
                } else if (con.contact.getSortKey().matches("[0-9]")){
                    char1 = "#";
                } else {
                	char1 = con.contact.getSortKey();
                	char1 = PinyinHelper.getInstance().toPinyin(char1);
                }

            }

        }
        return char1;
    }

    /**
     * Walks every item in order and returns the contacts, not the ContactItems, whose box is
     * checked; the list is empty when none are checked.
     */
    public ArrayList getSelectedContacts() {
        ArrayList result = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            if (((ContactItem) items.get(i)).checked) {
                result.add(((ContactItem) items.get(i)).contact);
            }
        }
        return result;
    }

    /**
     * With isArray false, the text is wrapped in brackets, so a single object such as {"a":1}
     * becomes a one-element array. Malformed JSON leaves the previous contactsJson in place, and a
     * null str changes nothing.
     */
    public void setContactsJson(String str, boolean isArray) {

        if (str != null) {
            try {
                if (isArray) {
                    contactsJson = new JSONArray(str);
                } else {
                    str = "[" + str + "]";
                    contactsJson = new JSONArray(str);
                }
            } catch (JSONException e) {
            }
        }

    }

    /**
     * A null or empty list keeps the current items and skips the refresh, though selectAll and
     * lastSection are still reset. Otherwise the items are rebuilt with every box unchecked, and
     * contactsJson is cleared.
     */
    public void setContacts(List contacts) {
        selectAll = false;
        lastSection = "0";

        if (contacts != null && contacts.size() != 0) {
            items.clear();
            for (int i = 0; i < contacts.size(); i++) {
                items.add(new ContactItem(this,(ContactEntry) contacts.get(i), false));
            }

            contactsJson = null;

            notifyDataSetChanged();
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

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactItem conItem = (ContactItem) getItem(position);
        ContactViewHolder holder = null;
        // Inflates the row and caches its views only when no recycled view is given; otherwise the
        // holder stored in the view's tag is reused.
        if (convertView == null) {
            holder = new ContactViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_invite_contact,
                    parent, false);
            holder.phoneText = (TextView) convertView.findViewById(R.id.phone);
            holder.nameText = (TextView) convertView.findViewById(R.id.contactname);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        holder.nameText.setText(conItem.contact.getName());
        holder.phoneText.setText(conItem.contact.getPhone());

        // The listener is attached before setChecked. When a recycled box changes state, the
        // callback then writes the same value back into this row's item, and sets dirty, rather
        // than changing the item the row showed before.
        holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(this, conItem));
        holder.checkBox.setChecked(conItem.checked);
        return convertView;
    }

}
