/*
 * Panel fragment: newInstance packs the results page url and optional html into arguments, and
 * onViewCreated hands them to a LinkListPresenter bound to the fragment lifecycle.
 */
package com.welnolio.browser.sniffer.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.quamevan.btso.R
import com.welnolio.browser.base.BaseFragment
import com.welnolio.browser.base.BasePresenter
import com.welnolio.browser.base.PresenterViewHolder
import com.welnolio.browser.sniffer.presenter.LinkListPresenter

/**
 * The sniffer panel over the browser: LinkListPresenter crawls the sites of the search results
 * page given as argument URL (CONTENT: its html, when the browser already has it) and lists them.
 */
class SnifferFragment : BaseFragment() {

    companion object {
        const val URL = "URL"
        const val CONTENT = "CONTENT"

        fun newInstance(url: String, content: String? = null): SnifferFragment =
            SnifferFragment().apply {
                arguments = Bundle().apply {
                    putString(URL, url)
                    // A null content is stored too and reads back as null, which LinkListPresenter
                    // then receives.
                    putString(CONTENT, content)
                }
            }
    }

    private var presenter: LinkListPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateContentLayout(R.layout.fragment_sniffer, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment was made without arguments; a missing URL
        // becomes an empty string.
        val p = LinkListPresenter(requireArguments().getString(URL) ?: "", arguments?.getString(CONTENT))
        presenter = p
        BasePresenter.bindPresenters(lifecycle, listOf(p), PresenterViewHolder(view))
    }

    override fun onBackPressed(act: AppCompatActivity): Boolean {
        // Back goes to the presenter; without one it is not consumed.
        return presenter?.onBackPress(act) ?: false
    }
}
