/*
 * Shows a keyword suggestion list for the browser. Each event that is not type 1 pushes its data
 * into a subject, and after a 200 ms delay the main thread fills the adapter with that keyword
 * followed by suffixed variants. onCreate looks up the views and builds the list; until then the
 * adapter is null and updates are dropped. Event type 1 instead highlights one of the first two
 * rows with a guide. Choosing a row forwards it to BrowserPresenter's bus.
 */
package com.welnolio.browser.browser

import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.quamevan.btso.R
import com.quamevan.player.common.ColorUtil
import com.quamevan.player.common.TextUtil
import com.quamevan.player.common.ViewUtils
import com.welnolio.browser.base.PresenterEvent
import com.welnolio.browser.browser.keyword.KeywordsAdapter
import com.welnolio.browser.browser.keyword.OnKeywordListener
import com.welnolio.browser.sniffer.core.analytics.Analytics
import com.welnolio.browser.view.rv.XItemDecoration
import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.util.Random
import java.util.concurrent.TimeUnit

class KeywordsPresenter : BrowserBasePresenter(), OnKeywordListener {

    private var keywordsView: RecyclerView? = null
    private var associationWrapper: ViewGroup? = null
    private var collapseBtn: Button? = null
    private var adapter: KeywordsAdapter? = null
    private val subject = PublishSubject.create<String>()

    /**
     * The subscription starts when the presenter is constructed and lasts until onDestroy disposes
     * it. The delay shifts each keyword by 200 ms without dropping any, and LATEST backpressure
     * keeps only the newest value when the main thread falls behind. An error is printed and ends
     * the stream.
     */
    private val disposable = subject.delay(200, TimeUnit.MILLISECONDS)
        .toFlowable(BackpressureStrategy.LATEST)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ keyword ->
            val keywords = listOf(keyword)
            // For "abc" with suffixes [s1, s2], the submitted list is ["abc", "abc s1", "abc s2"]:
            // the first item is plain and the rest are two-coloured.
            adapter?.submitList(keywords + createAssociatedKeywords(keywords))
        }, {
            it.printStackTrace()
        }, {
        })

    /**
     * If the RecyclerView was not found or has no context, nothing is set up and the adapter stays
     * null.
     */
    private fun buildList() {
        keywordsView?.context?.also { context ->
            keywordsView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = KeywordsAdapter(this)
            keywordsView?.adapter = adapter
            keywordsView?.addItemDecoration(XItemDecoration(context, 1, 1, 5, 0, 0, 0, 0, 0, 0))
        }
    }

    /**
     * Suffixes are fetched again for each keyword. Each item is the keyword in the primary text
     * colour, then a space and the suffix in the accent colour. An empty input gives an empty
     * list.
     */
    private fun createAssociatedKeywords(keywords: List<String>): List<CharSequence> {
        val list = mutableListOf<CharSequence>()
        keywords.forEachIndexed { _, text ->
            val suffixes = Analytics.KeywordSuffixes.suffixes()
            suffixes.forEachIndexed { _, suffixed ->
                TextUtil.getMultiColorText(
                    arrayOf(text, " $suffixed"),
                    intArrayOf(ColorUtil.getColor(R.color.colorPageTextPrimary), ColorUtil.getColor(R.color.colorAccent))
                ).also {
                    list.add(it)
                }
            }
        }
        return list
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        keywordsView = findViewById(owner, R.id.rv_keywords)
        associationWrapper = findViewById(owner, R.id.cl_associations_wrapper)
        collapseBtn = findViewById(owner, R.id.btn_collapse)
        buildList()
    }

    override fun onEvent(presenterEvent: PresenterEvent) {
        when (presenterEvent.type) {
            1 -> {
                keywordsView?.let { views ->
                    if (views.childCount > 0) {
                        // Show the usage guide on one of the first two keyword rows
                        (if (Random().nextFloat() > 0.5) {
                            0
                        } else {
                            1
                        }).also { index ->
                            views.getChildAt(index.coerceAtMost(views.childCount - 1)).let { view ->
                                ViewUtils.getActivityFromContext(view.context)?.also { activity ->
                                    var controller: Controller? = null
                                    val guide = HighlightOptions.Builder()
                                        .setOnClickListener {
                                            controller?.remove()
                                        }
                                        .setRelativeGuide(
                                            RelativeGuide(
                                                R.layout.view_guide_simple,
                                                Gravity.TOP,
                                                10
                                            )
                                        )
                                        .build()
                                    controller = NewbieGuide.with(activity)
                                        .setLabel("KeywordGuide")
                                        .addGuidePage(GuidePage.newInstance().addHighLightWithOptions(view, guide))
                                        .show()
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // Null data becomes an empty string, which still yields a one-item list plus its
                // suffixed rows.
                subject.onNext(presenterEvent.data?.toString() ?: "")
            }
        }
    }

    /**
     * Only the subscription is released; the view references are kept.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        disposable.dispose()
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    /**
     * The event type is 1 when sniffing and 0 otherwise. If the bus lookup returns null, nothing
     * is sent.
     */
    override fun onSelected(keyWord: String, sniff: Boolean) {
        bus(BrowserPresenter::class.java.simpleName)?.onNext(
            PresenterEvent(if (sniff)
                1
            else
                0, keyWord)
        )
    }
}
