/*
 * Merges the server's activity list into Outting objects. Each entry is matched to a cached
 * Outting by activity_id, or a new Outting is created. Its fields are overwritten while its lock
 * is held, and its members are then reloaded from the local database. A JSONException stops the
 * whole pass and logs the full array.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ActivityListRspParams extends CommonRspParams {
    final ActivityList owner;
    
    ActivityListRspParams(ActivityList o) {
        super();
        owner = o;
    }
    
    /**
     * This holds one JSON object per activity, with keys such as activity_id, activity_owner,
     * activity_title and activity_picture_url. A null value skips the sync entirely.
     */
    public JSONArray activity_lists = null;

    @Override
    void doSync() {
        int i = 0;
        
        if (activity_lists != null) {
            Outting activity = null;
                    
            try {
                // The try sits outside the loop, so one bad entry ends the pass. For example, with
                // three entries where the second lacks activity_title, entry one is fully applied,
                // entry two gets no fields set, and entry three is never read.
                for(i=0; i<activity_lists.length(); i++) {
                    JSONObject json = activity_lists.optJSONObject(i);
                    
                    if (json != null) {
                        // This reuses the Outting already known for this id. Otherwise it makes
                        // one from the owner id and passes the activity id to updateStatus.
                        activity = Outting.findOutting(json.getInt("activity_id"));
                        if (activity == null) {
                            activity = new Outting(json.getInt("activity_owner"));
                            activity.updateStatus(json.getInt("activity_id"));
                        }
    
                        // Holding the Outting's lock while all fields are written makes the update
                        // appear as one step to other code that locks on the same object.
                        synchronized (activity) {
                            activity.setTitle(json.getString("activity_title"));
                            activity.setCreateDate(json.getString("activity_create_date"));
                            activity.setStartDate(json.getString("activity_start_date"));
                            activity.setEndDate(json.getString("activity_end_date"));
                            activity.setPlace(json.getString("activity_place"));
                            activity.setStatusFromText(json.getString("activity_status"), false);
                            // activity_picture_url holds a JSON array encoded inside a string, so
                            // it is parsed a second time. Each URL in it goes to
                            // setPicUrlAndDownload.
                            JSONArray jsonPicUrls = new JSONArray(json.optString("activity_picture_url"));
                            
                            for (int pi=0; pi < jsonPicUrls.length(); pi++) {
                                String url = jsonPicUrls.getString(pi);
                                activity.setPicUrlAndDownload(url, true);
                            }

                            activity.people.setOwner(json.getInt("activity_owner"));
                            activity.setDetail(json.getString("activity_detail"));
                        }
                        
                    }

                    // This runs for every index, outside the lock, after that entry's fields have
                    // been written.
                    MyApplication.getInstance();
                    MyApplication.dbHelper.loadActivityMembers(activity);
                }
            } catch (JSONException e) {
                // The whole array is logged, not just the failing entry.
                Logger.log(Logger.logTag, "ActivityList", 
                        String.format("doSync() failed. activity_lists: %s", activity_lists.toString()));
            }
        }
    }
}
