/*
 * Pages a fixed list of fragments for a pager, one page per list entry in list order.
 */
package com.lorlaren.decoration.pages.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {

    protected List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fragmentManager) {
        this(fragmentManager, null);
    }

    public FragmentListAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        // A null list becomes an empty one, so the null checks in getItem and getCount only matter
        // if a subclass later sets the protected field to null.
        this.fragments = (fragments == null) ? new ArrayList<Fragment>() : fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return isEmpty() ? null : fragments.get(position);
    }

    @Override
    public int getCount() {
        return isEmpty() ? 0 : fragments.size();
    }

    public boolean isEmpty() {
        return fragments == null;
    }

}
