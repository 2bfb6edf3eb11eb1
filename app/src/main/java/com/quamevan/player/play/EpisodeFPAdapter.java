/*
 * Serves prebuilt RecyclerView grids as ViewPager pages. The caller owns and keeps the pages list;
 * each grid is moved into the pager when instantiated and taken out when destroyed, so the same
 * views are reused instead of rebuilt.
 */
package com.quamevan.player.play;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of the episode picker: one episode grid (RecyclerView) per range tab.
 */
public class EpisodeFPAdapter extends PagerAdapter {
    private final List<RecyclerView> pages;
    private final int count;

    public EpisodeFPAdapter(List<RecyclerView> pages, int count) {
        this.pages = pages;
        this.count = count;
    }

    @Override
    public int getCount() {
        // The caller's count is capped at the number of grids, so count 5 with 3 grids shows 3
        // pages and never asks for a missing index.
        return Math.min(count, pages.size());
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key, so the match is identity.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent, and a reused grid may still sit in an earlier
        // container, so it is detached first or addView would throw.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
