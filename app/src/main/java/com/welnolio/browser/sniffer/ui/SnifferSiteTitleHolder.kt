/*
 * Fills a site title row from a SnifferResultBinding: title, link count, URL and site icon, with
 * the done count and download speed shown as zero. Clicks on the row go to a SiteClickListener and
 * clicks on the favorite text go to a FavoriteClickListener, each given the result. Every bind
 * also queues a FavoriteTask on one executor shared by all holders. onFavoriteDone sets the
 * favorite label through LiveData.postValue, which can be called off the main thread.
 */
package com.welnolio.browser.sniffer.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quamevan.btso.R
import com.bumptech.glide.Glide
import com.common.lib.util.Utils
import com.quamevan.player.common.ResourceHelper
import com.welnolio.browser.sniffer.model.SnifferResultBinding
import com.welnolio.browser.view.rv.BaseHolder
import java.util.concurrent.Executors

class SnifferSiteTitleHolder(itemView: View) : BaseHolder(itemView) {


    /**
     * The title id comes from a different module's R class than the other views.
     */
    private val titleView = itemView.findViewById<TextView>(com.altevia.player.db.R.id.tv_title)!!
    private val num = itemView.findViewById<TextView>(R.id.tv_num)!!
    private val ico = itemView.findViewById<ImageView>(R.id.site_ico)!!
    private val url = itemView.findViewById<TextView>(R.id.site_url)!!
    private val dlUp = itemView.findViewById<TextView>(R.id.tv_dl_up)!!
    private val dlDown = itemView.findViewById<TextView>(R.id.tv_dl_down)!!
    private val favorite = itemView.findViewById<TextView>(R.id.tv_favorite)!!


    companion object {
        /**
         * Shared by every holder; its single thread runs the favorite tasks one at a time, in the
         * order the binds queued them.
         */
        val favoriteExecutor = Executors.newSingleThreadScheduledExecutor()
    }



    override fun update(data: Any?) {
        // Cleared first, so a recycled holder given data that isn't a SnifferResultBinding does
        // not keep the old row's title.
        titleView.text = ""

        (data as? SnifferResultBinding)?.apply {
            val e = ret
            titleView.text = e.title ?: "未知名称"
            // A null links list is shown as a count of 0.
            num.text = Utils.getApp().getString(R.string.dl_links, e.links?.size ?: 0)

            binding?.setVariable(1, this)

            dlUp.text = Utils.getApp().getString(R.string.dl_link_done, 0)

            dlDown.text = Utils.getApp().getString(R.string.dl_link_speed, ResourceHelper.formatLongSpeed(0L))


            url.text = e.url
            // When there is an icon, Glide loads it with ic_earth as placeholder and error image;
            // when there is none, the view is hidden.
            e.icon?.let {
                ico.visibility = View.VISIBLE
                Glide.with(ico).load(it)
                    .error(R.drawable.ic_earth)
                    .placeholder(R.drawable.ic_earth)
                    .into(ico) ?: run {
                        ico.visibility = View.GONE
                    }
            } ?: let {
                ico.visibility = View.GONE
            }


            // The listeners are replaced on every bind, so a recycled holder acts on the result it
            // now shows.
            itemView.setOnClickListener(SiteClickListener(e))
            this@SnifferSiteTitleHolder.favorite.setOnClickListener(FavoriteClickListener(this@SnifferSiteTitleHolder, this, e))


            favoriteExecutor.execute(FavoriteTask(e, this, this@SnifferSiteTitleHolder))


        }
    }


    fun onFavoriteDone(retBinding: SnifferResultBinding, ret: Int, favAction: Boolean) {
        // true sets the label to favorite_site_link and false sets it to favorite_site_link_o.
        if (favAction) {
            retBinding.favorite.postValue(ResourceHelper.getString(R.string.favorite_site_link))
        } else {
            retBinding.favorite.postValue(ResourceHelper.getString(R.string.favorite_site_link_o))
        }
    }



}
