/*
 * Click handlers for the browser home screen: each class captures the presenter, plus the holder
 * or lifecycle owner it needs, and forwards the user's action to it or starts an activity.
 * Shortcut clicks resolve the holder's current position through shortcutAt, which reads the grid
 * adapter's list, so positions 0 to 3 are fixed entries and saved bookmarks start at 4. The dialog
 * callbacks act only on the positive button.
 */
package com.app.browser.home

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.LifecycleOwner
import com.altevia.player.db.user.bean.BookMark
import com.quamevan.btso.R
import com.quamevan.player.common.UtilBase
import com.welnolio.browser.act.BookmarkActivity
import com.welnolio.browser.act.BrowserActivity
import com.welnolio.browser.home.HomeMenuPresenter
import com.welnolio.browser.mine.MineDialogFragment
import com.welnolio.browser.view.rv.BaseListAdapter
import kotlin.jvm.internal.Ref

/*
 * The listeners of the browser home's shortcut grid, its dialogs and its bottom buttons.
 */

/** Home pages of the fixed search-engine shortcuts at positions 1 to 3: 神马, 百度, 搜狗. */
private val ENGINE_HOMES = arrayOf("https://m.sm.cn/", "https://m.baidu.com/", "https://m.sogou.com/")

/** The shortcut shown at position, as the grid holds it. */
private fun shortcutAt(presenter: HomeMenuPresenter, position: Int): BookMark? {
    // Returns null when the grid's adapter is not a BaseListAdapter.
    val adapter = presenter.shortcuts.adapter as? BaseListAdapter<*> ?: return null
    // getOrNull gives null for an index outside the list, such as -1, and the cast gives null for
    // an item that is not a BookMark.
    return adapter.currentList.getOrNull(position) as? BookMark
}

/** Opens url in the browser screen (the shortcuts here, the bookmark rows). */
internal fun openBrowser(context: Context, url: String) {
    context.startActivity(Intent(context, BrowserActivity::class.java).putExtra("URL", url))
}

/** Position 0 asks for a link to download; 1-3 open an engine; a saved shortcut opens its url. */
class ShortcutClick(private val presenter: HomeMenuPresenter,
                    private val holder: HomeMenuPresenter.ShortcutHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        // Read at click time so the position reflects later inserts and removals;
        // RecyclerView.NO_POSITION (-1) matches no branch, and the click is ignored.
        val position = holder.adapterPosition
        when {
            position == 0 -> presenter.showAddLinkDialog(v.context)
            // Position 2, for example, opens ENGINE_HOMES[1].
            position in 1..3 -> openBrowser(v.context, ENGINE_HOMES[position - 1])
            // A shortcut missing from the list, or one with a null url, does nothing.
            position > 3 -> shortcutAt(presenter, position)?.url?.let { openBrowser(v.context, it) }
        }
    }
}

/** A long click on a saved shortcut (not on the four fixed ones) offers to delete it. */
class ShortcutLongClick(private val presenter: HomeMenuPresenter,
                        private val holder: HomeMenuPresenter.ShortcutHolder,
                        private val position: Int) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        val current = holder.adapterPosition
        // Also covers -1; returning false leaves the long click unconsumed.
        if (current < 4) return false
        val bookMark = shortcutAt(presenter, current) ?: return false
        presenter.showDelDialog(v, holder, bookMark)
        // Returning true consumes the long click, so no ordinary click follows it.
        return true
    }
}

/** OK on the add-link dialog downloads the link typed into it. */
class AddLinkCallback(private val presenter: HomeMenuPresenter,
                      private val dialog: Ref.ObjectRef<Any?>) : DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface?, which: Int) {
        if (which != DialogInterface.BUTTON_POSITIVE) return
        // The dialog is read from the ref at click time; while the ref holds no Dialog, nothing
        // happens.
        val shown = dialog.element as? Dialog ?: return
        // A missing field or null text becomes an empty string.
        val url = shown.findViewById<EditText>(R.id.et_alert_edit)?.text?.toString()?.trim().orEmpty()
        // Blank input, which trims to empty, is not posted.
        if (url.isNotEmpty()) {
            presenter.postLink("", url, "")
        }
    }
}

/** OK on the delete dialog removes the shortcut. */
class DelNavCallback(private val presenter: HomeMenuPresenter,
                     private val bookMark: BookMark) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            presenter.delNav(bookMark)
        }
    }
}

/** The bookmark button: opens the bookmarks. */
class BookmarkClick(private val presenter: HomeMenuPresenter,
                    private val owner: LifecycleOwner) : View.OnClickListener {
    override fun onClick(v: View) {
        // getAct may return null, and then the click does nothing; the download and menu buttons
        // below follow the same rule.
        val act = presenter.getAct(owner) ?: return
        act.startActivity(Intent(act, BookmarkActivity::class.java))
    }
}

/** The download button: opens the download manager. */
class DownloadClick(private val presenter: HomeMenuPresenter,
                    private val owner: LifecycleOwner) : View.OnClickListener {
    override fun onClick(v: View) {
        val act = presenter.getAct(owner) ?: return
        UtilBase.startActivity(act, UtilBase.getDownloadHistoryActivityClass())
    }
}

/** The menu button: opens the mine menu. */
class MenuClick(private val presenter: HomeMenuPresenter,
                private val owner: LifecycleOwner) : View.OnClickListener {
    override fun onClick(v: View) {
        val act = presenter.getAct(owner) ?: return
        MineDialogFragment.show(act.supportFragmentManager)
    }
}
