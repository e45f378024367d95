/*
 * Pages a ViewPager through a private copy of a fragment list and leaves creating and discarding
 * the fragments to the state-saving base class. Because getItemPosition reports every page as
 * gone, each notifyDataSetChanged rebuilds all pages from the current list.
 */
package com.torsalix.school.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private HashMap<Integer, Boolean> refreshPositions = new HashMap<Integer, Boolean>();

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        // The caller's list is copied, so later edits to it reach the pager only through
        // setFragments or updateFragments.
        this.fragments = new ArrayList<Fragment>();
        this.fragmentManager = fm;

        refreshPositions.clear();
        fragments.clear();
        if (fragmentList != null) {
            fragments.addAll(fragmentList);
        }
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public void setFragments(List<Fragment> fragmentList) {
        refreshPositions.clear();
        fragments.clear();
        if (fragmentList != null) {
            fragments.addAll(fragmentList);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and marks every new index in refreshPositions but, unlike setFragments,
     * does not notify, so the pager picks up the change only when notifyDataSetChanged is called.
     */
    public void updateFragments(List<Fragment> fragmentList) {
        fragments.clear();
        if (fragmentList != null) {
            fragments.addAll(fragmentList);
        }
        refreshPositions.clear();
        for (int i = 0; i < fragments.size(); i++) {
            refreshPositions.put(i, true);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // An index past the end yields null instead of throwing.
        if (fragments.size() <= position) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader classLoader) {
        // Any exception from restoring saved fragment state is swallowed, so it never reaches the
        // caller.
        try {
            super.restoreState(state, classLoader);
        } catch (Exception e) {
            // ignore...
        }
    }
}
