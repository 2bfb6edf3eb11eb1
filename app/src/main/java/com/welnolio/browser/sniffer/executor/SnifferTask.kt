/*
 * Runs one crawl off the main thread. execute() claims the container by setting its tag and starts
 * crawl() on the io scheduler; crawl() reads the results page, keeps one link per foreign host and
 * sniffs each site in turn. Results leave only through EventBus, and the container tag is the only
 * state shared with the UI. SnifferTagBuilder numbers tags with a process-wide counter, so a new
 * task on the same container, even for the same url, makes every older task stop posting.
 */
package com.welnolio.browser.sniffer.executor

import android.widget.FrameLayout
import com.welnolio.browser.link.model.SnifferLink
import com.welnolio.browser.sniffer.core.ParserConfig
import com.welnolio.browser.sniffer.core.analytics.Analytics
import com.welnolio.browser.sniffer.model.SnifferResult
import com.welnolio.browser.sniffer.presenter.EventBus
import com.welnolio.browser.util.AppLogger
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.lang.ref.WeakReference
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

/**
 * A headless crawl of a search results page: each result site it lists is fetched (and, when its
 * page holds no download link, the page's follow-up pages) and every site with links is posted as
 * a SnifferResult under "SNIFFER_RET"; "SNIFFER_ALL_DONE" ends it. The page content is taken as
 * given, else fetched. The task marks the container with its tag; it stops posting once cancelled
 * or once another task has taken the container.
 *
 * state: 0 new, 1 reading the results page, 2 crawling the sites, 4 done, 5 cancelled. It tells
 * BrowserSnifferPresenter 102 when the results page can't be read, else 104 with the sites found.
 */
class SnifferTask(
    private val tag: String,
    container: FrameLayout,
    private val url: String,
    private val content: String?
) {
    @Volatile
    var state = 0
        private set
    /**
     * Held weakly so a running crawl does not keep the view alive; once the view is collected,
     * alive() turns false.
     */
    private val containerRef = WeakReference(container)
    private var disposable: Disposable? = null

    fun execute() {
        containerRef.get()?.tag = tag
        state = 1
        disposable = Completable.fromAction { crawl() }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { AppLogger.e(it) })
    }

    fun cancel() {
        state = 5
        disposable?.dispose()
    }

    /**
     * False once cancelled, or once the container carries another tag because a later task ran
     * execute() on it or the container is gone.
     */
    private fun alive() = state != 5 && containerRef.get()?.tag == tag

    private fun crawl() {
        val page = try {
            // Given content is parsed with url as base so the abs: lookups in resultSites resolve;
            // null or empty content means the page is fetched instead.
            if (content.isNullOrEmpty()) fetch(url) else Jsoup.parse(content, url)
        } catch (e: Exception) {
            AppLogger.log("results page failed", url, e)
            null
        }
        // An unreadable results page still ends the search, with presenter code 102 and an
        // ALL_DONE count of 0.
        if (page == null) {
            state = 4
            EventBus.instance.notifyListeners(102)
            EventBus.instance.post(0, EventBus.KEY_SNIFFER_ALL_DONE)
            return
        }
        state = 2
        var found = 0
        for ((siteUrl, name) in resultSites(page)) {
            if (!alive()) return
            val result = try {
                sniff(siteUrl, name)
            } catch (e: Exception) {
                AppLogger.log("site failed", siteUrl, e)
                null
            }
            // A site is counted and posted only if it had links and the task is still alive after
            // its fetch.
            if (result != null && alive()) {
                found++
                EventBus.instance.post(result)
            }
        }
        // A task cancelled or replaced during the last site posts neither end event.
        if (!alive()) return
        state = 4
        EventBus.instance.post(found, EventBus.KEY_SNIFFER_ALL_DONE)
        EventBus.instance.notifyListeners(104, found)
    }

    /**
     * The sites a results page lists: its links to other hosts, one per host, in page order, with
     * the link text as name.
     */
    private fun resultSites(page: Document): List<Pair<String, String>> {
        // Links to the results page's own host are skipped, and hosts.add returning false drops
        // repeats: a.com/x, a.com/y, b.com/z yields a.com/x and b.com/z.
        val ownHost = host(url)
        val hosts = HashSet<String>()
        return page.select("a[href]").mapNotNull { a ->
            val href = a.attr("abs:href")
            val host = host(href)
            if (host == null || host == ownHost || !hosts.add(host)) null else Pair(href, a.text())
        }
    }

    private fun sniff(siteUrl: String, name: String): SnifferResult? {
        val doc = fetch(siteUrl)
        val links: MutableList<SnifferLink> = Analytics.extractLinks(doc)
        if (links.isEmpty()) {
            // Only a site page with no links gets one next page fetched; a failure there drops the
            // site through crawl's catch.
            Analytics.pageUrls(siteUrl, doc, 1).forEach { links += Analytics.extractLinks(fetch(it)) }
        }
        if (links.isEmpty()) return null
        // The first link whose rel contains icon, in any case, gives the address; none or an empty
        // href leaves the icon null.
        val icon = doc.select("link[rel~=(?i)icon]").attr("abs:href").ifEmpty { null }
        return SnifferResult(siteUrl, doc.title().ifEmpty { name }, icon, links)
    }

    /**
     * Throws on connection errors, HTTP errors and after the 10 000 ms timeout; every caller runs
     * inside crawl's try blocks.
     */
    private fun fetch(pageUrl: String): Document =
        Jsoup.connect(pageUrl).headers(mapOf(ParserConfig.requestPair())).timeout(10_000).get()

    private fun host(link: String): String? = try {
        URL(link).takeIf { it.protocol == "http" || it.protocol == "https" }?.host
    } catch (e: Exception) {
        null
    }
}

/**
 * Builds the task that sniffs a url in the given container.
 */
object SnifferTaskFactory {
    fun build(tag: String, container: FrameLayout, url: String, content: String?): SnifferTask =
        SnifferTask(tag, container, url, content)
}

/**
 * A tag unique to each sniff of a url, which its task puts on the container.
 */
class SnifferTagBuilder {
    companion object {
        private val seq = AtomicInteger()
    }

    /**
     * Counting from 1, two sniffs of one url get sniffer_1:url and sniffer_2:url, distinct tags
     * for alive().
     */
    fun prepareTag(url: String): String = "sniffer_${seq.incrementAndGet()}:$url"
}
