/*
 * Every method locks on the instance, so checks made from different threads cannot interleave with
 * a read.
 */
package com.welnolio.browser.view.rv

import androidx.lifecycle.LifecycleOwner

/**
 * The checked rows of a list: each checked item with its position, in the order checked.
 */
class CheckListUtil {
    private val checked = LinkedHashMap<Any, Int>()

    @Synchronized
    fun setChecked(item: Any, position: Int, isChecked: Boolean) {
        // Re-checking an item that is already checked only updates its position, because
        // LinkedHashMap keeps its first place in the order.
        if (isChecked) checked[item] = position else checked.remove(item)
    }

    @Synchronized
    fun isChecked(item: Any): Boolean = checked.containsKey(item)

    @Synchronized
    fun getCheckedList(): List<Pair<Any, Int>> = checked.map { Pair(it.key, it.value) }

    /** The owner's list is gone: forget its checks. */
    @Synchronized
    fun release(owner: LifecycleOwner) {
        checked.clear()
    }
}
