/*
 * The bookmark list's row model, check-all state, sort order and row holder. Each BookmarkItem
 * carries LiveData that item_bookmark binds to. BookmarkVH writes check-box clicks into its item
 * and calls editorDone. CheckHelper sets every item of a load together with the screen's checkAll
 * flag. BookmarkComparator orders the BookMark records before they become rows.
 */
package com.welnolio.browser.bookmark

import android.view.View
import android.widget.CheckBox
import androidx.lifecycle.MutableLiveData
import com.altevia.player.db.user.bean.BookMark
import com.app.browser.home.openBrowser
import com.quamevan.btso.BR
import com.quamevan.btso.R
import com.welnolio.browser.view.rv.BaseHolder

/*
 * The bookmark screen's row model, row holder, order and check state.
 */

/** One row: the bookmark, whether its check box shows, whether it is checked, its update count. */
class BookmarkItem(val bookMark: BookMark) {
    /**
     * Holds View visibility constants; VISIBLE means the row is in edit mode.
     */
    val checkVisibility = MutableLiveData<Int>()
    val checked = MutableLiveData<Boolean>()
    val state = MutableLiveData<Int>()
}

/** The check-all box over the rows of one load. */
class CheckHelper(private val items: List<BookmarkItem>, private val state: State) {

    /** State of the screen, bound to act_bookmark: check all, and edit mode. */
    class State {
        val checkAll = MutableLiveData<Boolean>()
        val editing = MutableLiveData<Boolean>()
    }

    /**
     * Every item is set before checkAll, so observers of checkAll see rows that already match it.
     * Edit mode is left as it is.
     */
    fun toggleCheckAll(checked: Boolean) {
        for (item in items) {
            item.checked.value = checked
        }
        state.checkAll.value = checked
    }
}

/** Lower weight first, then the most recently updated. */
class BookmarkComparator : Comparator<BookMark> {
    override fun compare(a: BookMark, b: BookMark): Int {
        // Weights 1 and 2 put the weight-1 bookmark first, whatever their times.
        if (a.weight != b.weight) return a.weight.compareTo(b.weight)
        // Arguments reversed for newest first: with equal weights, times 200 and 100 put 200
        // first. A null update_time counts as 0, so it sorts after dated ones.
        return (b.update_time?.time ?: 0L).compareTo(a.update_time?.time ?: 0L)
    }
}

/**
 * A row of item_bookmark (data-bound): its check box ticks the item; outside edit mode (check box
 * hidden) a tap opens the saved page in the browser, as the home's shortcuts do.
 */
class BookmarkVH(itemView: View) : BaseHolder(itemView) {
    private var item: BookmarkItem? = null
    private var editorDone: (() -> Unit)? = null

    init {
        // The box's new state is copied into the item, then editorDone runs, so the owner can
        // react, for example by recounting the checked items.
        itemView.findViewById<CheckBox>(R.id.cb_bookmark_item).setOnClickListener { v ->
            item?.checked?.value = (v as CheckBox).isChecked
            editorDone?.invoke()
        }
        itemView.setOnClickListener { v ->
            val item = item ?: return@setOnClickListener
            // A value that was never set is not VISIBLE, so a fresh row opens the page on tap.
            if (item.checkVisibility.value != View.VISIBLE) {
                openBrowser(v.context, item.bookMark.url)
            }
        }
    }

    override fun update(data: Any?) {
        // Data that is not a BookmarkItem leaves item null, and both click listeners then do
        // nothing.
        item = data as? BookmarkItem
        binding?.setVariable(BR.item, item)
        binding?.executePendingBindings()
    }

    /** Shows the check box when hidden, hides it when shown. */
    fun switchEditMode() {
        val item = item ?: return
        // A null value counts as hidden, so the first switch makes the box VISIBLE.
        item.checkVisibility.value = if (item.checkVisibility.value == View.VISIBLE) View.GONE else View.VISIBLE
    }

    fun setEditorDone(done: () -> Unit) {
        editorDone = done
    }
}
