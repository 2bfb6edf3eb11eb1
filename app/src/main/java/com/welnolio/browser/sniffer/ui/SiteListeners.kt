/*
 * Site row listeners: a tap opens the site's links in a new fragment, the favourite button saves a
 * bookmark, and FavoriteTask reads whether one exists. Bookmark work runs on
 * SnifferSiteTitleHolder.favoriteExecutor, and both paths report through holder.onFavoriteDone
 * with the count from savedCount.
 */
package com.welnolio.browser.sniffer.ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.altevia.player.db.user.BookMarkDao
import com.altevia.player.db.user.BookMarkService
import com.altevia.player.db.user.UserManager
import com.welnolio.browser.sniffer.model.SniffResult
import com.welnolio.browser.sniffer.model.SnifferResult
import com.welnolio.browser.sniffer.model.SnifferResultBinding
import com.welnolio.browser.sniffer.presenter.EventBus

/*
 * The site row's listeners (SnifferSiteTitleHolder).
 */

/**
 * A tap on a site shows its links: the SniffResult goes to SiteLinksPresenter through the sniffer
 * EventBus, and a SiteLinksFragment opens over the sniffer panel, in the panel's container.
 */
class SiteClickListener(private val result: SnifferResult) : View.OnClickListener {
    override fun onClick(v: View) {
        // The panel is the fragment that owns the tapped view; the new fragment goes into that
        // panel's container with a back stack entry.
        val panel = FragmentManager.findFragment<Fragment>(v)
        // Posted before the fragment exists, so the bus keeps it until SiteLinksPresenter
        // subscribes; null links become an empty list.
        EventBus.instance.post(SniffResult(result.url, 0, result.title, result.links ?: emptyList()))
        SiteLinksFragment().addWithBackStack(panel.parentFragmentManager, panel.id)
    }
}

/**
 * The site row's favourite button saves the site as a bookmark in the user database (once), then
 * the row shows it saved.
 */
class FavoriteClickListener(
    private val holder: SnifferSiteTitleHolder,
    private val binding: SnifferResultBinding,
    private val result: SnifferResult
) : View.OnClickListener {
    override fun onClick(v: View) {
        SnifferSiteTitleHolder.favoriteExecutor.execute {
            BookMarkService.getInstance().save(result.title ?: result.url, result.url, result.icon)
            // Counted after the save, so the row receives the real number of bookmarks with this
            // url, with saved true.
            holder.onFavoriteDone(binding, savedCount(result), true)
        }
    }
}

/**
 * Looks up whether the site is a bookmark already; the row's favourite button shows the answer.
 */
class FavoriteTask(
    private val result: SnifferResult,
    private val binding: SnifferResultBinding,
    private val holder: SnifferSiteTitleHolder
) : Runnable {
    override fun run() {
        val count = savedCount(result)
        // Any matching bookmark counts as saved.
        holder.onFavoriteDone(binding, count, count > 0)
    }
}

/**
 * Counts bookmarks whose url equals the site url exactly; a url differing only by a trailing slash
 * is not matched.
 */
private fun savedCount(result: SnifferResult): Int =
    UserManager.getInstance().bookMarkSession.bookMarkDao.queryBuilder()
        .where(BookMarkDao.Properties.Url.eq(result.url)).count().toInt()
