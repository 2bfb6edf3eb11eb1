/*
 * Shows sniffer results and their links in a RecyclerView, keeping the rows in a LinkListProvider
 * built with the footer flag. Each add overload wraps its input in a ViewModel binding fetched
 * from the caller's ViewModelProvider under a fresh key and sets its live counters to zero. It
 * appends the bindings under dataLock and, when the provider returns a pair, sends a change task
 * to the handler's thread. A row's type comes from the item's class, and onCreateViewHolder turns
 * that type into a footer, site title or link holder. Reads (getItemCount, get, all) go straight
 * to the provider without taking dataLock.
 */
package com.welnolio.browser.sniffer.ui

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.quamevan.btso.R
import com.welnolio.browser.sniffer.model.FooterState
import com.welnolio.browser.link.model.SnifferLink
import com.welnolio.browser.sniffer.model.SnifferLinkBinding
import com.welnolio.browser.sniffer.model.SnifferResult
import com.welnolio.browser.sniffer.model.SnifferResultBinding
import com.welnolio.browser.sniffer.provider.LinkListProvider
import com.welnolio.browser.util.AppLogger
import com.welnolio.browser.view.rv.BaseHolder
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock

open class SnifferListAdapter(hasFooter: Boolean = true, val owner: LifecycleOwner) :
        RecyclerView.Adapter<BaseHolder>() {

    private val linkListProvider = LinkListProvider(hasFooter)
    /**
     * Handler() is bound to the looper of the thread that builds the adapter, so change
     * notifications run there even when add() is called from another thread. On that thread they
     * run at once, with the change, so no layout pass sees the new count before the notification.
     */
    private val handler = Handler()
    /**
     * Serializes both add overloads, so one call's id generation, binding setup and provider
     * append finish before another call starts; reads never take it.
     */
    private val dataLock = ReentrantLock()
    /**
     * Gives the binding keys "id_1", "id_2" and so on, so each provider.get uses a key not used
     * before by this adapter and makes a new binding instead of returning an earlier one.
     */
    private val idGen = AtomicInteger(0)

    /**
     * Runs the task inline when already on the handler's thread, otherwise queues it on that
     * thread's looper.
     */
    private fun notifyOnHandler(task: Runnable) {
        if (Looper.myLooper() == handler.looper) task.run() else handler.post(task)
    }


    /**
     * 添加结果
     */
    fun add(result: SnifferResult, provider: ViewModelProvider): Pair<Int, Int>? {
        try {
            dataLock.lock()

            // For example, the first add of either kind uses key "id_1" and the next one uses
            // "id_2", because both overloads share idGen.
            val b = provider.get("id_${idGen.incrementAndGet()}", SnifferResultBinding::class.java)
            b.ret = result
            b.up.value = 0
            b.speed.value = 0
            val ret = linkListProvider.addResult(b)
            // A null pair from the provider means no change task is sent, and the caller gets
            // null.
            if (null != ret) {
                notifyOnHandler(ResultAddedTask(this, ret))
            }
            return ret
        } catch (e: Exception) {
            AppLogger.logger.log(e)
        } finally {
            dataLock.unlock()
        }

        return null
    }


    /**
     * 添加link
     */
    fun add(site: String, links: List<SnifferLink>, provider: ViewModelProvider, dlState: Set<String>
        ): Pair<Int, Int>? {
        AppLogger.logger.log("Add links", links.size)

        try {
            dataLock.lock()

            val bindings = links.mapIndexed { i, b ->
                val binding = provider.get("id_${idGen.incrementAndGet()}", SnifferLinkBinding::class.java)
                binding.link = b
                binding.count.value = 0
                binding.up.value = 0
                binding.speed.value = 0.0
                // dlState is 1 when the link's url is in the given set, else 0; here speed starts
                // as 0.0, while a result binding's speed starts as the integer 0.
                binding.dlState.value = if (dlState.contains(b.url)) 1 else 0
                binding.site = site
                binding
            }.toList()

            val ret = linkListProvider.addLinks(bindings)
            if (null != ret) {
                // LinksAddedTask receives the original links list along with the pair the provider
                // returned.
                notifyOnHandler(LinksAddedTask(this, links, ret))
            }
            return ret
        } catch (e: Exception) {
            AppLogger.logger.log(e)
        } finally {
            dataLock.unlock()
        }

        return null

    }


    fun noMore() {
        // Always posted, even when called on the handler's thread, unlike the add notifications,
        // which run inline there.
        handler.post(NoMoreTask(this))
    }


    override fun getItemViewType(position: Int): Int {
        // These codes must match onCreateViewHolder: 0 for FooterState, 1 for SnifferResultBinding
        // (site title), and 2 for any other item (link row).
        val obj = linkListProvider.getItem(position)
        return when(obj) {
            is FooterState -> 0
            is SnifferResultBinding -> 1
            else -> 2
        }
    }


    /**
     * Subclasses that override this must call super so the holder still gets its item through
     * update.
     */
    @CallSuper
    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        holder.update(linkListProvider.getItem(position))
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        return when(viewType) {
            0 -> BaseHolder.createHolder(parent, R.layout.item_sniffer_footer, SnifferFooterHolder::class.java)
            1 -> BaseHolder.createDataBindingHolder(parent, R.layout.item_sniffer_site_title, SnifferSiteTitleHolder::class.java, owner)
            else -> BaseHolder.createDataBindingHolder(parent, R.layout.item_sniffer_link, SnifferLinkHolder::class.java, owner)
        }
    }


    override fun getItemCount(): Int {
        return linkListProvider.count()
    }

    fun get(pos: Int): Any? {
        return linkListProvider.getItem(pos)
    }


    fun all(): List<Any> {
        return linkListProvider.items()
    }


}
