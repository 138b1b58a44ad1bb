/*
 * Serves a set of fragments as pager pages with tab titles. addFragment appends to two parallel
 * lists, so the page at a position and its title share that index.
 */
package com.quavolio.unicor.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserMgtTabPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public UserMgtTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Adding both together keeps the two lists the same length, so getPageTitle has a title for
     * every page that getCount reports.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
