/*
 * Routes sniffer events between the crawl and the panels through one PublishSubject per key, with
 * a one-slot store per key for events nobody heard. subscribe and post share the object lock, so a
 * post never falls between taking the kept event and attaching the observer.
 */
package com.welnolio.browser.sniffer.presenter

import com.welnolio.browser.sniffer.model.SniffResult
import com.welnolio.browser.sniffer.model.SnifferResult
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject

/**
 * The sniffer's keyed bus. Subscribers listen under a key: the presenter class names
 * ("BrowserSnifferPresenter" gets the [LinkEvent]s of notifyListeners, "SiteLinksPresenter" the
 * [SniffResult] of a sniffed page), "SNIFFER_RET" (one [SnifferResult] per result site) and
 * "SNIFFER_ALL_DONE" (the end of a search sniff). An event posted while nobody listens under its
 * key is kept (the last one per key) and handed to the next subscriber, since the panels subscribe
 * after the sniff has posted.
 */
class EventBus private constructor() {

    companion object {
        const val KEY_SNIFFER_PRESENTER = "BrowserSnifferPresenter"
        const val KEY_SITE_LINKS = "SiteLinksPresenter"
        const val KEY_SNIFFER_RET = "SNIFFER_RET"
        const val KEY_SNIFFER_ALL_DONE = "SNIFFER_ALL_DONE"

        @JvmStatic
        val instance = EventBus()
    }

    private val subjects = HashMap<String, PublishSubject<Any>>()
    /**
     * At most one event per key; a second unheard post replaces the first, so a late subscriber
     * sees only the latest.
     */
    private val kept = HashMap<String, Any>()

    /** The page a search sniff is running for, or null. */
    @Volatile
    var sniffingTarget: String? = null
        private set

    /**
     * [consumer] gets, on [scheduler], the events posted under [key] from now on, first the one
     * kept for it if any.
     */
    @Synchronized
    fun <T> subscribe(consumer: Consumer<T>, key: String, scheduler: Scheduler): Disposable {
        val subject = subjects.getOrPut(key) { PublishSubject.create() }
        // Removing the kept event hands it to this subscriber only; a second subscriber gets live
        // events alone.
        val last = kept.remove(key)
        val events = if (last != null) subject.startWith(last) else subject
        // A consumer error, including a failed cast to T, goes to the error handler, which prints
        // it and ends that subscription.
        @Suppress("UNCHECKED_CAST")
        return events.observeOn(scheduler).subscribe({ consumer.accept(it as T) }, { it.printStackTrace() })
    }

    /**
     * Posts [event] under [key], by default the key of its type: a [LinkEvent] to
     * BrowserSnifferPresenter, a [SniffResult] to SiteLinksPresenter, a [SnifferResult] to
     * SNIFFER_RET.
     */
    @Synchronized
    fun post(event: Any, key: String = keyOf(event)) {
        val subject = subjects[key]
        // With a subscriber the event is delivered and not kept; without one it is kept rather
        // than lost.
        if (subject != null && subject.hasObservers()) {
            subject.onNext(event)
        } else {
            kept[key] = event
        }
    }

    /** Tells BrowserSnifferPresenter the sniff state: 101 started, 103 found so far, 105 closed. */
    fun notifyListeners(code: Int, data: Any? = null) {
        // Goes through post, so a state sent before BrowserSnifferPresenter subscribes is kept as
        // its latest.
        post(LinkEvent(code, data), KEY_SNIFFER_PRESENTER)
    }

    /** Ends the search sniff: its kept results are dropped, so no later panel shows them. */
    @Synchronized
    fun stopSniffing() {
        // Only kept events are dropped; live subscriptions and the presenter key's kept event
        // stay.
        kept.remove(KEY_SNIFFER_RET)
        kept.remove(KEY_SNIFFER_ALL_DONE)
        kept.remove(KEY_SITE_LINKS)
    }

    fun setSniffingTarget(target: String?) {
        sniffingTarget = target
    }

    /**
     * Other types fall back to their simple class name, so an Integer posted without a key goes
     * under "Integer".
     */
    private fun keyOf(event: Any): String = when (event) {
        is LinkEvent -> KEY_SNIFFER_PRESENTER
        is SniffResult -> KEY_SITE_LINKS
        is SnifferResult -> KEY_SNIFFER_RET
        else -> event.javaClass.simpleName
    }
}
