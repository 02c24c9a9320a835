/*
 * Lets the user join one outing, identified by the "outingId" intent extra, and optionally invite
 * friends in the same step. A TabHost and a ViewPager are kept in step by TabsAdapter: the first
 * tab's fragment collects head counts and the second collects invitees. The join menu item reads
 * the counts, checks them, saves the outing's old totals in fields and sends a reply request whose
 * answer comes back to handleMessage with what 1. That answer either writes the new totals (old
 * plus entered) and may send invites (answer with what 2), or puts the old totals back. Either way
 * the activity then closes.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.fragment.FragmentHuodongPlusJiaren;
import com.bellenix.app.fragment.FragmentHuodongPlusPengyou;
import com.bellenix.app.fragment.HuodongTabContentFactory;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;

public class JoinHuodongActivity extends BaseFragmentActivity implements
        Callback, OnPageChangeListener, TabListener {

    TabHost tabHost;
    ViewPager viewPager;
    TabsAdapter tabsAdapter;

    int outingId;
    int lastRequestId = -1;
    /**
     * Created on the first join request and dismissed when the reply arrives.
     */
    LoadingDialog progressDialog = null;

    /**
     * The outing's male, female, child and car totals as they were before the join request, put
     * back if the request fails.
     */
    int oldCountFirst;
    int oldCountSecond;
    int oldCountThird;
    int oldCountFourth;
    /**
     * The totals after a successful join: each is the old total plus the number entered, for
     * example 5 + 2 = 7.
     */
    int newCountFirst;
    int newCountSecond;
    int newCountThird;
    int newCountFourth;
    private TabWidget tabWidget;

    /**
     * Serves one fragment page per tab and keeps the TabHost and ViewPager on the same index.
     * Swiping calls onPageSelected, which changes the tab. Tapping a tab calls onTabChanged, which
     * moves the pager.
     */
    public static class TabsAdapter extends FragmentStatePagerAdapter implements
            OnPageChangeListener, OnTabChangeListener {
        private final Context context;
        private final TabHost tabHost;
        private final ViewPager viewPager;
        private final ArrayList tabInfos = new ArrayList();
        /**
         * Live references to the two page fragments, read by the activity when joining and
         * inviting.
         */
        public FragmentHuodongPlusJiaren jiarenFragment;
        public FragmentHuodongPlusPengyou pengyouFragment;
        private int outingId;

        /**
         * Gives the tab at position the selected background and white text, and every other tab
         * the unselected background and grey text.
         */
        public void highlightTab(int position) {
            tabHost.setCurrentTab(position);
            for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
                View tabView = tabHost.getTabWidget().getChildAt(i);
                TextView tv = (TextView) tabView
                        .findViewById(android.R.id.title);
                if (i == position) {
                    tabView.setBackgroundResource(R.drawable.tab_selector_tiny_yellow);
                    tv.setTextColor(Color.WHITE);
                } else {
                    tabView.setBackgroundResource(R.drawable.tab_unselect);
                    tv.setTextColor(0xFFC2C2C2);
                }
            }
        }

        /**
         * Registers itself as the tab-change listener, as the pager's adapter and as its
         * page-change listener. That replaces any page listener set on the pager before.
         */
        public TabsAdapter(FragmentActivity activity, TabHost tabHost,
                ViewPager pager, int outingId) {
            super(activity.getSupportFragmentManager());
            context = activity;
            this.tabHost = tabHost;
            viewPager = pager;
            this.tabHost.setOnTabChangedListener(this);
            viewPager.setAdapter(this);
            viewPager.setOnPageChangeListener(this);
            this.outingId = outingId;
        }

        /**
         * TabHost.addTab rejects a spec with no content, so a content factory is set first.
         * notifyDataSetChanged makes the pager pick up the new page count.
         */
        public void addTab(TabHost.TabSpec tabSpec,
                @SuppressWarnings("rawtypes") Class cls, Bundle args) {
            tabSpec.setContent(new HuodongTabContentFactory(context));
            String tag = tabSpec.getTag();

            // The TabInfo list index matches the tab index, which is how getItem and highlightTab
            // map between the two.
            TabInfo info = new TabInfo(tag, cls, args);
            tabInfos.add(info);
            tabHost.addTab(tabSpec);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tabInfos.size();
        }

        /**
         * Only positions 0 and 1 produce a fragment; any other index returns null. Only the
         * friends page gets the outing id.
         */
        @Override
        public Fragment getItem(int position) {
            TabInfo info = (TabInfo) tabInfos.get(position);
            Fragment f = null;
            if (position == 0) {
                jiarenFragment = (FragmentHuodongPlusJiaren) Fragment
                        .instantiate(context, info.cls.getName(), info.args);
                f = jiarenFragment;
            } else if (position == 1) {
                pengyouFragment = (FragmentHuodongPlusPengyou) Fragment
                        .instantiate(context, info.cls.getName(), info.args);
                pengyouFragment.setHuodongId(outingId);
                f = pengyouFragment;
            }
            return f;
        }

        /**
         * FragmentStatePagerAdapter can return a fragment restored from saved state without
         * calling getItem. Capturing the returned item here keeps the two fields pointing at the
         * fragments actually on screen.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                jiarenFragment = (FragmentHuodongPlusJiaren) item;
            } else if (position == 1) {
                pengyouFragment = (FragmentHuodongPlusPengyou) item;
            }
            return item;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stop the tab widget from taking focus while the current tab changes.
            TabWidget widget = tabHost.getTabWidget();
            // The old focus mode is restored right after, so the block lasts only for the tab
            // switch. The tab switch calls onTabChanged, which sets the pager to the same position
            // and restyles the tabs.
            int oldFocusability = widget.getDescendantFocusability();
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            tabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFocusability);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * The sole place where the tab styling is updated, so tabs are restyled for tab taps and
         * for swipes alike.
         */
        @Override
        public void onTabChanged(String tabId) {
            int position = tabHost.getCurrentTab();
            viewPager.setCurrentItem(position);
            highlightTab(position);
        }
    }

    /**
     * Sends the friends page's selected names as the phone string, or an empty string if none are
     * selected. The reply returns with what 2 and is handled in handleMessage.
     */
    public void sendInvite(Outting outting) {
        String phone = "";
        if (tabsAdapter.pengyouFragment.getSelectedNames().length() > 0) {
            phone = tabsAdapter.pengyouFragment.getSelectedNames();
        }
        MyApplication.getVbtsApiManager().outingInvite(
                handler,
                2,
                outting,
                phone,
                true,
                "我加入了你也来吧",
                false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The value of what says which request answered: 1 for the join reply sent from
        // onOptionsItemSelected, 2 for the invite sent from sendInvite. In both cases arg1 is 0 on
        // success, and any other value is an error code shown through HttpApi.getErrorStr.
        switch (msg.what) {
        case 1:
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The code treats msg.obj as the outing that was sent. On success its totals go from
            // the values the user entered to old plus entered.
            if (msg.arg1 == 0) {
                Toast.makeText(this.getApplicationContext(), "报名成功",
                        Toast.LENGTH_SHORT).show();
                ((Outting) msg.obj).people.addMember(DataStore
                        .getCurrentUserId());
                ((Outting) msg.obj).people.maleSum = newCountFirst;
                ((Outting) msg.obj).people.femaleSum = newCountSecond;
                ((Outting) msg.obj).people.childSum = newCountThird;
                ((Outting) msg.obj).people.carSum = newCountFourth;
                DataStore.setFriendshipStatus(1, true);
                ((Outting) msg.obj).isNew = true;
                // MainActivity is looked up by name in the application's registry and refreshed
                // only if one is registered.
                MainActivity huodongInstance = (MainActivity) MyApplication.getActivity("MainActivity");
                if (huodongInstance != null) {
                    huodongInstance.refreshAllTabs();
                }
                // The selected friend ids are added as invitees to the local outing before any
                // invite request is sent.
                int[] ids = this.tabsAdapter.pengyouFragment.getSelectedIds();
                for (int id : ids) {
                    ((Outting) msg.obj).addInvitee(id);
                }
                // An invite is sent only if at least one friend id or a name string is selected.
                if (tabsAdapter.pengyouFragment.getSelectedIds().length > 0
                        || tabsAdapter.pengyouFragment.getSelectedNames()
                                .length() > 0) {
                    sendInvite(((Outting) msg.obj));
                }
                // The activity closes right after sending the invite, so an invite failure is
                // reported only by the Toast in case 2.
                this.finish();

            } else {
                Toast.makeText(
                        this.getApplicationContext(),
                        "报名失败，请稍后再试\r\n" + HttpApi.getErrorStr(msg.arg1),
                        Toast.LENGTH_LONG).show();
                ((Outting) msg.obj).setDecisionCode(2);
                ((Outting) msg.obj).people.maleSum = oldCountFirst;
                ((Outting) msg.obj).people.femaleSum = oldCountSecond;
                ((Outting) msg.obj).people.childSum = oldCountThird;
                ((Outting) msg.obj).people.carSum = oldCountFourth;
                this.finish();

            }
            break;
        case 2:
            if (msg.arg1 != 0) {
                Toast.makeText(this.getApplicationContext(),
                        "邀请失败，请稍后再试\r\n" + HttpApi.getErrorStr(msg.arg1),
                        Toast.LENGTH_SHORT).show();
            }
        default:
            break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Built with this activity as its Callback, so every API reply passed this handler runs
     * handleMessage on the thread that created the activity.
     */
    Handler handler = new Handler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_huodong);
        // -1 means the extra is missing. Then nothing is set up and the activity closes.
        outingId = getIntent().getIntExtra("outingId", -1);
        if (outingId == -1) {
            Logger.log(Logger.logTag, "JoinHuodongActivity",
                    "no outing id!");
            this.finish();
        } else {
            tabHost = (TabHost) findViewById(android.R.id.tabhost);
            // A TabHost used outside TabActivity must have setup() called before tabs are added.
            tabHost.setup();
            viewPager = (ViewPager) findViewById(R.id.huodongpager);
            tabsAdapter = new TabsAdapter(this, tabHost, viewPager, outingId);
            // The tab order fixes the page order: "jiaren" is page 0 (head counts) and "pengyou"
            // is page 1 (invite friends), matching the positions that getItem handles.
            tabsAdapter.addTab(tabHost.newTabSpec("jiaren")
                    .setIndicator("统计人数"),
                    FragmentHuodongPlusJiaren.class, null);
            tabsAdapter.addTab(tabHost.newTabSpec("pengyou")
                    .setIndicator("邀请朋友"),
                    FragmentHuodongPlusPengyou.class, null);

            tabWidget = (TabWidget) findViewById(android.R.id.tabs);
            for (int i = 0; i < tabWidget.getTabCount(); i++) {
                View tabView = tabWidget.getChildAt(i);
                TextView tv = (TextView) tabView
                        .findViewById(android.R.id.title);
                ImageView iv = (ImageView) tabView
                        .findViewById(android.R.id.icon);
                tv.setTextSize(14);
                tv.setTextColor(Color.WHITE);
            }

            // Restores the tab tag saved in onSaveInstanceState.
            if (savedInstanceState != null) {
                tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
            }

            setTitle("欢迎你的加入");
            // The up arrow is hidden, but home stays clickable and shows a back icon. A tap
            // arrives as android.R.id.home and closes the activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setIcon(R.drawable.back_small_grey);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.join_huodong, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
            this.finish();
            break;
        case R.id.join:
            // The outing is looked up by id in the DataStore cache. If it is missing, the activity
            // logs and closes.
            Outting outting = (Outting) DataStore.activities.get(outingId);
            if (outting == null) {
                Logger.log(Logger.logTag, "JoinHuodongActivity",
                        "no such outing instance!");
                this.finish();
            } else {
                int male = 0;
                int female = 0;
                int children = 0;
                int car = 0;
                // A null string counts as 0. Any other string must parse as an integer, because
                // Integer.valueOf throws NumberFormatException otherwise.
                String malestr = tabsAdapter.jiarenFragment.getMale();
                if (malestr != null) {
                    male = Integer.valueOf(malestr);
                }
                newCountFirst = outting.people.maleSum + male;
                String femalestr = tabsAdapter.jiarenFragment.getFemale();
                if (femalestr != null) {
                    female = Integer.valueOf(femalestr);
                }
                newCountSecond = outting.people.femaleSum + female;
                String childrenstr = tabsAdapter.jiarenFragment.getChildren();
                if (childrenstr != null) {
                    children = Integer.valueOf(childrenstr);
                }
                newCountThird = outting.people.childSum + children;
                String carstr = tabsAdapter.jiarenFragment.getCar();
                if (carstr != null) {
                    car = Integer.valueOf(carstr);
                }
                newCountFourth = outting.people.carSum + car;
                // Cars do not count as people: male 0, female 0, children 0 and car 2 still shows
                // the zero-people alert and sends nothing.
                if (male + female + children <= 0) {
                    new AlertDialog.Builder(JoinHuodongActivity.this)
                            .setTitle("报名人数为0？")
                            .setMessage("请正确输入人数信息")
                            .setCancelable(false)
                            .setPositiveButton("重新输入",
                                    new DismissClickListener(JoinHuodongActivity.this))
                            .create().show();
                } else {

                    // 保留旧的人数
                    oldCountFirst = outting.people.maleSum;
                    oldCountSecond = outting.people.femaleSum;
                    oldCountThird = outting.people.childSum;
                    oldCountFourth = outting.people.carSum;
                    // 替换新的人数
                    outting.people.maleSum = male;
                    outting.people.femaleSum = female;
                    outting.people.childSum = children;
                    outting.people.carSum = car;
                    outting.setDecisionCode(0);
                    String detailString = "";
                    // Here the sum is always positive, so for example 2 male, 1 female and 0
                    // children gives "共3人参加活动".
                    if (male + female + children != 0) {
                        detailString = String.format("共%d人参加活动", male + female
                                + children);
                    } else {
                        detailString = String.format("参加活动");
                    }
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(
                                JoinHuodongActivity.this, 2);
                        progressDialog.show();
                    }
                    // Request code 1 sends the answer to case 1 of handleMessage, where the dialog
                    // is dismissed and the totals are settled.
                    MyApplication.getVbtsApiManager().outingReply(
                            handler,
                            1,
                            outting, true, detailString, false);

                }
            }
            break;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current tab tag, "jiaren" or "pengyou", for onCreate to restore.
        outState.putString("tab", tabHost.getCurrentTabTag());
    }

    @Override
    public void onTabReselected(Tab tab, FragmentTransaction ft) {
    }

    /**
     * Moves the pager to the index of the selected action bar tab.
     */
    @Override
    public void onTabSelected(Tab tab, FragmentTransaction ft) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
}
