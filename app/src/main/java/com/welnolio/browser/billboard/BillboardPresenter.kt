/*
 * Fills the fl_billboard container with a HotSearchFragment when the screen is created. A tapped
 * word is sent as event 0 on BrowserPresenter's bus. Instances come only from BillboardBuilder,
 * because the constructor is private. The type field is kept on the presenter, but onCreate shows
 * the same fragment whatever its value.
 */
package com.welnolio.browser.billboard

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import com.quamevan.btso.R
import com.quamevan.player.search.HotSearchFragment
import com.welnolio.browser.base.PresenterEvent
import com.welnolio.browser.browser.BrowserBasePresenter
import com.welnolio.browser.browser.BrowserPresenter

/**
 * The billboard of the browser's word recommendations: type 1 is the hot searches of the film
 * database (the search screen's HotSearchFragment); a tapped word is searched.
 */
class BillboardPresenter private constructor(val type: Int) : BrowserBasePresenter() {

    class BillboardBuilder(private val activity: Activity) {
        /**
         * Starts at 1 unless setType changes it.
         */
        private var type = 1

        fun setType(type: Int): BillboardBuilder {
            this.type = type
            return this
        }

        fun build(): BillboardPresenter = BillboardPresenter(type)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // When the owner is not an AppCompatActivity, nothing is added.
        val act = getAct(owner) as? AppCompatActivity ?: return
        // A layout without fl_billboard gets no fragment.
        if (findViewById<android.view.View>(owner, R.id.fl_billboard) == null) return
        val fragment = HotSearchFragment()
        // The word goes to BrowserPresenter as event 0, which puts it in the search box and
        // submits it.
        fragment.setOnItemClickListener { _, words ->
            bus(BrowserPresenter::class.java.simpleName)?.onNext(PresenterEvent(0, words))
        }
        // replace removes any fragment already in the container first.
        act.supportFragmentManager.beginTransaction().replace(R.id.fl_billboard, fragment).commit()
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }
}
