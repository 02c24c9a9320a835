/*
 * Shows the user's friends in a pull-to-refresh list and opens an animated profile panel for a
 * chosen friend. In the panel, a copy of the friend's avatar flies from the list row to the
 * panel's large head, and the panel is filled with the friend's details and actions. A
 * pull-to-refresh reaches onComplete, which starts a sync through the API manager with this
 * fragment's Handler. The reply comes back as a message that handleMessage uses to end the refresh
 * and reload the list from DataStore. expandDetail stores the avatar offsets that collapseDetail
 * reverses, so a collapse depends on an earlier expand.
 */
package com.bellenix.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.activity.AddPengyouActivity;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.adapter.PengyouListAdapter;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.CircleImageView;
import com.bellenix.app.util.RefreshableListView;
import com.bellenix.app.util.UpgradeListener;

/**
 * Serves as the Handler.Callback for its own handler and as the UpgradeListener given to the list
 * by setonRefreshListener, so onComplete is the list's refresh hook.
 */
public class FragmentPengyou extends SherlockFragment
        implements Handler.Callback, UpgradeListener {

    private RelativeLayout noticeLayout;
    RefreshableListView listView;
    View rootView;
    LinearLayout detailLayout;
    PengyouListAdapter adapter;
    /**
     * In milliseconds. Expand flies the avatar for 400 and then grows the head for 200, starting
     * at 400. Collapse shrinks the head for 200 and then flies the avatar back for 400, starting
     * at 200. Each direction therefore takes about 600 ms.
     */
    private int animDuration = 400;
    /**
     * True from showDetail until hideDetail; closeDetailIfOpen reads it to decide whether there is
     * a panel to close.
     */
    private boolean detailShown = false;
    UserProfile friend;

    CircleImageView sourceHead;
    CircleImageView profileHead;

    /**
     * Screen offset from the row avatar to the panel head, set by expandDetail. collapseDetail
     * moves by the negated values, so a collapse with no earlier expand moves by zero.
     */
    int deltaX;
    int deltaY;
    private int[] location;
    private int[] targetLocation;

    boolean animating = false;
    /**
     * bindDetail clears this each time a profile is bound, so every newly opened profile starts
     * with no pending delete confirmation.
     */
    boolean deleteConfirmPending = false;

    public ImageView addFriendIndicator;

    /**
     * Handler(Callback) binds to the looper of the thread that builds the fragment and sends every
     * message to handleMessage.
     */
    Handler handler = new Handler(this);

    /**
     * adapter exists only between onCreateView and onDestroy, so calls outside that window do
     * nothing.
     */
    public void loadFriends() {
        if (adapter != null) {
            adapter.setData(DataStore.getFriendList(1));
        }
    }

    /**
     * Shrinks the panel head to half size around its centre, then moves the flying copy back by
     * the stored delta, starting once the shrink has finished.
     */
    protected void collapseDetail(View view, int animDuration,
            UserProfile target) {

        RefreshableListView listView = (RefreshableListView) view
                .findViewById(R.id.pengyoulist);
        LinearLayout detailLayout = (LinearLayout) view
                .findViewById(R.id.profile_detail);
        profileHead = (CircleImageView) view.findViewById(R.id.head);
        CircleImageView transmitionHead = (CircleImageView) view
                .findViewById(R.id.transmition_head);

        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 1f / 2f,
                1.0f, 1f / 2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation1.setInterpolator(new LinearInterpolator());
        scaleAnimation1.setDuration(animDuration / 2);
        scaleAnimation1.setStartOffset(0);
        scaleAnimation1.setFillAfter(true);
        scaleAnimation1.setAnimationListener(new AvatarAnimationListener(this,
                transmitionHead));
        profileHead.startAnimation(scaleAnimation1);

        TranslateAnimation translateAnimation = new TranslateAnimation(0F,
                -deltaX, 0F, -deltaY);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(animDuration);
        translateAnimation.setStartOffset(animDuration / 2);
        translateAnimation.setAnimationListener(
                new PengyouAnimationListener(this, detailLayout,
                        transmitionHead, listView));

        // Dims the panel at once while the avatar flies back to the list.
        detailLayout.setAlpha(0.2f);

        // Turns the head's screen position into a top margin inside the root layout by subtracting
        // the status bar and, when present, the action bar. For example, screen y 300 with a 75 px
        // action bar and a 25 px status bar gives a margin of 200.
        location = new int[2];
        profileHead.getLocationOnScreen(location);
        int x = location[0];
        int y = 0;
        if (getActivity().getActionBar() != null) {
            y = location[1] - getActivity().getActionBar().getHeight()
                    - AppUtils.getStatusBarHeight(getActivity());
        } else {
            y = location[1] - AppUtils.getStatusBarHeight(getActivity());
        }

        // The cast requires transmition_head to sit directly in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) transmitionHead
                .getLayoutParams();
        params.setMargins(x, y, 0, 0);

        transmitionHead.setLayoutParams(params);
        transmitionHead.requestLayout();
        transmitionHead.startAnimation(translateAnimation);
    }

    /**
     * Puts a copy of the tapped row's avatar over that row, hides the real row avatar and dims the
     * list. It then moves the copy to the panel head with a decelerating translate and, after
     * that, doubles the head with an overshoot.
     */
    protected void expandDetail(View view, View detailView, int animDuration,
            UserProfile target) {

        RefreshableListView listView = (RefreshableListView) detailView
                .findViewById(R.id.pengyoulist);
        LinearLayout detailLayout = (LinearLayout) detailView
                .findViewById(R.id.profile_detail);
        sourceHead = (CircleImageView) view.findViewById(R.id.pengyouhead);
        CircleImageView transmitionHead = (CircleImageView) detailView
                .findViewById(R.id.transmition_head);

        // Edits the existing params object in place; setLayoutParams below applies the change
        // together with the margins.
        ViewGroup.LayoutParams headParam = transmitionHead.getLayoutParams();
        headParam.height = sourceHead.getHeight();
        headParam.width = sourceHead.getWidth();

        // Falls back to icon_ant whenever no stored head bitmap can be loaded.
        if (target.loadBitmap("profilehead.jpg") != null) {
            transmitionHead.setImageBitmap(target.loadBitmap("profilehead.jpg"));
        } else {
            transmitionHead.setImageResource(R.drawable.icon_ant);
        }
        profileHead = (CircleImageView) detailView.findViewById(R.id.head);

        location = new int[2];
        sourceHead.getLocationOnScreen(location);
        targetLocation = new int[2];
        profileHead.getLocationOnScreen(targetLocation);

        int x = location[0];
        int y = 0;
        if (getActivity().getActionBar() != null) {
            y = location[1] - getActivity().getActionBar().getHeight()
                    - AppUtils.getStatusBarHeight(getActivity());
        } else {
            y = location[1] - AppUtils.getStatusBarHeight(getActivity());
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) transmitionHead
                .getLayoutParams();
        params.setMargins(x, y, 0, 0);
        transmitionHead.setLayoutParams(params);
        transmitionHead.requestLayout();

        // Both positions are screen coordinates, so the bar heights cancel out. For example, a row
        // avatar at (40, 500) and a head at (300, 200) give deltaX 260 and deltaY -300.
        deltaX = targetLocation[0] - location[0];
        deltaY = targetLocation[1] - location[1];

        TranslateAnimation translateAnimation = new TranslateAnimation(0F,
                deltaX, 0F, deltaY);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(animDuration);
        translateAnimation.setStartOffset(0);
        translateAnimation.setAnimationListener(new FriendDetailAnimationListener(this,
                listView, detailLayout, transmitionHead, target));

        // Hides the real row avatar so only the moving copy is seen during the flight.
        sourceHead.setVisibility(View.INVISIBLE);
        listView.setAlpha(0.2f);
        transmitionHead.setVisibility(View.VISIBLE);

        ScaleAnimation scaleAnimation1 = new ScaleAnimation(1.0f, 2f, 1.0f, 2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        scaleAnimation1.setInterpolator(new OvershootInterpolator());
        scaleAnimation1.setDuration(animDuration / 2);
        // Starts after the full translate duration, so the head grows only once the copy has
        // arrived.
        scaleAnimation1.setStartOffset(animDuration);
        scaleAnimation1.setFillAfter(true);

        profileHead.startAnimation(scaleAnimation1);

        transmitionHead.startAnimation(translateAnimation);
    }

    /**
     * Fills in the panel right away, so the data is already there while the expand animation runs.
     */
    protected void showDetail(View view, View detailView, UserProfile target) {
        ((MainActivity) getActivity()).setBackIcon(true);
        expandDetail(view, detailView, animDuration, target);
        detailShown = true;
        animating = false;
        bindDetail(detailView, target);
    }

    /**
     * detailShown is cleared before the collapse starts, so a further closeDetailIfOpen during the
     * animation returns false.
     */
    protected void hideDetail(View view, UserProfile target) {
        ((MainActivity) getActivity()).setBackIcon(false);
        detailShown = false;
        collapseDetail(view, animDuration, target);
    }

    /**
     * INVISIBLE hides the notice but keeps its space in the layout.
     */
    public void setNoticeVisible(boolean isNoticeShow) {
        if (noticeLayout != null) {
            if (isNoticeShow) {
                noticeLayout.setVisibility(View.VISIBLE);
            } else {
                noticeLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onComplete() {
        // Passes this fragment's handler, so the sync reply arrives in handleMessage as code
        // 0x6084, with its result in arg1.
        MyApplication.getVbtsApiManager().syncObjectTimestamp(handler, 0x6084,
                8, 0);
    }

    protected void bindDetail(final View view, final UserProfile target) {
        LinearLayout detailLayout = (LinearLayout) view
                .findViewById(R.id.profile_detail);

        TextView textView = (TextView) detailLayout.findViewById(R.id.name);
        if (target != null) {
            textView.setText(target.resolveDisplayName());
        }
        textView = (TextView) detailLayout.findViewById(R.id.desc);
        textView.setText(target.getDescription());
        textView = (TextView) detailLayout.findViewById(R.id.fdmobile);
        textView.setText(target.getPhoneNumber());

        ImageView imageView = (ImageView) view.findViewById(R.id.profile_bg);
        int width = AppUtils.getScreenWidth(MyApplication.getInstance());
        // Sets a 16:9 height from the screen width. Integer division runs first: a width of 1080
        // gives 1080/16 = 67, then 67*9 = 603, not 607.5.
        imageView.getLayoutParams().height = (width / 16 * 9);
        // Sets a placeholder first, so the view has an image while the loader thread started below
        // is still running.
        imageView.setImageResource(R.drawable.profile_bg);
        Thread loadBackgroundThread = new Thread(new AvatarLoaderTask(this,
                target, imageView));
        loadBackgroundThread.start();

        CircleImageView headView = (CircleImageView) detailLayout
                .findViewById(R.id.head);
        if (target.loadBitmap("profilehead.jpg") != null) {
            headView.setImageBitmap(target.loadBitmap("profilehead.jpg"));
        } else {
            headView.setImageResource(R.drawable.icon_ant);
        }

        imageView = (ImageView) detailLayout.findViewById(R.id.gender);

        // Any gender value other than exactly "f" gets the male icon.
        if (target.getGender().equals("f")) {
            imageView.setBackgroundResource(R.drawable.icon_famale_large);
        } else {
            imageView.setBackgroundResource(R.drawable.icon_male_large);
        }

        TextView realNameView = (TextView) detailLayout
                .findViewById(R.id.phone_name);
        // Starts a new thread on every bind, so opening several profiles in a row starts several
        // loaders.
        Thread loadNameThread = new Thread(
                new NameLoaderTask(this, target, realNameView));
        loadNameThread.start();

        TextView phoneTextView = (TextView) detailLayout
                .findViewById(R.id.phone_text);
        phoneTextView.setClickable(true);
        phoneTextView.setVisibility(View.VISIBLE);
        phoneTextView.setText("拨打电话");
        phoneTextView.setOnClickListener(new CallPhoneClickListener(this,
                target));

        TextView msgTextView = (TextView) detailLayout
                .findViewById(R.id.msg_text);
        msgTextView.setClickable(true);
        msgTextView.setVisibility(View.VISIBLE);
        msgTextView.setText("发送私信");
        msgTextView.setOnClickListener(
                new OpenChatClickListener(this, target));

        RelativeLayout msgLayout = (RelativeLayout) detailLayout
                .findViewById(R.id.msg_container);
        msgLayout.setVisibility(View.VISIBLE);

        RelativeLayout phoneLayout = (RelativeLayout) detailLayout
                .findViewById(R.id.phone_container);
        phoneLayout.setVisibility(View.VISIBLE);

        TextView deleteTextView = (TextView) detailLayout
                .findViewById(R.id.delete_text);
        deleteTextView.setClickable(true);
        deleteTextView.setVisibility(View.VISIBLE);
        deleteTextView.setText("删除好友");
        deleteConfirmPending = false;
        deleteTextView.setOnClickListener(new DeleteFriendClickListener(this, target,
                view, msgLayout, phoneLayout, deleteTextView));
    }

    /**
     * Closes the panel using the rootView and friend fields and reports whether anything was
     * closed.
     */
    public boolean closeDetailIfOpen() {
        if (detailShown) {
            hideDetail(rootView, friend);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Code 0x6084 is the sync reply asked for in onComplete; 0x60A0 only reloads the list.
        switch (msg.what) {
        case 0x6084:
            if (listView != null) {
                // Passes whether arg1 is 0; the list is then reloaded whatever the result.
                listView.refreshComplete(msg.arg1 == 0);
            }
            loadFriends();
            break;
        case 0x60A0:
            loadFriends();
            break;
        default:
            break;
        }
        // Returns true for every code, including ones not listed, so all messages count as
        // handled.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu before inflating so the main items are not added a second time.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to its container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_pengyou_list, container,
                false);

        noticeLayout = (RelativeLayout) rootView.findViewById(R.id.notice);
        listView = (RefreshableListView) rootView
                .findViewById(R.id.pengyoulist);
        detailLayout = (LinearLayout) rootView
                .findViewById(R.id.profile_detail);
        addFriendIndicator = (ImageView) rootView
                .findViewById(R.id.indicator_add_friend);
        addFriendIndicator.setOnClickListener(new AddFriendClickListener(this));

        adapter = new PengyouListAdapter(getActivity(),
                PengyouListAdapter.MODE_CHAT);
        listView.setAdapter(adapter);
        listView.setonRefreshListener(this);
        listView.setOnItemClickListener(new PengyouItemClickListener(this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler = null;
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        // Assumes onCreateView has run, since listView is used here without a null check.
        listView.setonRefreshListener(null);
        listView.setOnItemClickListener(null);
        listView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.add:
            if (getActivity() != null) {
                startActivity(
                        new Intent(getActivity(), AddPengyouActivity.class));
            }
            // Hides the indicator for good by storing false under the same session key that
            // updateIndicator reads on every resume.
            if (addFriendIndicator.getVisibility() == View.VISIBLE) {
                MyApplication.getUserSession().putBoolean(
                        "INDICATOR_ADD_FRIEND", false);
                addFriendIndicator.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
        // Returns true for every item, so no other handler receives menu selections passed to this
        // fragment.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        DataStore.setTaskStatus(0, true);
        ((MainActivity) getActivity()).updateNavigation();
        loadFriends();
        updateIndicator();
    }

    /**
     * Shows or hides the add-friend indicator from the stored session flag; it does nothing before
     * the view exists.
     */
    public void updateIndicator() {
        if (addFriendIndicator != null) {
            if (MyApplication.getUserSession().getBoolean(
                    "INDICATOR_ADD_FRIEND")) {
                addFriendIndicator.setVisibility(View.VISIBLE);
            } else {
                addFriendIndicator.setVisibility(View.GONE);
            }
        }
    }
}
