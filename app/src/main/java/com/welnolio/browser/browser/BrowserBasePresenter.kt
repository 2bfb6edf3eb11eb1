/*
 * Base presenter for a browser screen: it binds the search bar, engine picker, web view and
 * suggestion panels in onCreate, then shows or hides them as the user searches or loads a page.
 * Every view field starts null and is used through safe calls, so the view methods do nothing
 * until onCreate has run. Recommendations and history updates go out as events on buses keyed by
 * presenter class names. Searched keywords flow into one stream shared by all instances, and
 * history is saved on a background thread.
 */
package com.welnolio.browser.browser

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import androidx.annotation.CallSuper
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.LifecycleOwner
import com.quamevan.btso.R
import com.quamevan.player.common.SharedPreferencesUtil
import com.tencent.smtt.sdk.WebView
import com.welnolio.browser.base.BasePresenter
import com.welnolio.browser.base.PresenterEvent
import com.welnolio.browser.widget.DialogHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Executors

abstract class BrowserBasePresenter : BasePresenter() {
    internal var searchView: SearchView? = null
    internal var engineSpinner: AppCompatSpinner? = null
    internal var refreshBtn: ImageButton? = null
    private var collapseBtn: Button? = null
    private var associationWrapper: ViewGroup? = null
    internal var browser: WebView? = null
    internal var billboardConatiner: ViewGroup? = null
    internal var searchHisConatiner: ViewGroup? = null
    internal var searchInputCancelBtn: Button? = null
    /**
     * A single thread runs the history saves one at a time, in the order they are submitted, off
     * the caller's thread.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()

    companion object {
        val rpSubject: PublishSubject<String> = PublishSubject.create()
        // Built once for the class and shared by every presenter. BUFFER keeps every keyword under
        // backpressure; the mapping runs on the thread that calls onNext, and only the consumer is
        // moved to the io scheduler.
        val di = rpSubject.toFlowable(BackpressureStrategy.BUFFER)
            .map(SearchQueryMapper())
            .share()
            .observeOn(Schedulers.io())
            .subscribe(SearchResultConsumer())
    }

    fun loadJs(js: String) {
        browser?.loadUrl(js)
    }

    internal fun reportSearch(keyword: String) {
        // The companion's subscription is set up when the class initializes, so it is already
        // listening when this is called.
        rpSubject.onNext(keyword)
    }

    fun saveSearchHis(query: String) {
        // The save runs in the background while event 0 goes to the history presenter at once, so
        // its list can update before the write finishes.
        executor.execute(SaveHistoryTask(query))
        bus(SearchHistoryPresenter::class.java.simpleName)?.onNext(
            PresenterEvent(
                0, query
            )
        )
    }

    fun loadUrl(url: String) {
        browser?.loadUrl(url)
        hideWordRec()
    }

    fun showWordRec() {
        searchInputCancelBtn?.visibility = View.VISIBLE
        showBillboard()
        showSearchHis()
    }

    fun hideWordRec() {
        searchInputCancelBtn?.visibility = View.INVISIBLE
        hideBillboard()
        hideSearchHis()
    }

    fun showBillboard() {
        billboardConatiner?.visibility = View.VISIBLE
    }

    fun showSearchHis() {
        searchHisConatiner?.visibility = View.VISIBLE
    }

    fun hideBillboard() {
        billboardConatiner?.visibility = View.INVISIBLE
    }

    fun hideSearchHis() {
        // GONE removes the history panel from layout, while the billboard, which is made
        // INVISIBLE, keeps its space.
        searchHisConatiner?.visibility = View.GONE
    }

    fun hideKeyWord() {
        associationWrapper?.visibility = View.INVISIBLE
        collapseBtn?.visibility = View.INVISIBLE
        searchView?.clearFocus()
        // Focus moves to the refresh button once the search view has released it.
        refreshBtn?.requestFocus()
    }

    fun showKeyWord() {
        associationWrapper?.visibility = View.VISIBLE
        collapseBtn?.visibility = View.VISIBLE
    }

    /** Shows the query's recommended words (the query and its resource words), with the guide on one of them. */
    fun showRecKeywords(query: String) {
        showKeyWord()
        // Event 0 carries the query. Event 1 is posted 500 ms later on the main looper, so it
        // follows event 0. If the bus is absent, either event is skipped.
        bus(KeywordsPresenter::class.java.simpleName)?.onNext(PresenterEvent(0, query))
        Handler(Looper.getMainLooper()).postDelayed({
            bus(KeywordsPresenter::class.java.simpleName)?.onNext(PresenterEvent(1))
        }, 500)
    }

    fun showQueryTipDialog(context: Context, listener: DialogInterface.OnClickListener) {
        // The tip is shown only when audited() is true and QUERY_TIP is still true, which is the
        // default when unset. Otherwise the listener gets BUTTON_NEGATIVE with a null dialog, so
        // it must accept null.
        if (audited() && SharedPreferencesUtil.instance("QUERY")
                .getData(context, "QUERY_TIP", true) as Boolean
        ) {
            val view = LayoutInflater.from(context).inflate(R.layout.piece_not_tip_any_more, null, false)
            val box = view.findViewById<CheckBox>(R.id.cb_not_tip_any_more)
            DialogHelper.showDialog(context, context.getString(R.string.query_tip_with_rec),
                context.getString(R.string.query_tip), QueryTipClickListener(
                    box, context, listener
                ), context.getString(R.string.go_on_without_rec),
                context.getString(R.string.use_rec_key), contentView = view)
        } else {
            listener.onClick(null, DialogInterface.BUTTON_NEGATIVE)
        }
    }

    fun buildUrl() {
    }

    @CallSuper
    override fun onCreate(owner: LifecycleOwner) {
        // The nullable casts give null for a missing view, but a view of another type throws
        // ClassCastException.
        engineSpinner = findViewById(owner, R.id.sp_engine) as AppCompatSpinner?
        associationWrapper =
            findViewById(owner, R.id.cl_associations_wrapper) as ViewGroup?
        browser = findViewById(owner, R.id.browser) as WebView?
        collapseBtn = findViewById(owner, R.id.btn_collapse) as Button?
        searchView = findViewById(owner, R.id.search_view) as SearchView?
        refreshBtn = findViewById(owner, R.id.ib_refresh) as ImageButton?
        billboardConatiner =
            findViewById(owner, R.id.cl_billboard_container) as ViewGroup?
        searchHisConatiner =
            findViewById(owner, R.id.fl_search_his_container) as ViewGroup?
        searchInputCancelBtn = findViewById(owner, R.id.btn_cancel_rec) as Button?
        collapseBtn?.setOnClickListener(CollapseClickListener(this))
    }
}
