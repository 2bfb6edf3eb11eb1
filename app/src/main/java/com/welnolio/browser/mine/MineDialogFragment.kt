/*
 * Shows the mine menu as a dialog and ties one MinePresenter to the fragment's lifecycle after the
 * layout is inflated.
 */
package com.welnolio.browser.mine

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.quamevan.btso.R
import com.welnolio.browser.base.BasePresenter
import com.welnolio.browser.base.PresenterViewHolder

/**
 * The mine menu: a dialog whose rows MinePresenter serves.
 */
class MineDialogFragment : DialogFragment() {

    /**
     * The presenter is created with the fragment, so one instance serves it for as long as the
     * fragment lives.
     */
    val presenter = MinePresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bound once the rows exist: the presenter's onCreate looks them up
        BasePresenter.bindPresenters(lifecycle, listOf(presenter), PresenterViewHolder(view))
    }

    companion object {
        fun show(fragmentManager: FragmentManager) {
            // Each call adds a new dialog under the tag mine; an open one is not reused.
            MineDialogFragment().show(fragmentManager, "mine")
        }
    }
}
