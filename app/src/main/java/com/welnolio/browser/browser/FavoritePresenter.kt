/*
 * Wires the favourite button to save the browser's current page as a bookmark. The database write
 * runs off the main thread through singleRun, and the toast after it runs on the main thread. The
 * save's Boolean result picks between the "saved" and "exists" messages.
 */
package com.welnolio.browser.browser

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.altevia.player.db.user.BookMarkService
import com.quamevan.btso.R
import com.quamevan.player.common.ToastUtils
import java.util.concurrent.Callable

/**
 * The favourite button: saves the page shown as a bookmark in the user database (once per
 * address), which the bookmark screen lists.
 */
class FavoritePresenter : BrowserBasePresenter() {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        findViewById<View>(owner, R.id.ib_favorite)?.setOnClickListener {
            // No page loaded means no url, and the tap does nothing.
            val url = browser?.url ?: return@setOnClickListener
            // A blank or missing page title falls back to the url.
            val title = browser?.title?.takeIf { it.isNotBlank() } ?: url
            // Only a result of true counts as newly saved; false or null shows the "exists"
            // message.
            singleRun(Callable { BookMarkService.getInstance().save(title, url, null) }, SingleDone { added ->
                ToastUtils.show(if (added == true) R.string.favorite_saved else R.string.favorite_exists)
            })
        }
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }
}
