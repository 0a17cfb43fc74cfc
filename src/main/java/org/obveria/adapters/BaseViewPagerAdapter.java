package org.obveria.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments. notifyDataSetChanged() removes and re-adds every
 * page, so each page's onCreate runs again and reads fresh data.
 */
public class BaseViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments;

    public BaseViewPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // The list is held by reference, so the caller's later changes show after
        // notifyDataSetChanged.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as gone on notifyDataSetChanged, so all pages are
        // rebuilt. Returning a fixed position would keep the old pages.
        return POSITION_NONE;
    }

    public Fragment getFragmentAtPosition(int position) {
        return mFragments.get(position);
    }
}
