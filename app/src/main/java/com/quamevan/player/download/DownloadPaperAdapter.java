/*
 * Serves the download manager's tab pages from two lists matched by index. There is one page per
 * fragment, and each page takes the title at its own position.
 */
package com.quamevan.player.download;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the download manager: the fragments and tab titles share positions.
 */
public class DownloadPaperAdapter extends FragmentPagerAdapter {

    private List<String> mTitles;
    private List<Fragment> mFragments;

    public DownloadPaperAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        // With this behaviour only the page on screen is resumed; the other created pages stay at
        // the started state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mTitles = titles;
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
    public CharSequence getPageTitle(int position) {
        // A title list shorter than the fragment list gives the extra pages an empty title instead
        // of an index error.
        return position < mTitles.size() ? mTitles.get(position) : "";
    }
}
