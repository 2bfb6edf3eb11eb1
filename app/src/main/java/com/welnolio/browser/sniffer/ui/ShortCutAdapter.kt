/*
 * Lists keyword strings, compared by the given DiffUtil callback, as clickable rows; each tap
 * sends code 107 with the keyword to BrowserSnifferPresenter through the EventBus.
 */
package com.welnolio.browser.sniffer.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.quamevan.btso.R
import com.welnolio.browser.sniffer.presenter.EventBus
import com.welnolio.browser.view.rv.BaseHolder

/**
 * The keywords offered by the sniffer panel's empty view; a tap sniffs that keyword instead
 * (BrowserSnifferPresenter's 107).
 */
class ShortCutAdapter(diff: DiffUtil.ItemCallback<String>) : ListAdapter<String, BaseHolder>(diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder =
        BaseHolder.createHolder(parent, R.layout.item_sniffer_shortcut, ShortCutHolder::class.java)

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        holder.update(getItem(position))
    }

    class ShortCutHolder(itemView: View) : BaseHolder(itemView) {
        override fun update(data: Any?) {
            // Non-String data leaves the row as it was; the row's root view must be a TextView.
            val keyword = data as? String ?: return
            (itemView as TextView).text = keyword
            // Set on each bind, so a recycled row sends its current keyword; the event is kept if
            // the presenter has not subscribed yet.
            itemView.setOnClickListener {
                EventBus.instance.notifyListeners(107, keyword)
            }
        }
    }
}
