/*
 * Supplies a ViewPager with fragments from a list that addFragment appends to.
 */
package com.sollabex.hxr.ps.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are the fragments in the order they were added.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList = new ArrayList<>();

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment) {
        // After the adapter is attached, an added fragment appears only once notifyDataSetChanged
        // is called.
        fragmentList.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for positions whose fragment the manager does not
        // already hold.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
