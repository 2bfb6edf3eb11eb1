/*
 * Shows the sniffer list footer: update reads a FooterState and switches the tip text and the
 * spinner between the sniffing state and the no-more state.
 */
package com.welnolio.browser.sniffer.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.welnolio.browser.sniffer.model.FooterState
import com.quamevan.btso.R
import com.welnolio.browser.view.rv.BaseHolder

class SnifferFooterHolder(itemView: View) : BaseHolder(itemView) {
    var tipView: TextView = itemView.findViewById(R.id.tv_tip)
    var pb: ProgressBar = itemView.findViewById(R.id.pb_sniffer_loading)
    override fun update(data: Any?) {
        // Null data, or any object that is not a FooterState, leaves the views as they were, and a
        // state other than 0 or 1 also changes nothing.
        data?.let {
            (it as? FooterState)?.let {
                // 0: still sniffing, 1: nothing more to load
                when (it.state()) {
                    0 -> {
                        tipView.text = itemView.context.getString(R.string.sniffing)
                        pb.visibility = View.VISIBLE
                    }
                    1 -> {
                        tipView.text = itemView.context.getString(R.string.no_more)
                        pb.visibility = View.GONE
                    }
                }
            }
        }
    }
}
