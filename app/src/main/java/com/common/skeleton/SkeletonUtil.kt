/*
 * Wraps the given view in a ViewSkeletonScreen, shows it at once and returns it, leaving the
 * caller to hide it later.
 */
package com.common.skeleton

import android.view.View
import com.ethanhua.skeleton.SkeletonScreen
import com.ethanhua.skeleton.ViewSkeletonScreen

/**
 * Loading placeholder over a view; hide() on the returned screen when the data is in.
 */
object SkeletonUtil {
    @JvmStatic
    fun showSkeleton(view: View): SkeletonScreen {
        val screen = ViewSkeletonScreen(view)
        screen.show()
        return screen
    }
}
