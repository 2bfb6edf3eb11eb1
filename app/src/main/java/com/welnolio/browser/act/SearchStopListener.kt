/*
 * A dialog listener that, on OK, puts the url into the search box and loads it in the browser view
 * in place of the current page.
 */
package com.welnolio.browser.act

import android.content.DialogInterface
import androidx.appcompat.widget.SearchView
import com.quamevan.btso.R
import com.tencent.smtt.sdk.WebView

/**
 * The "stop this page and open the link?" dialog of BrowserActivity: OK loads [url] in place of
 * the page shown.
 */
class SearchStopListener(private val url: String, private val act: BrowserActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (which != DialogInterface.BUTTON_POSITIVE) return
        // setQuery with false only shows the url and does not submit it; a missing view is
        // skipped.
        act.findViewById<SearchView>(R.id.search_view)?.setQuery(url, false)
        act.findViewById<WebView>(R.id.browser)?.let {
            // The current load is stopped first, so the new url takes the page's place.
            it.stopLoading()
            it.loadUrl(url)
        }
    }
}
