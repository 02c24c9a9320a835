/*
 * Pages a fixed list of views for the expression picker. Each page object is the view itself, so
 * the pager can match pages to views by identity.
 */
package com.bellenix.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ExpressionPagerAdapter extends PagerAdapter {

    private List pages;

    public ExpressionPagerAdapter(List pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the same view it added.
        return view == object;
    }

    /**
     * Removes the page's view by position from the same list that supplied it.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) pages.get(position));
    }

    /**
     * Adds the view at this position to the pager and returns it as the page key.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView((View) pages.get(position));
        return pages.get(position);
    }

}
