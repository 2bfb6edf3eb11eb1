/*
 * Sets up the bookmark screen: act_bookmark is inflated through data binding, and its binding
 * drives one BookmarkPresenter that is tied to this activity's lifecycle.
 */
package com.welnolio.browser.act

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import com.quamevan.btso.R
import com.quamevan.btso.databinding.BookmarkBinding
import com.welnolio.browser.base.BasePresenter
import com.welnolio.browser.base.PresenterViewHolder
import com.welnolio.browser.bookmark.BookmarkPresenter

/**
 * The bookmark screen: act_bookmark, served by BookmarkPresenter.
 */
class BookmarkActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: BookmarkBinding = DataBindingUtil.setContentView(this, R.layout.act_bookmark)
        // The holder wraps the same root the binding inflated, so the presenter's view lookups and
        // the bound layout share one view tree.
        BasePresenter.bindPresenters(lifecycle, listOf(BookmarkPresenter(binding)), PresenterViewHolder(binding.root))
    }
}
