/*
 * Base RecyclerView holder that inflates an item layout and builds the subclass by reflection
 * through its View constructor, optionally attaching a data binding tied to a lifecycle owner.
 * Subclasses draw each item in update, and getView finds child views by id, caching them softly so
 * repeat lookups can skip findViewById.
 */
package com.welnolio.browser.view.rv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.SoftReference

abstract class BaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {

        fun <T : BaseHolder> createHolder(parent: ViewGroup, layoutId: Int, calzz: Class<T>): T {
            val view: View = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            // Subclasses need a public constructor taking exactly one View, or getConstructor
            // throws.
            return calzz.getConstructor(View::class.java).newInstance(view)
        }

        fun <T : BaseHolder> createDataBindingHolder(
            parent: ViewGroup,
            layoutId: Int,
            calzz: Class<T>,
            owner: LifecycleOwner
        ): T {
            val binding: ViewDataBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.context), layoutId, parent, false)
            val holder = calzz.getConstructor(View::class.java).newInstance(binding.root)
            holder.binding = binding
            // With an owner set, LiveData used in the layout updates the views only while that
            // owner is active.
            binding.lifecycleOwner = owner
            return holder
        }
    }

    internal var binding: ViewDataBinding? = null

    // Caches looked-up child views by id, held softly
    private val idMap = mutableMapOf<Int, SoftReference<View>>()

    fun <T : View> getView(@IdRes id: Int): T? {
        // A soft reference can be cleared under memory pressure, which yields null and falls
        // through to a fresh lookup.
        var view = idMap[id]?.get()
        if (null == view) {
            view = itemView.findViewById<View>(id)
        }
        if (null == view) {
            return null
        }
        idMap[id] = SoftReference(view)
        return view as? T
    }

    abstract fun update(data: Any?)
}
