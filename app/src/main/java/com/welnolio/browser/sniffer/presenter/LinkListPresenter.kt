/*
 * Runs a link-sniffing screen for one URL. On create it binds views, turns the URL into a search
 * URL when it is not one already, and starts a SnifferTask inside the web container. It then
 * listens on the event bus for each "SNIFFER_RET" result and for one "SNIFFER_ALL_DONE" signal.
 * Results are added to a SnifferListAdapter; if none have arrived by the end, a lazily inflated
 * empty view with keyword shortcut chips replaces the list. Scroll position feeds a fling detector
 * that hides the fragment, back and close pop it, and onDestroy disposes both subscriptions and
 * cancels the task.
 */
package com.welnolio.browser.sniffer.presenter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.quamevan.btso.R
import com.common.lib.util.Utils
import com.google.android.flexbox.FlexboxLayoutManager
import com.umeng.analytics.MobclickAgent
import com.welnolio.browser.base.BasePresenter
import com.welnolio.browser.widget.DialogHelper
import com.welnolio.browser.sniffer.executor.SnifferTagBuilder
import com.welnolio.browser.sniffer.executor.SnifferTask
import com.welnolio.browser.sniffer.executor.SnifferTaskFactory
import com.welnolio.browser.link.util.UrlUtils
import com.welnolio.browser.sniffer.core.analytics.Analytics
import com.welnolio.browser.sniffer.core.baidu.BaiduUrlBuilder
import com.welnolio.browser.sniffer.model.LinkEvent
import com.welnolio.browser.sniffer.model.SnifferResult
import com.welnolio.browser.sniffer.provider.LinkDlInfoProvider
import com.welnolio.browser.sniffer.ui.ShortCutAdapter
import com.welnolio.browser.sniffer.ui.SnifferListAdapter
import com.quamevan.player.filter.MLinearLayoutManager
import com.welnolio.browser.view.rv.BaseHolder
import com.welnolio.browser.view.rv.XItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * url is the page or query being sniffed and supplies the title and keyword; content is handed
 * unchanged to SnifferTaskFactory.
 */
class LinkListPresenter(val url: String, val content: String?) : BasePresenter() {
    private var linkListRv: RecyclerView? = null
    private var bg: ViewGroup? = null
    /**
     * Created only in onCreate, after the DESTROYED check, so it stays null if the owner was
     * already destroyed; every use goes through a null check.
     */
    private var task: SnifferTask? = null
    private var disposable: Disposable? = null
    private var webContainer: FrameLayout? = null
    private var title: TextView? = null
    private var working: TextView? = null
    private var closeBtn: ImageButton? = null
    private var hideArea: View? = null
    private var partResultList: ViewGroup? = null
    /**
     * Both subscriptions are disposed in destroy so that no callback reaches views after the
     * screen is gone.
     */
    private var footerDisposable: Disposable? = null
    /**
     * Inflated at most once, by getNoneSite; nothingContainer, shortCut and engineRadios stay null
     * until that happens.
     */
    private var noneSite: ViewStub? = null
    private var nothingContainer: ViewGroup? = null
    private var shortCut: RecyclerView? = null
    private var engineRadios: RadioGroup? = null
    /**
     * Gets its listener in registerStateObserver and is posted both on destroy and on close.
     */
    private var dlInfoProvider = LinkDlInfoProvider()

    /**
     * 0: the first item of the list is completely visible
     * 1: the list has scrolled away from its top
     */
    @Volatile
    private var overScrollState: Int = 0

