/*
 * Base class for presenters that attach to an Android lifecycle and reach their screen's views
 * through the owning activity or fragment. bindPresenters gives each presenter the event bus of
 * every other presenter, keyed by class simple name. It then sets the shared view holder and
 * registers each presenter as a lifecycle observer. Anything emitted on a presenter's own bus
 * reaches its onEvent through a subscription made at construction. Helpers resolve views,
 * activities, fragments and the root view from a LifecycleOwner, and singleRun queues background
 * work on a per-presenter single thread.
 */
package com.welnolio.browser.base

import android.app.Activity
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.quamevan.btso.R
import com.common.lib.util.Utils
import com.quamevan.player.common.SharedPreferencesUtil
import com.common.skeleton.SkeletonUtil
import com.ethanhua.skeleton.SkeletonScreen
import com.welnolio.browser.act.BaseActivity
import com.welnolio.browser.audit.AuditChecker
import com.welnolio.browser.link.model.SnifferLink
import com.welnolio.browser.widget.SnackBar
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.Callable
import java.util.concurrent.Executors

abstract class BasePresenter : LifecycleObserver {

    var viewHolder: PresenterViewHolder? = null
    /**
     * Peer buses keyed by simple class name, so two bound presenters of the same class share one
     * key and the later one wins.
     */
    private val buses = mutableMapOf<String, PublishSubject<PresenterEvent>>()
    private val bus = PublishSubject.create<PresenterEvent>()
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so presenters must be
     * created on a thread that has one, normally the main thread.
     */
    private val mainHandler = Handler()
    /**
     * One worker thread, so this presenter's singleRun tasks run one at a time in submission
     * order.
     */
    private val singleExecutor = Executors.newSingleThreadScheduledExecutor()
    /**
     * PublishSubject delivers on the thread that calls onNext, so onEvent runs on whichever thread
     * a peer emits from.
     */
    private val busDisposable = bus.subscribe {
        onEvent(it)
    }

    companion object {
        // Lets every presenter reach the buses of the others, then attaches them all to the lifecycle.
        fun bindPresenters(lifecycle: Lifecycle, presenters: List<BasePresenter>, viewHolder: PresenterViewHolder) {
            // With three presenters each ends up with two entries, because a presenter never
            // receives its own bus.
            for (observer: BasePresenter in presenters) {
                for (duplicateObserver: BasePresenter in presenters) {
                    if (observer != duplicateObserver) {
                        observer.addBus(duplicateObserver.javaClass.simpleName, duplicateObserver.bus)
                    }
                }
            }
            // viewHolder is set before addObserver because adding to a lifecycle already past
            // INITIALIZED replays the missed events at once, and onCreate may look up views.
            for (observer: BasePresenter in presenters) {
                observer.viewHolder = viewHolder
                lifecycle.addObserver(observer)
            }
        }
    }

    fun addBus(key: String, bus: PublishSubject<PresenterEvent>) {
        this.buses[key] = bus
    }

    open fun onEvent(presenterEvent: PresenterEvent) {}

