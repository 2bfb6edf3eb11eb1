// Stands in for com.ethanhua:skeleton's ViewSkeletonScreen (not served by any registry): instead
// of a shimmering placeholder it keeps the view's place blank until hide().
package com.ethanhua.skeleton;

import android.view.View;

public class ViewSkeletonScreen implements SkeletonScreen {
    private final View view;
    private int visibility;

    public ViewSkeletonScreen(View view) {
        this.view = view;
        this.visibility = view.getVisibility();
    }

    @Override
    public void show() {
        visibility = view.getVisibility();
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hide() {
        view.setVisibility(visibility);
    }
}
