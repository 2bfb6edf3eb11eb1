/*
 * ListAdapter diffs the submitted lists with the given callback. This class turns each view type
 * into a holder through the subclass's layout and class.
 */
package com.welnolio.browser.view.rv

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

/**
 * List adapter whose rows are BaseHolders: the subclass names each view type's layout and holder
 * class, and each holder shows its item through update.
 */
abstract class BaseListAdapter<T>(diffCallback: DiffUtil.ItemCallback<T>) : ListAdapter<T, BaseHolder>(diffCallback) {

    abstract fun getLayoutId(type: Int): Int

    abstract fun getHolderClass(type: Int): Class<out BaseHolder>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        // Without an override of getItemViewType, every row has type 0, so one layout and one
        // holder class serve all rows.
        return BaseHolder.createHolder(parent, getLayoutId(viewType), getHolderClass(viewType))
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        holder.update(getItem(position))
    }
}
