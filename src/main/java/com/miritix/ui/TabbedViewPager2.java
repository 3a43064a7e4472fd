/*
 * Fragment showing a ViewPager under a PagerSlidingTabStrip whose tab titles are recoloured by
 * hand. setAdapter stores the adapter and binds the pager and strip once the views exist;
 * afterViewCreated binds a stored adapter again, adds the page listener and styles the strip.
 * setUpTabStrip colours the tab of the current page active and the rest inactive. It runs in
 * onViewCreated and after each rebinding, and the listener recolours the tabs on each selection.
 * The current page index is saved to the fragment's bundle and restored from it.
 */
package com.miritix.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.astuetz.PagerSlidingTabStrip;

@Layout(name = "viewpager_strip2")
public class TabbedViewPager2 extends Fragment {

    private static final String KEY_CURRENT_ITEM = "currentItem";

    @InjectView
    private ViewPager pager;
    @InjectView
    protected PagerSlidingTabStrip indicator;

    private PagerAdapter adapter;
    /**
     * The strip's first child, holding one TextView per tab; null until setUpTabStrip runs.
     */
    private LinearLayout mTabsLinearLayout;

    /**
     * Read in afterViewCreated and setUpTabStrip, so a change shows only when those run again.
     */
    public int indicatorColor = Color.GRAY;
    public int indicatorColorInactive = Color.GRAY;
    public int indicatorDividerColor = Color.GRAY;
    public int indicatorBackgroundColor = Color.WHITE;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_ITEM)) {
            // Restored before colouring so that the tab of the restored page gets indicatorColor.
            getPager().setCurrentItem(savedInstanceState.getInt(KEY_CURRENT_ITEM));
        }
        setUpTabStrip();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null && getPager() != null) {
            App.log().debug(this, "  currentItem %s", getPager().getCurrentItem());
            outState.putInt(KEY_CURRENT_ITEM, getPager().getCurrentItem());
        }
    }

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        // Binds an adapter that setAdapter could only store because the views weren't injected
        // yet.
        if (adapter != null) {
            setAdapter(adapter);
        }
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (mTabsLinearLayout == null)
                    return; // before setUpTabStrip, which colours the current page's tab
                // Example: with three tabs and position 1, tab 1 gets indicatorColor while tabs 0
                // and 2 get indicatorColorInactive.
                for (int i = 0; i < mTabsLinearLayout.getChildCount(); ++i) {
                    TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
                    if (i == position) {
                        tv.setTextColor(indicatorColor);
                    } else {
                        tv.setTextColor(indicatorColorInactive);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (indicator != null) {
            indicator.setIndicatorColor(indicatorColor);
            indicator.setDividerColor(indicatorDividerColor);
            indicator.setIndicatorHeight(Units.dp(2));
            indicator.setBackgroundColor(indicatorBackgroundColor);
        }
    }

    public void setUpTabStrip() {
        // Child 0 must be a LinearLayout whose children are all TextViews, since each one is cast.
        mTabsLinearLayout = (LinearLayout) indicator.getChildAt(0);
        for (int i = 0; i < mTabsLinearLayout.getChildCount(); ++i) {
            TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
            if (i == getPager().getCurrentItem()) {
                tv.setTextColor(indicatorColor);
            } else {
                tv.setTextColor(indicatorColorInactive);
            }
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        // With no pager yet, the adapter is only stored for afterViewCreated.
        if (pager != null) {
            getPager().setAdapter(adapter);
            if (indicator != null) {
                indicator.setViewPager(getPager());
                // The strip rebuilt its tabs in its own colours.
                setUpTabStrip();
            }
        }
    }

    public ViewPager getPager() {
        return pager;
    }

}
