/*
 * Sends a GET to /sync/global_ts with only the common parameters. Each category timestamp in the
 * reply is written into the matching static DataStore server field.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.cache.DataStore;

/**
 * Fetches the server's timestamp of each data category (own profile, friendships, outings, groups,
 * tasks, friends' profiles) into the DataStore server timestamps.
 */
public class SyncGlobalTimestamp extends HttpApi implements Runnable {

    public SyncGlobalTimestamp() {
        API = "/sync/global_ts";
        setCommonReqParams();

        rspParams = new RspParams();
        conn = new HttpConnGet(API, 1, false);
    }

    /**
     * Each field maps one reply key to one DataStore field; for example, all_activity_ts goes to
     * activityTsServer and all_profile_ts goes to friendProfileTsServer.
     */
    class RspParams extends CommonRspParams {
        public Long my_profile_ts = null;
        public Long all_friendship_ts = null;
        public Long all_activity_ts = null;
        public Long all_group_ts = null;
        public Long all_task_ts = null;
        public Long all_profile_ts = null;

        @Override
        void doSync() {
            // Each key is applied on its own, so a key missing from the reply keeps the previous
            // server timestamp and a partial reply never resets a category.
            if (my_profile_ts != null)
                DataStore.myProfileTsServer = my_profile_ts;
            if (all_friendship_ts != null)
                DataStore.friendshipTsServer = all_friendship_ts;
            if (all_activity_ts != null)
                DataStore.activityTsServer = all_activity_ts;
            if (all_group_ts != null)
                DataStore.groupTsServer = all_group_ts;
            if (all_task_ts != null)
                DataStore.taskTsServer = all_task_ts;
            if (all_profile_ts != null)
                DataStore.friendProfileTsServer = all_profile_ts;
        }
    }
}