    /**
     * Returns null for an unregistered key, including this presenter's own class name or any key
     * before bindPresenters has run.
     */
    fun bus(key: String): PublishSubject<PresenterEvent>? {
        return this.buses[key]
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(owner: LifecycleOwner, @IdRes id: Int): T? {
        var result: T? = null
        if (result == null && this.viewHolder != null) {
            result = this.viewHolder!!.findViewById(owner, id) as T?
        }
        if (result == null) {
            if (owner is Activity) {
                result = owner.findViewById(id)
            } else if (owner is Fragment) {
                if (owner.view != null) {
                    result = owner.view!!.findViewById(id)
                }
            }
        }
        return result
    }

    open fun onBackPress(act: AppCompatActivity): Boolean = false

    // Shows the tip only the first time it is requested under the given name.
    fun showOnceSnackTip(owner: LifecycleOwner, tip: String, name: String) {
        // An unseen name reads as true. The flag is cleared before the root view is checked, so a
        // tip that finds no root view is still never offered again.
        val checkOnce = SharedPreferencesUtil.instance("ONESHOT_TIP").getData(Utils.getApp(),
            name, true) as Boolean
        if (checkOnce) {
            SharedPreferencesUtil.instance("ONESHOT_TIP").saveData(Utils.getApp(),
                name, false)
            val rootView = getRootView(owner)
            if (rootView != null) {
                SnackBar().show(rootView, tip, 1,
                    R.id.norbelio_snack_bar_action, SnackBarCallback(),
                    Utils.getApp().getString(R.string.ok_tip),
                    5 * 1000)
            }
        }
    }

    /**
     * Returns the first BaseFragment whose name() equals the name of the newest back-stack entry.
     * It returns null when the back stack is empty or no fragment matches.
     */
    fun getStackTopFragment(act: AppCompatActivity): BaseFragment? {
        var topFragment: BaseFragment? = null
        if (act.supportFragmentManager.backStackEntryCount > 0) {
            val topEntry = act.supportFragmentManager.getBackStackEntryAt(
                act.supportFragmentManager.backStackEntryCount - 1)
            val tag = topEntry.name
            for (fragment in act.supportFragmentManager.fragments) {
                val baseFragment = fragment as? BaseFragment
                if (baseFragment?.name() == tag) {
                    topFragment = baseFragment
                    break
                }
            }
        }
        return topFragment
    }

    fun postLink(snifferLink: SnifferLink, site: String) {
        BaseActivity.postSnifferLink(snifferLink, site)
    }

    fun postLink(title: String, url: String, site: String) {
        BaseActivity.postLink(title, url, site)
    }

    /**
     * Accepts a null owner, which falls through both checks and returns null.
     */
    fun getAct(owner: LifecycleOwner?): AppCompatActivity? {
        var act : AppCompatActivity? = null
        if (owner is AppCompatActivity) {
            act = owner
        } else if (owner is Fragment) {
            if (owner.activity != null && owner.activity is AppCompatActivity) {
                act = owner.activity as AppCompatActivity
            }
        }
        return act
    }

    fun getBaseAct(owner: LifecycleOwner): BaseActivity? {
        var act : BaseActivity? = null
        if (owner is BaseActivity) {
            act = owner
        } else if (owner is Fragment) {
            if (owner.activity != null && owner.activity is BaseActivity) {
                act = owner.activity as BaseActivity
            }
        }
        return act
    }

    fun getBaseFg(owner: LifecycleOwner): BaseFragment? {
        var fg : BaseFragment? = null
        if (owner is BaseFragment) {
            fg = owner
        }
        return fg
    }

    fun setIconFont(owner: LifecycleOwner, vararg ids: Int) {
        for (id in ids) {
            val tv: TextView? = findViewById(owner, id)
            tv?.let {
                it.typeface = Utils.iconFont()
            }
        }
    }

    fun showLoadingSkeleton(view: View): SkeletonScreen {
        return SkeletonUtil.showSkeleton(view)
    }

    /**
     * An activity yields its content view. A fragment yields its own view, which is null before
     * its view is created or after it is destroyed.
     */
    private fun getRootView(owner: LifecycleOwner): View? {
        var view: View? = null
        if (owner is Activity) {
            view = owner.findViewById(android.R.id.content)
        } else if (owner is Fragment) {
            view = owner.view
        }
        return view
    }

    fun audited(): Boolean {
        return AuditChecker.check()
    }

    /**
     * Work from different presenters runs in parallel, since each presenter owns its own executor.
     * The error callback is optional.
     */
    fun <T> singleRun(singleBackground: Callable<T>, doneOnMain: SingleDone<T>, errOnMain: ErrCallBack? = null) {
        singleExecutor.execute(
            SingleRunTask(this,
            singleBackground, doneOnMain, errOnMain))
    }

    fun interface SingleDone<T> {
        fun onDone(t: T)
    }

    fun interface ErrCallBack {
        fun onError(e: Exception)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    open fun onStart(owner: LifecycleOwner) { }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    abstract fun onCreate(owner: LifecycleOwner)

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    abstract fun onResume(owner: LifecycleOwner)

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    abstract fun onPause(owner: LifecycleOwner)

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    open fun onStop(owner: LifecycleOwner) { }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    abstract fun onDestroy(owner: LifecycleOwner)

    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    open fun onAny(owner: LifecycleOwner, event: Lifecycle.Event) {}
}
