/*
 * Shows the links sniffed from one site as a checkable list, with controls to copy or download the
 * checked ones. onCreate binds the views and click handlers, then after 500 ms subscribes to
 * SniffResult events, which either show the empty view or pass the links to SiteLinksAdapter
 * through add. checkListUtil is shared by the row check boxes, select-all, copy and download
 * controls. Download state is read from the download database off the main thread and posted back
 * through handler to updateDlStateUI. Closing, back press and a downward fling all dispose the
 * subscriptions.
 */
package com.welnolio.browser.sniffer.presenter

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.quamevan.btso.R
import com.google.android.material.snackbar.Snackbar
import com.common.lib.util.Utils
import com.quamevan.player.common.ToastUtils
import com.quamevan.player.download.DownloadDBManager
import com.quamevan.player.filter.MLinearLayoutManager
import com.welnolio.browser.link.model.SnifferLink
import com.welnolio.browser.base.BasePresenter
import com.welnolio.browser.base.PresenterViewHolder
import com.welnolio.browser.sniffer.model.LinkEvent
import com.welnolio.browser.sniffer.model.SniffResult
import com.welnolio.browser.sniffer.model.SnifferLinkBinding
import com.welnolio.browser.sniffer.provider.LinkDlInfoProvider
import com.welnolio.browser.sniffer.ui.SnifferLinkHolder
import com.welnolio.browser.sniffer.ui.SnifferListAdapter
import com.welnolio.browser.util.AppLogger
import com.welnolio.browser.util.copyString
import com.welnolio.browser.view.rv.BaseHolder
import com.welnolio.browser.view.rv.CheckListUtil
import com.welnolio.browser.view.rv.XItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.lang.ref.SoftReference
import java.util.concurrent.Executors

class SiteLinksPresenter : BasePresenter() {
    /**
     * Assigned near the end of onCreate; add, refreshDlState and the select-all listener all read
     * it, so they must not run before onCreate has finished.
     */
    private lateinit var adapter: SiteLinksAdapter
    /**
     * Event-bus subscription made in registerEventListener; dispose() and onDestroy release it.
     */
    private var disposable: Disposable? = null
    /**
     * Batch lookup started by checkDlState; each new call replaces it.
     */
    private var dlUpdateDisposable: Disposable? = null
    var links: RecyclerView? = null
    private var hideArea: View? = null
    var closeBtn: ImageButton? = null
    var title: TextView? = null
    private var dlAll: CheckBox? = null
    private var dlBtn: Button? = null
    private var actBtn: Button? = null
    var loading: ProgressBar? = null
    private var nothing: ViewStub? = null
    private var nothingTxt: TextView? = null

    /**
     * Holds the checked rows; getCheckedList entries carry the list item in their first element.
     */
    private val checkListUtil = CheckListUtil()
    private var waitSnackbar: Snackbar? = null
    /**
     * A single worker thread, so refreshDlState lookups run one at a time in the order they were
     * submitted.
     */
    private val stateUpdateExecutor = Executors.newSingleThreadExecutor()
    private var dlInfoProvider = LinkDlInfoProvider()
    private var site = ""

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the presenter; results from worker threads reach the bindings through it.
     */
    private val handler = Handler()

    override fun onCreate(owner: LifecycleOwner) {
        val root = findViewById<View>(owner, R.id.sniffer_list_bg)
        // The root view is required: if it is missing, onCreate stops here with a
        // NullPointerException before any other view is bound.
        root?.let { viewHolder = PresenterViewHolder(it) } ?: throw NullPointerException()

        links = findViewById(owner, R.id.rv_links)
        closeBtn = findViewById(owner, R.id.ib_close)
        title = findViewById(owner, com.altevia.player.db.R.id.tv_title)

        dlAll = findViewById(owner, R.id.cb_dl_all)
        dlBtn = findViewById(owner, R.id.btn_dl_start)
        actBtn = findViewById(owner, R.id.btn_copy_links)
        loading = findViewById(owner, R.id.pb_links_loading)
        nothing = findViewById(owner, R.id.vs_nothing)

        hideArea = findViewById(owner, R.id.v_hide_area)

        registerStateObserver()

        hideArea?.setOnClickListener {
            close(owner)
        }
        actBtn?.setOnClickListener {
            // Joins the url of each checked SnifferLinkBinding, each followed by a newline, so
            // links a and b give "a\nb\n"; other item types are skipped, and nothing happens when
            // no row is checked.
            val checkedList = checkListUtil.getCheckedList()
            if (checkedList.isNotEmpty()) {
                val builder = StringBuilder()
                for (item in checkedList) {
                    (item.first as? SnifferLinkBinding)?.link
                        ?.let { builder.append(it.url).append("\n") }
                }
                // A missing activity or a false result from copyString both lead to the failure
                // toast.
                if (getAct(owner)?.copyString(builder.toString()) == true)
                    ToastUtils.show("已复制到剪切板")
                else
                    ToastUtils.show("复制失败")
            }
        }
        dlBtn?.setOnClickListener {
            // Hands every checked link to the download manager.
            for (item in checkListUtil.getCheckedList()) {
                (item.first as? SnifferLinkBinding)?.let {
                    postLink(it.link, it.site)
                    // Marks the row as downloading at once, before any database lookup confirms
                    // it.
                    it.dlState.value = 1
                }
            }
        }
        dlAll?.setOnCheckedChangeListener { _, isChecked ->
            adapter.all().forEachIndexed { i, item -> checkListUtil.setChecked(item, i, isChecked) }
            adapter.notifyDataSetChanged()
        }
        closeBtn?.setOnClickListener {
            close(owner)
        }
        adapter = SiteLinksAdapter(checkListUtil, owner)
        // Soft references keep the delayed subscription from holding these views strongly; the
        // callback tolerates them being cleared.
        val sf = SoftReference(title)
        val loadSf = SoftReference(loading)
        Handler().postDelayed({
            registerEventListener(sf, owner, loadSf)
        }, 500)
        addGestureDetector(owner)
    }