    override fun onCreate(owner: LifecycleOwner) {
        linkListRv = findViewById(owner, R.id.rv_link_list)
        title = findViewById(owner, com.altevia.player.db.R.id.tv_title)
        bg = findViewById(owner, R.id.cl_result_list_part)
        webContainer = findViewById(owner, R.id.web_container)
        working = findViewById(owner, R.id.tv_working)
        hideArea = findViewById(owner, R.id.v_hide_area)
        closeBtn = findViewById(owner, R.id.ib_close)
        partResultList = findViewById(owner, R.id.cl_result_list_part)
        // Falls back to the raw URL when no keyword can be extracted from it.
        title?.text = UrlUtils.getKeyword(url) ?: url
        // The adapter has to exist before registerStateObserver and buildList run, since both of
        // them use it.
        adapter = SnifferListAdapter(true, owner)
        noneSite = findViewById(owner, R.id.vs_none_site)

        registerStateObserver()

        var finalUrl: String
        // A URL already recognised as a search URL passes through unchanged; any other URL is
        // wrapped by BaiduUrlBuilder into a search URL.
        val shortCutUrl = if (UrlUtils.isSearchUrl(url)) {
            url
        } else {
            BaiduUrlBuilder.toSearchUrl(url)
        }

        finalUrl = shortCutUrl

        EventBus.instance.notifyListeners(101)
        // Returning here leaves task and both disposables null, and the later destroy handles
        // those nulls.
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        // Throws if the layout has no web_container view, because of the non-null assertion.
        task = SnifferTaskFactory.build(
            SnifferTagBuilder().prepareTag(finalUrl),
            webContainer!!, finalUrl, content
        )
        task?.execute()
        working?.text = finalUrl
        // The lambda holds the label weakly so the subscription does not keep the TextView alive;
        // the first result hides it.
        val weakRef = WeakReference<TextView>(working)
        // Results arrive on the main thread because add changes the adapter.
        disposable = EventBus.instance.subscribe(
            { result: SnifferResult ->
                weakRef.get()?.visibility = View.GONE
                add(result, owner)
            },
            "SNIFFER_RET", AndroidSchedulers.mainThread()
        )
        // Captured before the task can finish, so the log shows the whole time the sniffing took.
        val startTime = System.currentTimeMillis()
        footerDisposable = EventBus.instance.subscribe({ _: Any? ->
            Log.d("LinkListPresenter", "sniffer finished in ${System.currentTimeMillis() - startTime} ms")
            // Zero items at completion switches to the empty view; otherwise the adapter is told
            // that no more items will come.
            if ((adapter?.itemCount ?: 0) == 0) {
                showNothingUI(owner)
            } else {
                adapter?.noMore()
            }
        },
            "SNIFFER_ALL_DONE", AndroidSchedulers.mainThread()
        )
        buildList()
        hideArea?.setOnClickListener { hide(owner) }
        closeBtn?.setOnClickListener {
            // With no activity available, the click is ignored.
            val act = getAct(owner) ?: return@setOnClickListener
            close(act)
        }
        linkListRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager as? LinearLayoutManager
                // Yields 0 only while item 0 is fully shown; a layout manager that is not linear
                // gives null here, which counts as 1.
                overScrollState = if (manager?.findFirstCompletelyVisibleItemPosition() == 0) {
                    0
                } else {
                    1
                }
            }
        })
        addGestureDetector(owner)
        val shouldScrollToEnd = AtomicBoolean(false)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun addGestureDetector(owner: LifecycleOwner) {
        val act = getAct(owner) ?: return
        // In screen coordinates y grows downward, so a positive velocityY means a downward fling.
        val detector = GestureDetector(act, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Swiping down while the list is at its top hides the panel
                if (overScrollState == 0 && velocityY > 0) {
                    hide(owner)
                    return true
                }
                return false
            }
        })
        // When the detector returns false, the touch is not consumed and the RecyclerView scrolls
        // as usual.
        linkListRv?.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
    }

    /**
     * Clears the background while paused, and onResume puts the colour back.
     */
    override fun onPause(owner: LifecycleOwner) {
        showHideUI()
    }

    fun showDisplayUI() {
        // API 23 and above use Context.getColor; older versions fall back to the deprecated
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            bg?.setBackgroundColor(Utils.getApp().getColor(R.color.sniffer_fg_bg))
        } else {
            bg?.setBackgroundColor(Utils.getApp().resources.getColor(R.color.sniffer_fg_bg))
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        showDisplayUI()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        destroy()
        dlInfoProvider.post()
    }

    /**
     * Sends the url with the notification, then drops both subscriptions and stops the running
     * task.
     */
    private fun destroy() {
        EventBus.instance.notifyListeners(105, url)
        disposable?.dispose()
        footerDisposable?.dispose()
        task?.cancel()
    }

    private fun registerStateObserver() {
        // Refresh the list whenever the download states change
        dlInfoProvider.addListener { adapter?.notifyDataSetChanged() }
    }

    private fun showHideUI() {
        // 0 is fully transparent in ARGB.
        bg?.setBackgroundColor(0)
    }

    /**
     * Always returns true, so the back press is consumed. States 1 and 2 ask for confirmation and
     * close only when the user accepts; any other state, including a null task, closes at once.
     */
    override fun onBackPress(act: AppCompatActivity): Boolean {
        val state = task?.state
        if (state in arrayOf(1, 2)) {
            val rv = linkListRv
            if (task?.state == 3 && rv != null && rv.adapter != null && rv.adapter!!.itemCount == 1) {
                close(act)
                return true
            }
            DialogHelper.showDialog(act,
                Utils.getApp().getString(R.string.quit_sniffer_task_tip),
                Utils.getApp().getString(R.string.warm_tip),
                {
                    close(act)
                })
            return true
        } else {
            close(act)
            return true
        }
    }

    /**
     * Pops the fragment, notifies listeners and posts the provider. Analytics are sent only when
     * the task state is 4, and "key_ret" reports the item count, or -1 when there is no adapter.
     */
    fun close(act: AppCompatActivity) {
        act.supportFragmentManager?.popBackStack()
        EventBus.instance.notifyListeners(105)
        dlInfoProvider.post()
        if (task != null && task!!.state == 4) {
            MobclickAgent.onEvent(Utils.getApp(), "key_ret", (adapter?.itemCount ?: -1).toString())
            // Reports "0" when at least one item exists and "-1" when there are none or the
            // adapter is null.
            MobclickAgent.onEvent(Utils.getApp(), "engine_ret", mapOf("engine" to (adapter?.itemCount?.takeIf { it > 0 }?.let { 0 }
                ?: -1).toString()))
        }
    }

    /**
     * Unlike close, this only hides the fragment and keeps it on the back stack; it throws if
     * getBaseFg returns null.
     */
    fun hide(owner: LifecycleOwner) {
        val act = getAct(owner) ?: return
        val supportFragmentManager = act.supportFragmentManager
        supportFragmentManager
            .beginTransaction()
            ?.hide(getBaseFg(owner)!!)
            ?.commit()
    }

    //页面框架 rv list
    private fun buildList() {
        // Without the RecyclerView, nothing is configured.
        val context = linkListRv?.context ?: return
        linkListRv?.layoutManager =
            MLinearLayoutManager(context)
        val dividerColor: Int
        dividerColor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.resources.getColor(R.color.sniffer_list_divider, context.theme)
        } else {
            context.resources.getColor(R.color.sniffer_list_divider)
        }
        linkListRv?.addItemDecoration(XItemDecoration(context, 1, 1, 12, 24, dividerColor, 0, 0, 0, 0).apply {
            setIfAddLeftStartDecoration(true)
        })
        // A zero change duration redraws changed items without the default cross-fade, which
        // matters because state changes call notifyDataSetChanged.
        linkListRv?.itemAnimator?.changeDuration = 0
        linkListRv?.adapter = adapter
    }

    //搜索
    private fun buildShortCutList(keywords: String) {
        // shortCut exists only after getNoneSite has inflated the stub; before that, this returns
        // early.
        val context: Context = shortCut?.context ?: return
        val config = Analytics.keywords()
        val nList = ArrayList<String>()
        var suffix = ""
        var kw = keywords
        // The config entry the keywords end with becomes the suffix, and every other entry becomes
        // a chip. For example, config ["a","b"] and keywords "xb" give kw "x" and suffix "b", so
        // the list is ["x a","x b"]. If several entries match, the last one wins, because kw is
        // always cut from the original keywords.
        for (str: String in config) {
            val matched = keywords.endsWith(str)
            if (matched) {
                kw = keywords.removeSuffix(str)
                suffix = str
            }
            if (!matched) {
                nList.add(str)
            }
        }
        val list = nList.map { "$kw $it" }.toMutableList()
        list.add(kw + " " + suffix)
        shortCut?.layoutManager = FlexboxLayoutManager(context)
        shortCut?.addItemDecoration(XItemDecoration(context, 1, 0, 20, 20, 0, 0, 0, 0, 0))
        // Strings are compared by equality both for identity and for contents.
        val sAdapter: ListAdapter<String, BaseHolder> = ShortCutAdapter(object : DiffUtil.ItemCallback<String>() {
            override fun areItemsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem

            override fun areContentsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem
        })
        sAdapter.submitList(list)
        shortCut?.adapter = sAdapter
        shortCut?.adapter?.notifyDataSetChanged()
    }

    /**
     * Together with the nothingContainer check, the lock makes the stub inflate only once; a
     * ViewStub cannot be inflated a second time. Returns null when the stub is absent.
     */
    @Synchronized
    fun getNoneSite(owner: LifecycleOwner): ViewGroup? {
        nothingContainer ?: let {
            val manager = noneSite ?: return null
            manager.inflate() ?: return null
            nothingContainer = findViewById(owner, R.id.cl_nothing_container)
            shortCut = findViewById(owner, R.id.rv_shortcut)
            engineRadios = findViewById(owner, R.id.rg_change_engine)
            val engineType = UrlUtils.getEngineType(url)
            // Engine type 0 selects shenma, 2 selects sogou, and any other value selects baidu.
            engineRadios?.check(
                when (engineType) {
                    0 -> R.id.rb_shenma
                    2 -> R.id.rb_sogou
                    else -> R.id.rb_baidu
                }
            )
            engineRadios?.setOnCheckedChangeListener { _, _ -> }
        }
        return nothingContainer
    }

    /**
     * 未搜索到页面显示
     */
    fun showNothingUI(owner: LifecycleOwner) {
        val manager = getNoneSite(owner)
        // INVISIBLE hides the list but keeps its layout space.
        linkListRv?.visibility = View.INVISIBLE
        manager?.visibility = View.VISIBLE
        // With no keyword, the empty view is shown without shortcut chips.
        val shortCutUrl = UrlUtils.getKeyword(url) ?: return
        buildShortCutList(shortCutUrl)
    }

    /**
     * Returns null on every path. Without a base fragment, the result is dropped and no
     * notification is sent.
     */
    fun add(result: SnifferResult, owner: LifecycleOwner): Pair<Int, Int>? {
        val fg = getBaseFg(owner) ?: return null
        // Sends the item count as it was before this result is added.
        EventBus.instance.notifyListeners(103, adapter?.itemCount)
        adapter?.add(result, fg.geViewModelProvider())
        // Announces the new link through the shared provider instance, with its url and title.
        LinkDlInfoProvider.instance.notifyListeners(
            LinkEvent(
                0,
                result.url, null, result.title
            )
        )
        return null
    }

    /**
     * Declared last but assigned in onCreate; it stays null before that, so every access uses a
     * safe call.
     */
    private var adapter: SnifferListAdapter? = null
}
