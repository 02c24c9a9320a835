/*
 * Holds process-wide static caches for the signed-in user's data: their own profile, friends,
 * strangers, activities they host or join, chat messages, and a sync status and local timestamp
 * for each data category. Every field and method is static, so all callers share one copy. Readers
 * such as getCurrentUserId and getPerson first call ensureLoaded, which wipes every cache through
 * reset when the session's user id no longer matches currentUser. The status and timestamp setters
 * queue a database task only when a value changes and the caller asks to save. The isXStale checks
 * compare each local timestamp with its server counterpart, and lookups that miss the cache fall
 * back to requests through the API manager.
 */
package com.bellenix.app.noneui.cache;

import android.util.SparseArray;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.bellenix.app.contact.ContactItem;
import com.bellenix.app.contact.ContactWrapper;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.AssigneeProvider;
import com.bellenix.app.util.DateTime;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class DataStore {

    /**
     * Sync status for each data category, read and written only through the getters and setters
     * below; reset() puts every one back to 0.
     */
    private static int profileStatus = 0;
    private static int friendshipStatus = 0;
    private static int activityStatus = 0;
    private static int groupStatus = 0;
    private static int taskStatus = 0;
    private static int friendProfileStatus = 0;

    private static int unreadCount = 0;

    /**
     * Local timestamp for each category, compared with the matching public *TsServer field by the
     * isXStale checks.
     */
    private static long myProfileTs = 0;
    private static long friendshipTs = 0;
    private static long activityTs = 0;
    private static long groupTs = 0;
    private static long taskTs = 0;
    private static long friendProfileTs = 0;


    /**
     * Server-side counterparts that other code assigns directly. reset() does not clear them, so
     * after a reset a category reads as stale whenever its server value is nonzero.
     */
    public static long myProfileTsServer = 0;
    public static long friendshipTsServer = 0;
    public static long activityTsServer = 0;
    public static long groupTsServer = 0;
    public static long taskTsServer = 0;
    public static long friendProfileTsServer = 0;

    /**
     * reset() replaces this with a new object instead of clearing it, so a reference taken before
     * a reset keeps pointing at the old profile.
     */
    public static UserProfile currentUser = new UserProfile();
    /**
     * Keyed by profile id, as putFriend stores them; SparseArray keeps keys in ascending order, so
     * valueAt(0) holds the smallest id.
     */
    public static final SparseArray friends = new SparseArray();
    public static final SparseArray activities = new SparseArray();
    public static final ArrayList pendingList = new ArrayList();
    public static final SparseArray groups = new SparseArray();
    public static final ArrayList tasks = new ArrayList();
    /**
     * Keyed by message id through cacheMessage; reset() does not clear it.
     */
    public static final HashMap messageCache = new HashMap();

    public static final SparseArray joinedActivities = new SparseArray();
    public static final SparseArray strangers = new SparseArray();
    public static final SparseArray notifications = new SparseArray();

    public static int currentTab = 0;

    /**
     * When non-null, getCurrentActivity returns it without searching; reset() sets it back to
     * null.
     */
    public static Outting currentActivity = null;
    public static int selectedIndex = -1;


    /**
     * Calling this can clear every cache as a side effect, because ensureLoaded resets everything
     * when the session user has changed.
     */
    public static int getCurrentUserId()
    {
        ensureLoaded();
        return currentUser.getId();
    }


    public static EMMessage findMessage(String msgId)
    {
        // The chat SDK's store is checked first, and the local messageCache is used only when the
        // SDK has no message with this id.
        if (EMChatManager.getInstance().getMessage(msgId) != null)
            return EMChatManager.getInstance().getMessage(msgId);

        if (messageCache != null)
            return (EMMessage)messageCache.get(msgId);

        return null;
    }

    public static void cacheMessage(EMMessage msgInstance)
    {
        // A message cached again under the same id replaces the earlier entry.
        if (messageCache != null)
            messageCache.put(msgInstance.getMsgId(), msgInstance);
    }


    public static void setCurrentUserId(int userId)
    {
        currentUser.setId(userId);
    }

    /**
     * Lookup order is friends, then the current user, then a fresh fetch. A miss always yields a
     * new profile object, and this method does not put it into friends or strangers.
     */
    public static UserProfile getPerson(int personId)
    {
        ensureLoaded();

        if (friends.get(personId) != null)
            return (UserProfile) friends.get(personId);

        if (currentUser.hasId(personId))
            return currentUser;

        return fetchPerson(personId);
    }


    public static UserProfile getPersonOrNew(int personId)
    {
        // Unlike getPerson, this neither calls ensureLoaded nor checks currentUser or strangers,
        // and the new profile it builds is not added to friends.
        UserProfile profile = (UserProfile) friends.get(personId);
        if (profile == null) {
            profile = new UserProfile();
            profile.setStateAndSave(personId);
        }

        return profile;
    }


    /**
     * With no pinned activity, three passes run from the highest id down, and each pass only
     * considers status 1 or 3. The first match is returned: one the user hosts, then one they
     * joined without hosting, then one they neither host nor joined. For example, with hosted id 7
     * at status 2 and joined id 5 at status 1, id 5 is returned. The result is not stored in
     * currentActivity.
     */
    public static Outting getCurrentActivity()
    {
        if (currentActivity == null) {
            // Walking from size()-1 down means the highest id wins within each pass.
            for (int i=activities.size() -1; i>=0; i--) {
                if (((Outting) activities.valueAt(i)).isHost() && (((Outting) activities.valueAt(i)).getStatus() == 1 || ((Outting) activities.valueAt(i)).getStatus() == 3))
                    return (Outting) activities.valueAt(i);
            }
            for (int i=activities.size() -1; i>=0; i--) {
                if (((Outting) activities.valueAt(i)).isJoined() && !((Outting) activities.valueAt(i)).isHost() && (((Outting) activities.valueAt(i)).getStatus() == 1 || ((Outting) activities.valueAt(i)).getStatus() == 3))
                    return (Outting) activities.valueAt(i);
            }
            for (int i=activities.size() -1; i>=0; i--) {
                if (!((Outting) activities.valueAt(i)).isJoined() && !((Outting) activities.valueAt(i)).isHost() && (((Outting) activities.valueAt(i)).getStatus() == 1 || ((Outting) activities.valueAt(i)).getStatus() == 3))
                    return (Outting) activities.valueAt(i);
            }
        } else
            return currentActivity;

        // Reached only when no activity in any pass has status 1 or 3.
        return null;
    }


    /**
     * type selects hosted (0), joined but not hosted (1) or neither (2). subType 1 walks newest id
     * first and drops status-0 entries, while any other subType walks oldest first and keeps every
     * status. For type 0, joinedActivities entries come first, in the same direction, with no
     * status filter.
     */
    public static ArrayList getActivityList(int type, int subType)
    {
        ArrayList<ContactWrapper> list = new ArrayList<ContactWrapper>();

        // For any type other than 0, joinedActivities are left out of the list.
        if (type == 0) {
            switch (subType) {
                default:
                    for (int i = 0; i < joinedActivities.size(); i++)
                        list.add(new ContactWrapper((Outting) joinedActivities.valueAt(i)));
                    break;

                case 1:
                    for (int i=joinedActivities.size()-1; i>=0; i--)
                        list.add(new ContactWrapper((Outting) joinedActivities.valueAt(i)));
                    break;
            }
        }

        switch (subType) {
            default:
                for (int i = 0; i < activities.size(); i++) {
                    switch (type) {
                        case 0:
                            if (((Outting) activities.valueAt(i)).isHost())
                                list.add(new ContactWrapper((Outting) activities.valueAt(i)));
                            break;

                        case 1:
                            if (((Outting) activities.valueAt(i)).isJoined() && !((Outting) activities.valueAt(i)).isHost())
                                list.add(new ContactWrapper((Outting) activities.valueAt(i)));
                            break;

                        case 2:
                            if (!((Outting) activities.valueAt(i)).isJoined() && !((Outting) activities.valueAt(i)).isHost())
                                list.add(new ContactWrapper((Outting) activities.valueAt(i)));
                            break;

                        default:
                            // This warning is logged once per cached activity, not once per call,
                            // and the list comes back empty.
                            Logger.log(Logger.levelWarn, "My", String.format("getHongdongList, unknown type %d", type));
                            break;
                    }
                }
                break;

            case 1:
                // Only the subType 1 branch can change server state: each hosted activity whose
                // start has passed and whose status is 1 or 2 triggers a changeOutingStatus
                // request to status 3 every time the list is built.
                DateTime now = DateTime.now();
                for (int i=activities.size()-1; i>=0; i--) {
                    if (((Outting) activities.valueAt(i)).getStatus() == 0)
                        continue;

                    switch (type) {
                        case 0:
                            if (((Outting) activities.valueAt(i)).isHost()) {
                                list.add(new ContactWrapper((Outting) activities.valueAt(i)));
                                Outting activity = (Outting)activities.valueAt(i);
                                // the host marks an open or full activity as started once its start time has passed
                                if (activity.getStartDate().before(now) && (activity.getStatus() == 1 || activity.getStatus() == 2))
                                    MyApplication.getVbtsApiManager().changeOutingStatus(null, 0, activity, 3, true, "活动" + activity.getTitle() + "开始了", false);
                            }
                            break;

                        case 1:
                            if (((Outting) activities.valueAt(i)).isJoined() && !((Outting) activities.valueAt(i)).isHost())
                                list.add(new ContactWrapper((Outting) activities.valueAt(i)));
                            break;

                        case 2:
                            if (!((Outting) activities.valueAt(i)).isJoined() && !((Outting) activities.valueAt(i)).isHost())
                                list.add(new ContactWrapper((Outting) activities.valueAt(i)));
                            break;

                        default:
                            Logger.log(Logger.levelWarn, "My", String.format("getHongdongList, unknown type %d", type));
                            break;
                    }
                }
                break;
        }

        return list;
    }


    /**
     * Builds the whole filtered list newest id first, then cuts out page pageIndex of 5. Status 0
     * is always skipped, and status 4 is skipped unless includeClosed is true. For type 0,
     * joinedActivities are placed ahead of hosted ones and pass no status filter, so they count
     * toward the page slots.
     */
    public static PagedList getActivityPage(int type, int pageIndex, boolean includeClosed)
    {
        PagedList page = new PagedList();
        if (type == 0) {
            for (int i=joinedActivities.size()-1; i>=0; i--)
               page.items.add(new ContactWrapper((Outting) joinedActivities.valueAt(i)));
       }

        DateTime now = DateTime.now();
        for (int i=activities.size()-1; i>=0; i--) {
            // Status 0 is dropped before the type switch, so such entries never reach any page.
            if (((Outting) activities.valueAt(i)).getStatus() == 0)
                continue;

            if (((Outting) activities.valueAt(i)).getStatus() == 4 && !includeClosed)
                continue;

            switch (type) {
                case 0:
                    // Each hosted entry kept here can also send the same start-status request as
                    // in getActivityList, so paging through the list can fire network calls.
                    if (((Outting) activities.valueAt(i)).isHost()) {
                        page.items.add(new ContactWrapper((Outting) activities.valueAt(i)));
                        Outting activity = (Outting)activities.valueAt(i);
                        // the host marks an open or full activity as started once its start time has passed
                        if (activity.getStartDate().before(now) && (activity.getStatus() == 1 || activity.getStatus() == 2))
                            MyApplication.getVbtsApiManager().changeOutingStatus(null, 0, activity, 3, true, "活动" + activity.getTitle() + "开始了", false);
                    }
                    break;

                case 1:
                    if (((Outting) activities.valueAt(i)).isJoined() && !((Outting) activities.valueAt(i)).isHost())
                        page.items.add(new ContactWrapper((Outting) activities.valueAt(i)));
                    break;

                case 2:
                    if (!((Outting) activities.valueAt(i)).isJoined() && !((Outting) activities.valueAt(i)).isHost())
                        page.items.add(new ContactWrapper((Outting) activities.valueAt(i)));
                    break;

                default:
                    Logger.log(Logger.levelWarn, "My", String.format("getHongdongList, unknown type %d", type));
                    break;
                }
        }

        // Pages hold 5 entries. With 12 entries, page 0 gives 0-4 and hasMore true, page 1 gives 5-9
        // and hasMore true (12 > 10), and page 2 gives 10-11 and hasMore false. With exactly 10
        // entries, page 1 gives 5-9 and hasMore false. A pageIndex past the last page makes subList throw, because its
        // start exceeds the size.
        if (page.items.size() > (pageIndex+1)*5) {
            // A negative pageIndex also makes subList throw, since its start is below 0.
            page.hasMore = true;
            // subList leaves page.items as a view backed by the full list built above, not a copy.
            page.items = page.items.subList(pageIndex*5, (pageIndex+1)*5);
        } else {
            page.hasMore = false;
            page.items = page.items.subList(pageIndex*5, page.items.size());
        }

        return page;
    }


    /**
     * Only type 1 is handled: it returns friends whose isLoggedIn is true, in ascending id order.
     * Any other type logs a warning once per friend and returns an empty list.
     */
    public static ArrayList getFriendList(int type)
    {
        ArrayList<ContactItem> list = new ArrayList<ContactItem>();
        for (int i=0; i<friends.size(); i++) {
            switch (type) {
                case 1:
                    if (((UserProfile) friends.valueAt(i)).isLoggedIn
                            ())
                        list.add(new ContactItem((UserProfile) friends.valueAt(i)));
                    break;
                default:
                    Logger.log(Logger.levelWarn, "My", String.format("getPersonList, unknown type %d", type));
                    break;
            }
        }

        return list;
    }


    public static UserProfile getCurrentUser()
    {
        // Like getCurrentUserId, this may reset all caches first; the object returned can be a
        // freshly built profile that holds only the session's id and state.
        ensureLoaded();
        return currentUser;
    }

    /**
     * Reads the cache directly with no ensureLoaded, and gives null for an unknown id.
     */
    public static UserProfile getFriend(int userId)
    {
        return (UserProfile) friends.get(userId);
    }

    public static void removeFriend(int userId)
    {
        // Writers lock on the friends array itself, and putFriend uses the same monitor; the reads
        // in this class do not take it.
        synchronized(friends) {
            friends.delete(userId);
        }
    }

    public static void putFriend(UserProfile profile)
    {
        synchronized(friends) {
            friends.put(profile.getId(), profile);
        }
    }

    /**
     * Matches name exactly against each friend's phone number, and the first match decides the
     * result through its isLoggedIn flag. A null name, no match or an empty friends array gives
     * false.
     */
    public static boolean isFriend(String name)
    {
        if (name != null) {
            for (int i = 0; i < friends.size(); i++) {
                if (((UserProfile) friends.valueAt(i)).getPhoneNumber() != null && ((UserProfile) friends.valueAt(i)).getPhoneNumber().compareTo(name) == 0)
                    return ((UserProfile) friends.valueAt(i)).isLoggedIn();
            }
        }

        return false;
    }

    /**
     * Searches friends before strangers by exact phone-number match and returns the match's
     * getState() value, or -1 when none matches. name must be non-null once any entry has a phone
     * number, because String.compareTo is called with it.
     */
    public static int getPersonIdByName(String name)
    {
        for (int i=0; i<friends.size(); i++) {
            if (((UserProfile) friends.valueAt(i)).getPhoneNumber() != null && ((UserProfile) friends.valueAt(i)).getPhoneNumber().compareTo(name) == 0)
                return ((UserProfile) friends.valueAt(i)).getState();
        }
        for (int i=0; i<strangers.size(); i++) {
            if (((UserProfile) strangers.valueAt(i)).getPhoneNumber() != null && ((UserProfile) strangers.valueAt(i)).getPhoneNumber().compareTo(name) == 0)
                return ((UserProfile) strangers.valueAt(i)).getState();
        }
        return -1;
    }

    /**
     * The profile is returned at once and handed to getOtherPeopleDetail to be filled in; callers
     * get the same object the request works on.
     */
    public static UserProfile fetchPerson(int personId)
    {
        UserProfile profile = new UserProfile();
        profile.setStateAndSave(personId);
        MyApplication.getVbtsApiManager().getOtherPeopleDetail(null, 0, profile);
        return profile;
    }


    /**
     * Gives null when the activity is not cached; otherwise the lookup is left to that activity's
     * getTask.
     */
    public static AssigneeProvider getActivityItem(int aid, int iid)
    {
        return activities.get(aid) == null ? null : ((Outting) activities.get(aid)).getTask(iid);
    }

    /**
     * Gives null when the activity is not cached; otherwise the lookup is left to that activity's
     * getGroup.
     */
    public static BmsGroup getActivityDetail(int aid, int gid)
    {
        return activities.get(aid) == null ? null : ((Outting) activities.get(aid)).getGroup(gid);
    }


    public static void removeActivity(int activityId)
    {
        // Same locking pattern as the friends writers, here on the activities array.
        synchronized(activities) {
            activities.delete(activityId);
        }
    }

    public static void putActivity(Outting activity)
    {
        synchronized(activities) {
            activities.put(activity.getId(), activity);
        }
    }

    public static Outting getJoinedActivity(int activityId)
    {
        return (Outting)joinedActivities.get(activityId);
    }

    public static void removeJoinedActivity(int activityId)
    {
        // Unlike the activities writers, the joinedActivities writers take no lock.
        joinedActivities.delete(activityId);
    }

    public static void putJoinedActivity(Outting activity)
    {
        joinedActivities.put(activity.getId(), activity);
    }

    public static UserProfile getStrangerByName(String name)
    {
        // Exact phone-number match over strangers only; null name or no match gives null.
        if (name != null) {
            for (int i=0; i<strangers.size(); i++) {
                if (((UserProfile) strangers.valueAt(i)).getPhoneNumber() != null && ((UserProfile) strangers.valueAt(i)).getPhoneNumber().compareTo(name) == 0)
                    return (UserProfile) strangers.valueAt(i);
            }
        }

        return null;
    }

    public static void removeStranger(UserProfile profile)
    {
        // A null profile is ignored, and an id not present is a no-op for SparseArray.delete.
        if (profile != null)
            strangers.delete(profile.getId());
    }

    public static void putStranger(UserProfile profile)
    {
        strangers.put(profile.getId(), profile);
    }

    /**
     * Stores status every time, but queues database task 91 only when the value actually changed
     * and save is true. Setting 2 twice with save=true starts the task once. Every setter below
     * follows the same pattern and queues the same task.
     */
    public static void setProfileStatus(int status, boolean save)
    {
        boolean changed = profileStatus != status;
        profileStatus = status;
        if (changed && save)
            MyApplication.getInstance().startDbTask(null, 0, 91, null, null);
    }

    public static void setFriendshipStatus(int status, boolean save)
    {
        boolean changed = friendshipStatus != status;
        friendshipStatus = status;
        if (changed && save)
            MyApplication.getInstance().startDbTask(null, 0, 91, null, null);
    }

    public static void setActivityStatus(int status, boolean save)
    {
        boolean changed = activityStatus != status;
        activityStatus = status;
        if (changed && save)
            MyApplication.getInstance().startDbTask(null, 0, 91, null, null);
    }

    public static void setGroupStatus(int status, boolean save)
    {
        boolean changed = groupStatus != status;
        groupStatus = status;
        if (changed && save)
            MyApplication.getInstance().startDbTask(null, 0, 91, null, null);
    }

    public static void setTaskStatus(int status, boolean save)
    {
        boolean changed = taskStatus != status;
        taskStatus = status;
        if (changed && save)
            MyApplication.getInstance().startDbTask(null, 0, 91, null, null);
    }

    public static void setFriendProfileStatus(int status, boolean save)
    {
        boolean changed = friendProfileStatus != status;
        friendProfileStatus = status;
        if (changed && save)
            MyApplication.getInstance().startDbTask(null, 0, 91, null, null);
    }

    /**
     * The unread count persists through the same change-and-save rule as the status setters.
     */
    public static void setUnreadCount(int count, boolean save)
    {
        boolean changed = unreadCount != count;
        unreadCount = count;
        if (changed && save)
            MyApplication.getInstance().startDbTask(null, 0, 91, null, null);
    }

    /**
     * The timestamp setters use the same rule; a changed local value also changes the matching
     * isXStale result.
     */
    public static void setMyProfileTs(long ts, boolean save)
    {
        boolean changed = myProfileTs != ts;
        myProfileTs = ts;
        if (changed && save)
            MyApplication.getInstance().startDbTask(null, 0, 91, null, null);
    }

    public static void setFriendshipTs(long ts, boolean save)
    {
        boolean changed = friendshipTs != ts;
        friendshipTs = ts;
        if (changed && save)
            MyApplication.getInstance().startDbTask(null, 0, 91, null, null);
    }

    public static void setActivityTs(long ts, boolean save)
    {
        boolean changed = activityTs != ts;
        activityTs = ts;
        if (changed && save)
            MyApplication.getInstance().startDbTask(null, 0, 91, null, null);
    }

    public static void setGroupTs(long ts, boolean save)
    {
        boolean changed = groupTs != ts;
        groupTs = ts;
        if (changed && save)
            MyApplication.getInstance().startDbTask(null, 0, 91, null, null);
    }

    public static void setTaskTs(long ts, boolean save)
    {
        boolean changed = taskTs != ts;
        taskTs = ts;
        if (changed && save)
            MyApplication.getInstance().startDbTask(null, 0, 91, null, null);
    }

    public static void setFriendProfileTs(long ts, boolean save)
    {
        boolean changed = friendProfileTs != ts;
        friendProfileTs = ts;
        if (changed && save)
            MyApplication.getInstance().startDbTask(null, 0, 91, null, null);
    }

    public static int getProfileStatus()
    {
        return profileStatus;
    }

    public static int getFriendshipStatus()
    {
        return friendshipStatus;
    }

    public static int getActivityStatus()
    {
        return activityStatus;
    }

    public static int getGroupStatus()
    {
        return groupStatus;
    }

    public static int getTaskStatus()
    {
        return taskStatus;
    }

    public static int getFriendProfileStatus()
    {
        return friendProfileStatus;
    }

    public static int getUnreadCount()
    {
        return unreadCount;
    }

    public static long getMyProfileTs()
    {
        return myProfileTs;
    }

    public static long getFriendshipTs()
    {
        return friendshipTs;
    }

    public static long getActivityTs()
    {
        return activityTs;
    }

    public static long getGroupTs()
    {
        return groupTs;
    }

    public static long getTaskTs()
    {
        return taskTs;
    }

    public static long getFriendProfileTs()
    {
        return friendProfileTs;
    }

    /**
     * Resets when currentUser is null or its id differs from the session's user id. For example,
     * currentUser id 12 with session user 40 clears all caches and rebuilds currentUser as id 40.
     */
    public static void ensureLoaded()
    {
        if (currentUser == null || currentUser.getId() != MyApplication.getUserSession().getUserId())
            reset();
    }


    /**
     * Any difference counts as stale, not only an older local value, so a local timestamp ahead of
     * the server also reads as stale.
     */
    public static boolean isMyProfileStale()
    {
        return myProfileTs != myProfileTsServer;
    }

    public static boolean isFriendshipStale()
    {
        return friendshipTs != friendshipTsServer;
    }

    public static boolean isActivityStale()
    {
        return activityTs != activityTsServer;
    }

    public static boolean isGroupStale()
    {
        return groupTs != groupTsServer;
    }

    public static boolean isTaskStale()
    {
        return taskTs != taskTsServer;
    }

    public static boolean isFriendProfileStale()
    {
        return friendProfileTs != friendProfileTsServer;
    }


    /**
     * scheme 0 invalidates every friend and stranger. Any other value invalidates all entries
     * except those whose hasId(scheme) is true. For example, scheme 42 leaves only the profile
     * answering hasId(42) untouched.
     */
    public static void refreshFriends(int scheme)
    {
        for (int i=0; i<friends.size(); i++) {
            if (scheme == 0 || !((UserProfile) friends.valueAt(i)).hasId(scheme))
                ((UserProfile) friends.valueAt(i)).invalidate();
        }
        for (int i=0; i<strangers.size(); i++) {
            if (scheme == 0 || !((UserProfile) strangers.valueAt(i)).hasId(scheme))
                ((UserProfile) strangers.valueAt(i)).invalidate();
        }
    }


    /**
     * Same scheme rule for activities, but joinedActivities are always invalidated whatever scheme
     * is.
     */
    public static void refreshActivities(int scheme)
    {
        for (int i=0; i<activities.size(); i++) {
            if (scheme == 0 || !((Outting) activities.valueAt(i)).hasId(scheme))
                ((Outting) activities.valueAt(i)).invalidate();
        }
        for (int i=0; i<joinedActivities.size(); i++) {
            ((Outting) joinedActivities.valueAt(i)).invalidate();
        }
    }

    /**
     * The current user is refreshed through the account-profile request. Anyone else is looked up
     * or created by getPersonOrNew, then refreshed with the friend request when isLoggedIn is true
     * and the other-people request otherwise.
     */
    public static void refreshPerson(int userId)
    {
        if (userId == currentUser.getId())
            MyApplication.getVbtsApiManager().getAccountProfile(null, 0, currentUser);
        else {
            UserProfile profile = getPersonOrNew(userId);
            if (profile.isLoggedIn())
                MyApplication.getVbtsApiManager().getFriendDetail(null, 0, profile);
            else
                MyApplication.getVbtsApiManager().getOtherPeopleDetail(null, 0, profile);
        }
    }


    /**
     * Clears the current user id and the session's uid, state, token and password, and touches no
     * cached collection. The next ensureLoaded then compares against whatever user id the session
     * reports.
     */
    public static void syncAll()
    {
        setCurrentUserId(0);
        MyApplication.getUserSession().setUid(0);
        MyApplication.getUserSession().setState(0);
        MyApplication.getUserSession().setToken(null);
        MyApplication.getUserSession().setPassword(null);
    }


    public static void reset()
    {
        // The session is loaded first so that the rebuilt currentUser below takes its id and state
        // from the stored session.
        MyApplication.getUserSession().load();

        profileStatus = 0;
        friendshipStatus = 0;
        activityStatus = 0;
        groupStatus = 0;
        taskStatus = 0;
        friendProfileStatus = 0;

        unreadCount = 0;

        myProfileTs = 0;
        friendshipTs = 0;
        activityTs = 0;
        groupTs = 0;
        taskTs = 0;
        friendProfileTs = 0;

        // messageCache, currentTab, selectedIndex and the *TsServer fields are not touched by this
        // reset.
        currentActivity = null;

        currentUser = null;
        currentUser = new UserProfile();
        currentUser.setId(MyApplication.getUserSession().getUserId());
        currentUser.setState(MyApplication.getUserSession().getState());
        // The collections are final, so they are cleared in place; references held elsewhere see
        // them empty.
        friends.clear();
        activities.clear();
        pendingList.clear();
        groups.clear();
        tasks.clear();
        joinedActivities.clear();
        notifications.clear();
        strangers.clear();
    }


    /**
     * The level a failed request reports with its reply: 1 when the server answered with an
     * error, 0 when it could not be reached.
     */
    public static int handleFailure(HttpApi api)
    {
        // The result depends only on MyApplication.hasAccount: 1 when it is set and 0 otherwise.
        return MyApplication.hasAccount ? 1 : 0;
    }

    public static void logTimestamps()
    {
        // One debug line per category pairs the local and server timestamps, which is the same
        // comparison the isXStale checks make.
        Logger.log(Logger.levelDebug, "DEBUG_TS", String.format("MyProfileTS: local %d; server %d\n", myProfileTs, myProfileTsServer));
        Logger.log(Logger.levelDebug, "DEBUG_TS", String.format("FriendshipTS: local %d; server %d\n", friendshipTs, friendshipTsServer));
        Logger.log(Logger.levelDebug, "DEBUG_TS", String.format("ActivityTS: local %d; server %d\n", activityTs, activityTsServer));
        Logger.log(Logger.levelDebug, "DEBUG_TS", String.format("GroupTS: local %d; server %d\n", groupTs, groupTsServer));
        Logger.log(Logger.levelDebug, "DEBUG_TS", String.format("TaskTS: local %d; server %d\n", taskTs, taskTsServer));
        Logger.log(Logger.levelDebug, "DEBUG_TS", String.format("FriendProfileTS: local %d; server %d\n", friendProfileTs, friendProfileTsServer));
    }


    public static int schedule(Runnable runnable)
    {
        // Returns 0 for any argument.
        return 0;
    }

}
