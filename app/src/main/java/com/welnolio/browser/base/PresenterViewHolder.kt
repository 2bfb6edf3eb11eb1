/*
 * Caches, by id, the views found under one screen's root, so all of that screen's presenters share
 * a single lookup cache.
 */
package com.welnolio.browser.base

import android.util.SparseArray
import android.view.View
import androidx.annotation.IdRes
import androidx.lifecycle.LifecycleOwner

/**
 * The root view shared by the presenters of one screen; views found under it are cached by id.
 */
class PresenterViewHolder(val root: View) {
    private val views = SparseArray<View>()

    fun findViewById(owner: LifecycleOwner, @IdRes id: Int): View? {
        var view = views.get(id)
        // Only hits are cached. A missing id is searched under root again on every call, and a
        // cached view is returned even if it has since left the tree.
        if (view == null) {
            view = root.findViewById(id)
            if (view != null) {
                views.put(id, view)
            }
        }
        return view
    }
}
