/*
 * Caches the child views of one invite row and is stored as the row's tag, so getView can rebind a
 * recycled row without repeating the findViewById lookups.
 */
package com.bellenix.app.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class InviteViewHolder {
    TextView nameText;// 好友名称
    CheckBox checkBox;// 是否选中
    // 索引
    ImageView indexImage;
    ImageView headImage;// 好友头像
    TextView indexText;

    final InviteFriendAdapter adapter;

    InviteViewHolder(InviteFriendAdapter adapter) {
        this.adapter = adapter;
    }
}
