/*
 * Backs a checkbox list of contacts for picking friends. setItems wraps each ContactItem in a
 * SelectableItem whose starting state comes from ids passed earlier to setPreselected. getView
 * binds each row and attaches a CheckChangeListener2 that writes toggles back into the item.
 * selectAll and invertSelection change the items' checked flags directly, and the selection
 * queries read those flags. The selectable flag decides whether the current user's own row is kept
 * out of bulk changes and shown disabled; setMode with single-select and unlockSelection both
 * clear it. setPreselected must run before setItems, which uses the preselected ids and then
 * discards them.
 */
package com.bellenix.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.noneui.cache.DataStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class InviteFriendAdapter extends BaseAdapter {
    // 全部条目都已选中时 getSelectedCount() 的返回值
    private static final int ALL_SELECTED = -1;

    // 不在列表中
    static final int STATUS_NOTINLIST = 1;
    // 在列表中
    static final int STATUS_INLIST = 2;

    private String lastId = "0";
    private Context context;
    private boolean pending = false;

    /**
     * Holds only SelectableItem instances built by setItems; rows, bulk operations and queries
     * cast each element back to that type.
     */
    private ArrayList items = new ArrayList();
    /**
     * In single-select mode isPreselected returns false, so every item loads unchecked.
     */
    private int mode = LIST_MODE_MULTISELECT;

    static final int LIST_MODE_MULTISELECT = 0;
    static final int LIST_MODE_SINGLESELECT = 1;

    /**
     * Filled by setPreselected and read only through isPreselected during setItems, which then
     * resets it to null, so the ids apply to one list load.
     */
    private JSONArray preselectedIds = null;
    /**
     * Set by CheckChangeListener2 on every toggle and never reset in this class.
     */
    boolean changed = false;

    /**
     * 当前用户自己的条目是否锁定（不可选）
     */
    private boolean selectable = true;

    /**
     * Captured from the first inflated row so that a recycled row that was shown in the grey
     * locked style can get the layout's own colours back.
     */
    private ColorStateList defaultNameColors;
    private ColorStateList defaultCheckColors;

    public InviteFriendAdapter(Context ctx) {
        context = ctx;
    }

    /**
     * While selectable is true the current user's own row is skipped. The list is notified only
     * when at least one flag actually changed from unchecked to checked.
     */
    public void selectAll() {
        boolean changedFlag = false;
        for (int i = 0; i < items.size(); i++) {
            if (selectable) {
                if (((SelectableItem) items.get(i)).friend.profile.getId() != DataStore.getCurrentUserId()) {
                    if (!((SelectableItem) items.get(i)).checked) {
                        ((SelectableItem) items.get(i)).checked = true;
                        changedFlag = true;
                    }
                }
            } else {
                if (!((SelectableItem) items.get(i)).checked) {
                    ((SelectableItem) items.get(i)).checked = true;
                    changedFlag = true;
                }
            }
        }

        if (changedFlag) {
            InviteFriendAdapter.this.notifyDataSetChanged();
        }

    }

    /**
     * Switching to single-select also clears selectable, so the user's own row is no longer
     * locked. Switching back to multi-select does not set it again.
     */
    public void setMode(int m) {
        mode = m;
        if (m == LIST_MODE_SINGLESELECT) {
            selectable = false;
        }
    }

    /**
     * A plain string is wrapped in brackets, so "3,7" parses as the array [3,7]. Null input is
     * ignored, and on a parse error the previous ids stay in place.
     */
    public void setPreselected(String preselected, boolean isAJsonArrayString) {
        if (preselected != null) {

            try {
                if (isAJsonArrayString) {
                    preselectedIds = new JSONArray(preselected);
                } else {
                    preselectedIds = new JSONArray("[" + preselected + "]");
                }
            } catch (JSONException ex) {
            }
        }
    }

    /**
     * An empty or null list returns before anything is cleared, so the current items and any
     * pending preselected ids remain.
     */
    public void setItems(List aitems) {
        pending = false;
        lastId = "0";
        if (aitems == null || aitems.size() == 0) {
            return;
        }
        items.clear();
        for (int i = 0; i < aitems.size(); i++) {
            // Null entries and contacts without a profile are dropped, because the rows and the
            // own-user checks read the profile id.
            if (aitems.get(i) != null && ((ContactItem) (aitems.get(i))).getProfile() != null) {
                items.add(new SelectableItem(this, (ContactItem) aitems.get(i),
                        isPreselected(((ContactItem) aitems.get(i)).getProfile().getId())));
            }
        }
        // After this, later setItems calls load everything unchecked unless setPreselected is
        // called again.
        preselectedIds = null;
        notifyDataSetChanged();
    }

    /**
     * Flips every item except the user's own row while selectable is true. Unlike selectAll, it
     * notifies the list even when there are no items.
     */
    public void invertSelection() {
        for (int i = 0; i < items.size(); i++) {
            if (selectable) {
                if (((SelectableItem) items.get(i)).friend.profile.getId() != DataStore.getCurrentUserId()) {
                    ((SelectableItem) items.get(i)).checked = !((SelectableItem) items.get(i)).checked;
                }
            } else {
                ((SelectableItem) items.get(i)).checked = !((SelectableItem) items.get(i)).checked;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * optInt gives 0 for entries that are not numeric, and those entries are skipped, so id 0
     * never matches. For example, ids [0, 5] match only 5.
     */
    boolean isPreselected(int id) {
        if (mode == LIST_MODE_SINGLESELECT) {
            return false;
        }
        if (preselectedIds == null) {
            return false;
        }
        for (int i = 0; i < preselectedIds.length(); i++) {
            int pid = preselectedIds.optInt(i);
            if (pid != 0) {
                if (id == pid) return true;
            }
        }
        return false;
    }

    /**
     * Returns the selected contacts themselves, not the SelectableItem wrappers, in list order.
     */
    public ArrayList getSelected() {
        ArrayList l = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            if (((SelectableItem) items.get(i)).checked) {
                l.add(((SelectableItem) items.get(i)).friend);
            }
        }
        return l;
    }

    /**
     * STATUS_NOTINLIST returns contacts that are checked now but were not checked at load.
     * STATUS_INLIST returns contacts that were checked at load but are now unchecked. Any other
     * status gives an empty list. For example, if {A} was checked at load and {B} is checked now,
     * NOTINLIST gives [B] and INLIST gives [A].
     */
    public ArrayList getSelectedByState(int status) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            switch (status) {
                case STATUS_NOTINLIST:
                    if (((SelectableItem) items.get(i)).checked && !((SelectableItem) items.get(i)).originallyChecked) {
                        list.add(((SelectableItem) items.get(i)).friend);
                    }
                    break;
                case STATUS_INLIST:
                    if (!((SelectableItem) items.get(i)).checked && ((SelectableItem) items.get(i)).originallyChecked) {
                        list.add(((SelectableItem) items.get(i)).friend);
                    }
                    break;
                default:
                    break;
            }

        }
        return list;
    }

    /**
     * Returns ALL_SELECTED when no item is unchecked, and that includes an empty list; otherwise
     * it returns the number checked. For example, 2 of 3 checked gives 2, and 3 of 3 gives -1.
     */
    public int getSelectedCount() {
        boolean listdone = true;
        int selected = 0;
        for (int i = 0; i < items.size(); i++) {
            if (!((SelectableItem) items.get(i)).checked) {
                listdone = false;
            } else selected++;
        }
        if (listdone) return ALL_SELECTED;
        return selected;
    }

    public void unlockSelection() {
        selectable = false;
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

    /**
     * A holder is built only for a newly inflated row. Every property is set again on each call
     * because rows are recycled across positions.
     */
    @Override
    @SuppressLint("ResourceAsColor")
    public View getView(int position, View convertView, ViewGroup parent) {
        InviteViewHolder holder;
        SelectableItem me = (SelectableItem) getItem(position);
        if (convertView == null) {
            holder = new InviteViewHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_invite_pengyou, parent, false);
            holder.indexImage = (ImageView) convertView.findViewById(R.id.nameindexpic);
            holder.indexText = (TextView) convertView.findViewById(R.id.nameindextext);
            holder.nameText = (TextView) convertView.findViewById(R.id.pengyouname);
            holder.headImage = (ImageView) convertView.findViewById(R.id.pengyouhead);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.check);
            if (defaultNameColors == null) {
                defaultNameColors = holder.nameText.getTextColors();
                defaultCheckColors = holder.checkBox.getTextColors();
            }
            convertView.setTag(holder);
        } else {
            holder = (InviteViewHolder) convertView.getTag();
        }
        // 设置头像
        if (me.friend.getProfile().getBitmap("profilehead.jpg") != null) {
            holder.headImage.setImageBitmap(me.friend.getProfile().getBitmap("profilehead.jpg"));
        } else {
            // 设置默认头像
            holder.headImage.setImageResource(R.drawable.icon_ant);
        }
        // The user's own row is greyed and disabled only while selectable is true; every other row
        // gets its enabled state and default colours restored.
        if (me.friend.profile.getId() == DataStore.getCurrentUserId() && selectable) {
            holder.checkBox.setEnabled(false);
            holder.nameText.setTextColor(context.getResources().getColor(R.color.gray));
            holder.checkBox.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            holder.checkBox.setEnabled(true);
            holder.nameText.setTextColor(defaultNameColors);
            holder.checkBox.setTextColor(defaultCheckColors);
        }
        holder.nameText.setText(me.friend.getName());
        // The new listener is attached before setChecked. On a recycled row whose box showed a
        // different state, setChecked fires the listener once, which writes the same value back
        // and sets changed.
        holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener2(this, me));
        holder.checkBox.setChecked(me.checked);
        return convertView;
    }
}
