/*
 * Copies the group entries of a /group/list reply into local groups of the outing, then saves
 * them. parseRsp fills group_list, matching it to the JSON member of that name. doSync holds the
 * outing's lock while it updates groups.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GroupList$RspParams extends CommonRspParams {
    final GroupList owner;
    public JSONArray  group_list = null;

    GroupList$RspParams(GroupList owner) {
        this.owner = owner;
    }

    @Override
    void doSync() {
        // Null entries in the list are skipped. A JSONException stops the whole loop, for example
        // a missing group_id or im_group_name, or photo text that is not valid. Groups handled
        // before that point stay updated and saved.
        synchronized (owner.obj) {
            if (group_list != null) {
                try {
                    for (int i = 0; i < group_list.length(); i++) {
                        JSONObject js_group = group_list.optJSONObject(i);

                        if (js_group != null) {
                            int groupId = js_group.getInt("group_id");
                            // An existing group with this id is reused. Otherwise a new group is
                            // created for this outing's id.
                            BmsGroup group = owner.obj.getGroup(groupId);

                            if (group == null) {
                                group = new BmsGroup(owner.obj.getObjId());
                            }

                            group.name = js_group.optString("group_name");
                            group.imGroup.name = js_group.getString("im_group_name");

                            // group_photo_url holds the text of a JSON array, so it is parsed a
                            // second time. Each URL in it is set and downloaded.
                            JSONArray piclist = new JSONArray(js_group.optString("group_photo_url"));

                            for (int j = 0; j < piclist.length(); j++) {
                                group.setPicUrlAndDownload(piclist.getString(j), true);
                            }

                            group.setRtEnabled(js_group.optBoolean("rtv_ongoing"));

                            group.link2(groupId);

                            // Each group is saved through putActivity as soon as it is updated.
                            MyApplication.getInstance().dbHelper.putActivity(group);
                        }
                    }
                } catch (JSONException e) {
                    Logger.log(Logger.levelWarn, "GroupList", String.format("doSync() failed parse group_list: %s", group_list));
                }
            }
        }
    }
}
