/*
 * Holds tabs as two parallel lists filled by addFragment, so page position i pairs
 * fragments.get(i) with titles.get(i) for both the page content and its tab label.
 */
package com.veldania.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    public TabFragmentAdapter(
            FragmentManager fm) {
        super(fm);

    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Adding the fragment and its title in one call keeps the two lists the same length, which
     * getPageTitle and getItem rely on for the same position.
     */
    public void addFragment(Fragment fragment, String name) {
        fragments.add(fragment);
        titles.add(name);
    }
}
