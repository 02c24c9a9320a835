package com.bellenix.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;

import java.util.ArrayList;

/**
 * Links a TabHost and a ViewPager so they show the same three fragments. The constructor registers
 * this object as the tab-change listener, the pager's adapter and its page-change listener, and
 * addTab then appends one tab record per call. Swiping the pager runs onPageSelected, which moves
 * the TabHost. A tab change runs onTabChanged, which moves the pager, restyles the tabs through
 * selectTab, resets the DataStore counter for that tab and asks MainActivity to refresh. getItem
 * builds each child fragment once and keeps it in a public field so FragmentHuodong can call into
 * it.
 */
public class FragmentHuodong$TabsAdapter extends FragmentStatePagerAdapter implements OnPageChangeListener, OnTabChangeListener {
	private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    /**
     * Raw list of FragmentTab records. The order of addTab calls fixes each tab's position, and
     * getItem depends on that order.
     */
    private ArrayList tabInfos = new ArrayList();


    /**
     * Null until getItem first builds each fragment. After that, getItem returns the same instance
     * for that position.
     */
    public FragmentHuodongFaqi faqiFragment = null;
    public FragmentHuodongCanyu canyuFragment = null;
    public FragmentHuodongShouyao shouyaoFragment = null;
    /**
     * The constructor sets both host and fragment to the same FragmentHuodong.
     */
    public FragmentHuodong host = null;

    private FragmentHuodong fragment;

	/**
	 * Writes the index to fragment.selectedTab, makes that tab current, then restyles every tab.
	 * The chosen tab gets the yellow selector background and white text 0xffffffff, and all others
	 * get the unselected background and grey text 0xffc2c2c2.
	 */
	public void selectTab( int index ) {

		fragment.selectedTab = index;
		tabHost.setCurrentTab( index );
		for( int i = 0; i < tabHost.getTabWidget().getTabCount( ); i++ ) {
			View v = tabHost.getTabWidget().getChildAt( i );
			final TextView tv = (TextView) v.findViewById(android.R.id.title);
			if( i == index ) {
				v.setBackgroundResource( R.drawable.tab_selector_tiny_yellow);
				tv.setTextColor( 0xffffffff );
			}
			else {
				v.setBackgroundResource(R.drawable.tab_unselect);
				tv.setTextColor(0xffc2c2c2);
			}
		}
	}

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // TabHost needs content set on every spec before addTab. The visible pages come from the
        // pager.
        tabSpec.setContent(new HuodongTabContentFactory(context));
        String tag = tabSpec.getTag();

        FragmentTab info = new FragmentTab(tag, clss, args);
        tabInfos.add(info);
        tabHost.addTab(tabSpec);
        // Tells the pager that getCount has grown by one.
        notifyDataSetChanged();
    }

    public FragmentHuodong$TabsAdapter(FragmentHuodong huodong, FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        // Uses the host fragment's getFragmentManager rather than a child manager.
        super( huodong.getFragmentManager() );
        fragment = huodong;
        this.context = activity;
        this.tabHost = tabHost;
        this.viewPager = pager;
        this.tabHost.setOnTabChangedListener(this);
        // Set before any tab is added, so the pager first sees a count of 0.
        this.viewPager.setAdapter(this);
        this.viewPager.setOnPageChangeListener(this);
        host = huodong;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return tabInfos != null ? tabInfos.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        FragmentTab info = (FragmentTab) tabInfos.get(position);
        Fragment fr = null;
        if( position == 0 ) {
        	if( faqiFragment == null ) {
        		faqiFragment = (FragmentHuodongFaqi) FragmentHuodongFaqi.instantiate(context, info.fragmentClass.getName(), info.args);
        	}
        	fr = faqiFragment;
        }
        else if( position == 1 ) {
        	if( canyuFragment == null ) {
        		canyuFragment = (FragmentHuodongCanyu) FragmentHuodongCanyu.instantiate(context, info.fragmentClass.getName(), info.args);
        	}
        	fr =  canyuFragment;
        }
        else {
        	if( shouyaoFragment == null ) {
               	shouyaoFragment = (FragmentHuodongShouyao) FragmentHuodongShouyao.instantiate(context, info.fragmentClass.getName(), info.args);
        	}
        	fr = shouyaoFragment;
        }
        return fr;
    }




	@Override
	public void onPageScrollStateChanged( int arg0 ) {
	}




	@Override
	public void onPageScrolled( int arg0, float arg1, int arg2 ) {
	}




	@Override
	public void onPageSelected( int arg0 ) {
		// The first page change hides the tab-change hint image and clears the
		// INDICATOR_CHANGE_TAB session flag.
		if( host != null && host.tabChangeIndicator != null ) {
			if( host.tabChangeIndicator.getVisibility() == View.VISIBLE ) {
				MyApplication.getUserSession().setIndicator("INDICATOR_CHANGE_TAB", false);
				host.tabChangeIndicator.setVisibility( View.GONE );
			}
		}


		// Keep the tab widget from taking focus while the tab follows the pager
		TabWidget widget = tabHost.getTabWidget();
		// The old focusability is saved and restored around setCurrentTab, so the block lasts only
		// for this one call.
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tabHost.setCurrentTab(arg0);
		widget.setDescendantFocusability(oldFocusability);

	}




	@Override
	public void onTabChanged( String arg0 ) {
		// Reads the index from the TabHost instead of using the tag argument.
		int pos = this.tabHost.getCurrentTab();
		this.viewPager.setCurrentItem(pos);
		selectTab( pos );

		// Resets the DataStore counter of the tab just opened: position 0 the profile status, 1
		// the friendship status, 2 the activity status.
		switch( pos ) {
			case 0:
				DataStore.setProfileStatus(0, true);
				break;
			case 1:
				DataStore.setFriendshipStatus(0, true);
				break;
			case 2:
				DataStore.setActivityStatus(0, true);
				break;
			default:
				break;
		}

		// The MainActivity is looked up by name and may be null, in which case the refresh is
		// skipped.
		MainActivity mainActivity = (MainActivity) MyApplication.getActivity("MainActivity");
		if( mainActivity != null ) {
			mainActivity.refreshActivityTab(pos);
		}
	}
}
