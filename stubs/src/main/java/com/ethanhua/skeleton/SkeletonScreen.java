// Stands in for com.ethanhua:skeleton (Skeleton, not served by any registry): the screen shown
// in place of a view while its data loads.
package com.ethanhua.skeleton;

public interface SkeletonScreen {
    void show();

    void hide();
}
