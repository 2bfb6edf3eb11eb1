/*
 * Fragment for one site's links: its view inflates fragment_site_links, and SiteLinksPresenter,
 * bound to the fragment lifecycle, fills it from the bus.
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
import com.welnolio.browser.sniffer.presenter.SiteLinksPresenter

/**
 * The links found on one site: SiteLinksPresenter shows the SniffResult last posted on the sniffer
 * EventBus under its name.
 */
class SiteLinksFragment : BaseFragment() {

    private var presenter: SiteLinksPresenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateContentLayout(R.layout.fragment_site_links, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val p = SiteLinksPresenter()
        presenter = p
        // The presenter is made per view and tied to the lifecycle; the field keeps it only for
        // back presses.
        BasePresenter.bindPresenters(lifecycle, listOf(p), PresenterViewHolder(view))
    }

    override fun onBackPressed(act: AppCompatActivity): Boolean {
        // Before the view exists there is no presenter, and back is not consumed.
        return presenter?.onBackPress(act) ?: false
    }
}
