/*
 * Shows suggested keywords as rows in a ListAdapter and turns taps into OnKeywordListener calls,
 * with the sniff flag telling which part of the row was tapped.
 */
package com.welnolio.browser.browser.keyword

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.quamevan.btso.R

/**
 * The keyword suggestions under the search box: a tap on a row searches it, its sniff button
 * searches and sniffs it.
 */
class KeywordsAdapter(private val listener: OnKeywordListener) :
        ListAdapter<CharSequence, KeywordsAdapter.KeywordHolder>(DIFF) {

    companion object {
        /**
         * Both checks compare plain text, so two CharSequences with the same characters but
         * different styling count as the same, unchanged item and the row is not rebound.
         */
        private val DIFF = object : DiffUtil.ItemCallback<CharSequence>() {
            override fun areItemsTheSame(oldItem: CharSequence, newItem: CharSequence) =
                    oldItem.toString() == newItem.toString()

            override fun areContentsTheSame(oldItem: CharSequence, newItem: CharSequence) =
                    oldItem.toString() == newItem.toString()
        }
    }

    class KeywordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.tv_keyword)
        val sniff: View = itemView.findViewById(R.id.ib_keyword_sniff)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeywordHolder =
            KeywordHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_keyword, parent, false))

    override fun onBindViewHolder(holder: KeywordHolder, position: Int) {
        val keyword = getItem(position)
        // The row shows the CharSequence as given, keeping any styling, while the listener always
        // receives its plain String.
        holder.text.text = keyword
        // Listeners are set on every bind because a recycled holder shows a different keyword each
        // time.
        holder.itemView.setOnClickListener { listener.onSelected(keyword.toString(), false) }
        holder.sniff.setOnClickListener { listener.onSelected(keyword.toString(), true) }
    }
}