    override fun onDestroy(owner: LifecycleOwner) {
        disposable?.dispose()
        checkListUtil.release(owner)
        dlInfoProvider.release()
    }

    override fun onResume(owner: LifecycleOwner) {
        // The list is attached 200 ms after resume, while the state refresh starts immediately on
        // the worker.
        Handler().postDelayed({ buildList() }, 200)
        refreshDlState()
    }

    override fun onPause(owner: LifecycleOwner) {

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun addGestureDetector(owner: LifecycleOwner) {
        getAct(owner)?.let { act ->
            val detector = GestureDetector(
                act,
                object : GestureDetector.SimpleOnGestureListener() {
                    // a downward fling closes the list
                    override fun onFling(
                        e1: MotionEvent?,
                        e2: MotionEvent,
                        velocityX: Float,
                        velocityY: Float
                    ): Boolean {
                        // Closes only on a fling that ends lower than it started, moves more
                        // vertically than horizontally and happens while the activity is not
                        // finishing; velocityY 1200 with velocityX 300 closes.
                        if (e1 != null && e2.y > e1.y
                            && Math.abs(velocityY) > Math.abs(velocityX)
                            && !act.isFinishing
                        ) {
                            close(owner)
                            return true
                        }
                        return false
                    }
                }
            )
            links?.let {
                it.setOnTouchListener { _, event ->
                    detector.onTouchEvent(event)
                }
            }
        }
    }

    fun close(owner: LifecycleOwner) {
        // Subscriptions are released before the fragment is popped.
        dispose()
        getBaseFg(owner)?.closeAndPop()
    }

    fun add(
        site: String, links: List<SnifferLink>, provider: ViewModelProvider
    ): Pair<Int, Int>? {
        // A new empty HashSet is passed on every call.
        adapter.add(site, links, provider, HashSet())
        // Publishes the links with the current title text as dest, or an empty string when there
        // is none.
        LinkDlInfoProvider.events.onNext(
            LinkEvent(0, dest = title?.text?.toString() ?: "", links = links)
        )
        // Rechecks every link now in the adapter, not only the newly added ones.
        checkDlState(adapter.all().mapNotNull { (it as? SnifferLinkBinding)?.link })
        return null
    }

    private fun refreshDlState() {
        // Reads all current links and looks them up in one pass on the worker, then posts the
        // result to the UI.
        stateUpdateExecutor.execute {
            val links = adapter.all().mapNotNull { (it as? SnifferLinkBinding)?.link }
            val set = getDlState(links)
            handler.post {
                updateDlStateUI(set)
            }
        }
    }

    fun checkDlState(links: List<SnifferLink>) {
        // A fresh subject per call; disposing the previous subscription stops batches from an
        // earlier call from posting.
        val emtSubject = PublishSubject.create<SnifferLink>()
        val result = HashSet<String>()
        dlUpdateDisposable?.dispose()
        // look the download state up in batches of 50 links
        dlUpdateDisposable = emtSubject.buffer(50)
            .observeOn(Schedulers.io())
            .subscribe({
                val dlState = getDlState(it)
                result.addAll(dlState)
                handler.post {
                    updateDlStateUI(dlState)
                }
            }, {
                it.printStackTrace()
            }, {
                // On completion the union of all batches is posted, leaving the correct state for
                // the whole list.
                handler.post { updateDlStateUI(result) }
            })
        // Links are emitted synchronously on the caller's thread; only the batch handling moves to
        // the io scheduler.
        for (link in links) {
            emtSubject.onNext(link)
        }
        emtSubject.onComplete()
    }

    /**
     * Every binding is set explicitly, so the set is treated as complete: any url not in it is
     * reset to 0.
     */
    fun updateDlStateUI(set: Set<String>) {
        adapter.all().forEach {
            (it as? SnifferLinkBinding)?.let { binding ->
                if (set.contains(binding.link.url))
                    binding.dlState.value = 1
                else
                    binding.dlState.value = 0
            }
        }
    }

    private fun registerStateObserver() {
        dlInfoProvider.addObserver {
            // Null or empty reports are ignored, so they never clear every row's state.
            if (it.isNullOrEmpty()) return@addObserver
            updateDlStateUI(it)
        }
    }

    fun getDlState(links: List<SnifferLink>): Set<String> {
        val urls = ArrayList<String>(links.size)
        for (link in links) {
            urls.add(link.url)
        }
        // Returns the urls that already have a download task, queried with the application
        // context.
        return DownloadDBManager.findTaskList(Utils.getApp(), urls)
    }

    fun buildList() {
        links?.context?.let { ctx ->
            links?.layoutManager =
                MLinearLayoutManager(ctx)
            // Uses the themed getColor overload from API 23 and the older one below it.
            val color = if (Build.VERSION.SDK_INT >= 23) ctx.resources.getColor(R.color.sniffer_list_divider, ctx.theme) else ctx.resources.getColor(R.color.sniffer_list_divider)
            val xItemDecoration = XItemDecoration(
                ctx,
                1,
                1,
                12,
                9,
                color,
                0,
                0,
                12,
                0
            ).apply { setIfAddLeftStartDecoration(true) }
            // The divider is added only once, so repeated buildList calls from each onResume do
            // not stack decorations.
            if (links?.itemDecorationCount == 0) links?.addItemDecoration(xItemDecoration)
            links?.adapter = adapter
        }
    }


    private fun dispose() {
        disposable?.dispose()
        dlUpdateDisposable?.dispose()
    }

    fun registerEventListener(
        titleSoft: SoftReference<TextView?>,
        owner: LifecycleOwner,
        loadingSoft: SoftReference<ProgressBar?>
    ) {
        disposable = EventBus.instance.subscribe(
            { event: SniffResult ->
                loadingSoft.get()?.visibility = View.INVISIBLE
                titleSoft.get()?.text = event.site
                site = event.site
                // An empty result shows the empty view; otherwise the links are added only while
                // an activity is available for the ViewModelProvider.
                if (event.links.isEmpty())
                    showNothingView(owner)
                else
                    getAct(owner)?.let { add(event.site, event.links, ViewModelProvider(it)) }
            }, SiteLinksPresenter::class.java.simpleName, AndroidSchedulers.mainThread()
        )
    }

    fun showNothingView(owner: LifecycleOwner) {
        loading?.visibility = View.INVISIBLE
        nothingTxt(owner)?.visibility = View.VISIBLE
        AppLogger.log("Nothing")
    }

    @Synchronized
    fun nothingTxt(owner: LifecycleOwner): TextView? {
        // The stub is inflated on the first call and the text view is cached, since a ViewStub can
        // be inflated only once.
        if (nothingTxt == null) {
            nothing?.let { n ->
                n.inflate()?.let {
                    nothingTxt = findViewById(owner, R.id.tv_nothing_txt)
                }
            }
        }
        return nothingTxt
    }

    fun showLoading() {
        loading?.visibility = View.VISIBLE
    }

    override fun onBackPress(act: AppCompatActivity): Boolean {
        // Pops the back stack, releases the subscriptions and returns true to consume the back
        // press.
        act.supportFragmentManager?.popBackStack()
        dispose()
        return true
    }

    class SiteLinksAdapter(val checkListUtil: CheckListUtil, owner: LifecycleOwner) :
        SnifferListAdapter(false, owner) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
            return super.onCreateViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: BaseHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            getItemViewType(position)
            // Link rows of this list show their check box, kept in checkListUtil.
            val item = get(position) ?: return
            (holder as? SnifferLinkHolder)?.dlCheckBtn?.apply {
                visibility = View.VISIBLE
                // The old listener is removed first, so setting isChecked on a recycled holder
                // does not write this state to the item it showed before.
                setOnCheckedChangeListener(null)
                isChecked = checkListUtil.isChecked(item)
                // The listener stores the position from bind time together with the item.
                setOnCheckedChangeListener { _, checked -> checkListUtil.setChecked(item, position, checked) }
            }
        }
    }
}
