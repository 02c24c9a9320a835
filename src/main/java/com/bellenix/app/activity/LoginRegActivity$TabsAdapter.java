/*
 * Keeps a ViewPager of fragments and a TabHost in step, so swiping to a page selects its tab and
 * tapping a tab shows its page. The constructor makes the adapter the pager's adapter and the
 * listener for both widgets. addTab then creates each tab and its fragment together. The fragment
 * list comes from the caller and is filled here, so its order matches the tab order and getItem
 * reads from it by position. Both change handlers repaint the tab backgrounds so that only the
 * current tab looks selected.
 */
package com.bellenix.app.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.bellenix.app.R;
import com.bellenix.app.fragment.FragmentLogin;
import com.bellenix.app.fragment.HuodongTabContentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 辅助类：管理LoginRegActivity中的多个页面
 * 
 */
class TabsAdapter extends FragmentStatePagerAdapter implements
ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
private final Context context;
private final TabHost tabHost;
private final ViewPager viewPager;
/**
 * One entry per added tab. Its size is the page count reported by getCount, and it grows in step
 * with fragments inside addTab.
 */
private final ArrayList tabInfos = new ArrayList();
private List fragments = null;

public TabsAdapter(SherlockFragmentActivity activity, TabHost tabHost,
ViewPager pager, List _fragments) {
super(activity.getSupportFragmentManager());
context = activity;
this.tabHost = tabHost;
viewPager = pager;
fragments = _fragments;
this.tabHost.setOnTabChangedListener(this);
viewPager.setAdapter(this);
viewPager.setOnPageChangeListener(this);
}

/**
 * Gives the tab at pageNum the yellow background and a white title, and every other tab the
 * unselected background and a grey title. Each tab view must contain a TextView with id
 * android.R.id.title, or the cast result is null and setTextColor fails.
 */
public void highlightTab(int pageNum)
{
    for (int i = 0; i < tabHost.getTabWidget().getTabCount(); ++i) {
        View v = tabHost.getTabWidget().getChildAt(i);
        
        TextView tv = (TextView) v.findViewById(android.R.id.title);
        
        if (i == pageNum)
        {
            v.setBackgroundResource(R.drawable.tab_selector_large_yellow);
            tv.setTextColor(Color.WHITE);
        } else {
            v.setBackgroundResource(R.drawable.tab_unselect);
            tv.setTextColor(0xFFC2C2C2);
        }
    }
}

public void addTab(TabHost.TabSpec tabSpec, Class cls, Bundle args) {
// 用空的tab内容来产生viewpager对应的页面
tabSpec.setContent(new HuodongTabContentFactory(context));
String tag = tabSpec.getTag();

TabInfo info = new TabInfo(tag, cls, args);
tabInfos.add(info);
tabHost.addTab(tabSpec);
// The fragment is built right away from the class name and args and kept in the shared list, so
// getItem returns the same instance for a position and does not create a new one.
Fragment newFragment = Fragment.instantiate(context, info.cls.getName(), info.args);
fragments.add(newFragment);
notifyDataSetChanged();
}

@Override
public int getCount() {
return tabInfos.size();
}

@Override
public Fragment getItem(int position) {
return (Fragment) fragments.get(position);
}

@Override
public void onPageScrollStateChanged(int arg0) {
}

@Override
public void onPageScrolled(int arg0, float arg1, int arg2) {
}

@Override
public void onPageSelected(int position) {
TabWidget widget = tabHost.getTabWidget();
    int oldFocusability = widget.getDescendantFocusability();
    // Blocking descendant focus while the tab changes stops focus from jumping onto the tab widget
    // when a swipe drives the change. The previous setting is restored right after.
    widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    tabHost.setCurrentTab(position);
    widget.setDescendantFocusability(oldFocusability);

// Only the backgrounds are repainted here. Title colours are set by highlightTab.
for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
    if (i == position) {
        tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_selector_large_yellow);
    } else {
        tabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.tab_unselect);
    }
}
}


@Override
public void onTabChanged(String tabId) {
int position = tabHost.getCurrentTab();

if (tabId.compareTo("login") == 0) {
if (position > fragments.size() - 1)
{
    FragmentLogin item = (FragmentLogin) getItem(position);
}
else 
{
    FragmentLogin item = (FragmentLogin) fragments.get(position);
}
}
// Moves the pager to the tapped tab's index, which works because tabs and pages were added in the
// same order.
viewPager.setCurrentItem(position);
highlightTab(position);
}
}
