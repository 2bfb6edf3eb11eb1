/*
 * Tracks which shown links already have a download task. Panel events fill shown; a started
 * download or a database lookup fills withTask, and each change reaches observers with a snapshot
 * of withTask and listeners with a bare call, always on the main thread. withTask only grows, so a
 * link stays marked once found.
 */
package com.welnolio.browser.sniffer.provider

import android.os.Handler
import android.os.Looper
import com.common.lib.util.Utils
import com.quamevan.player.download.DownloadDBManager
import com.welnolio.browser.act.BaseActivity
import com.welnolio.browser.sniffer.model.LinkEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Download state of the links a sniffer panel shows: the urls of those that have a download task.
 * It learns the shown links from [events], and is told at once of a link handed to the download
 * manager (BaseActivity's download-link stream); post() looks them all up in the download database.
 * Observers get the whole set, listeners only that it changed; both on the main thread.
 */
class LinkDlInfoProvider {

    companion object {
        val events: PublishSubject<LinkEvent> = PublishSubject.create()
        val instance = LinkDlInfoProvider()
        /**
         * One worker thread, so lookups run in post order and never on the main thread.
         */
        private val lookup = Executors.newSingleThreadExecutor()
    }

    /**
     * Synchronized sets guard single calls; iterating them needs the explicit synchronized blocks
     * used below.
     */
    private val shown: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())
    private val withTask: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())
    private val listeners = CopyOnWriteArrayList<() -> Unit>()
    private val observers = CopyOnWriteArrayList<(Set<String>?) -> Unit>()
    private val disposables = CompositeDisposable()
    private val main = Handler(Looper.getMainLooper())

    init {
        disposables.add(events.subscribe { e ->
            e.link?.let { shown.add(it) }
            e.links?.forEach { shown.add(it.url) }
        })
        // Download events count only for urls a panel showed, and add returning false skips an
        // already marked url, so a repeat notifies no one.
        disposables.add(BaseActivity.getDlEventHandler().subscribe { info ->
            if (shown.contains(info.url) && withTask.add(info.url)) {
                main.post { changed() }
            }
        })
    }

    fun notifyListeners(event: LinkEvent) {
        events.onNext(event)
    }

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun addObserver(observer: (Set<String>?) -> Unit) {
        observers.add(observer)
    }

    /** Looks the shown links up in the download database, then tells observers and listeners. */
    fun post() {
        val urls = synchronized(shown) { shown.toList() }
        lookup.execute {
            // The lookup's results join the set; earlier entries stay.
            withTask.addAll(DownloadDBManager.findTaskList(Utils.getApp(), urls))
            main.post { changed() }
        }
    }

    fun release() {
        // The singleton stops learning shown links and started downloads for good, since init runs
        // once; the sets themselves are kept.
        disposables.dispose()
        listeners.clear()
        observers.clear()
    }

    private fun changed() {
        // Observers get a copy, so later additions on other threads do not change the set they
        // hold.
        val set = synchronized(withTask) { withTask.toSet() }
        observers.forEach { it(set) }
        listeners.forEach { it() }
    }
}
