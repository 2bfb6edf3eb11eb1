/*
 * Drives a menu screen: on creation it sets the share button's badge visibility, registers itself
 * as the click listener on each menu entry, and keeps the owner in a SoftReference for later
 * clicks. onClick resolves that reference and ignores the click if the owner is gone or destroyed.
 * It then starts the matching activity, uses or fetches the contact group list, or requests a
 * permission before sharing. When the owner is a DialogFragment every entry dismisses it, allowing
 * state loss so that dismissing after state is saved does not throw; about, help and disclaimer
 * dismiss only when an activity was found. onResume reports the page to PageTracker.
 */
package com.welnolio.browser.mine

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.quamevan.player.common.PermissionHelper
import com.quamevan.player.common.contactus.ContactusGroupUtil
import com.quamevan.player.common.contactus.contactlist
import com.quamevan.player.analytics.PageTracker
import com.welnolio.browser.util.QqGroupJumper

import com.quamevan.btso.R
import com.quamevan.player.common.widget.ripple.CustomSharedBt
import com.quamevan.so.activity.AboutActivity
import com.welnolio.browser.act.BaseActivity
import com.quamevan.so.activity.DisclaimerActivity
import com.welnolio.browser.act.DownloadHistoryActivity
import com.welnolio.browser.act.PlayHistoryActivity
import com.quamevan.so.activity.SettingsActivity
import com.welnolio.browser.act.WebActivity
import com.welnolio.browser.base.BasePresenter

import java.lang.ref.SoftReference
import java.util.concurrent.atomic.AtomicBoolean

class MinePresenter :BasePresenter(),View.OnClickListener {
    val mHandler = Handler(Looper.getMainLooper())
    /**
     * Soft so the presenter does not hold the owner strongly; being lateinit, it must be set in
     * onCreate before any click, or reading it throws.
     */
    lateinit var creLifecycleOwner:SoftReference<LifecycleOwner>


    override fun onResume(lifecycleOwner: LifecycleOwner) {
        PageTracker.onResume()
    }

    override fun onPause(owner: LifecycleOwner) {

    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    /**
     * The owner is stored before any listener is set, because every click reads it back from this
     * reference.
     */
    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        creLifecycleOwner = SoftReference(lifecycleOwner)
        (findViewById(lifecycleOwner,R.id.tv_share) as CustomSharedBt?)?.also {
            it.setBadgerVisibility(PermissionHelper.instance.isBadgerVisible())
    }?.
        setOnClickListener(this)
        (findViewById<View>(lifecycleOwner,R.id.tv_download_list))?.setOnClickListener(this)
        (findViewById<View>(lifecycleOwner,R.id.tv_play_his_list))?.setOnClickListener(this)
        (findViewById<View>(lifecycleOwner,R.id.tv_help))?.setOnClickListener(this)
        (findViewById<View>(lifecycleOwner,R.id.tv_about))?.setOnClickListener(this)
        (findViewById<View>(lifecycleOwner,R.id.tv_setting))?.setOnClickListener(this)
        (findViewById<View>(lifecycleOwner,R.id.tv_disclaimer))?.setOnClickListener(this)
        (findViewById<View>(lifecycleOwner,R.id.tv_contact_us))?.setOnClickListener(this)

    }

    override fun onClick(v: View) {
         // A cleared reference or a destroyed lifecycle ends the click here, so nothing is started
         // from a dead screen.
         val lifecycleOwner = creLifecycleOwner?.get() ?:return
         val lifecycle = lifecycleOwner.lifecycle
         if(lifecycle.currentState== Lifecycle.State.DESTROYED) return
             when (v.id) {
                 R.id.tv_download_list -> {
                     val ac = getAct(lifecycleOwner)
                     if (null!=ac) {
                         ac?.startActivity(Intent(ac, DownloadHistoryActivity::class.java))
                     }
                     (lifecycleOwner as? DialogFragment)?.dismissAllowingStateLoss()
                 }
                 R.id.tv_play_his_list -> {
                     val ac = getAct(lifecycleOwner)
                     if (null!=ac) {
                         ac?.startActivity(Intent(ac, PlayHistoryActivity::class.java))
                     }
                     (lifecycleOwner as? DialogFragment)?.dismissAllowingStateLoss()
                 }
                 R.id.tv_about -> {
                     val ac = getAct(lifecycleOwner)
                     if (null!=ac) {
                         // Started for a result with request code 100, unlike the other entries,
                         // which use plain startActivity.
                         ac?.startActivityForResult(Intent(ac, AboutActivity::class.java), 100)
                         (lifecycleOwner as? DialogFragment)?.dismissAllowingStateLoss()
                     }
                 }
                 R.id.tv_help -> {

                     val ac = getAct(lifecycleOwner)
                     if (null!=ac) {
                         var intent =Intent(ac,WebActivity::class.java)
                         // The help page address is passed to WebActivity under the extra key url.
                         intent.putExtra("url","http://help.example/help/mobile_help.htm")
                         ac?.startActivity(intent)
                         (lifecycleOwner as? DialogFragment)?.dismissAllowingStateLoss()
                     }

                 }
                 R.id.tv_setting -> {
                     val ac = getAct(lifecycleOwner)
                     if (null!=ac) {
                         ac?.startActivity(Intent(ac, SettingsActivity::class.java))
                     }
                     (lifecycleOwner as? DialogFragment)?.dismissAllowingStateLoss()
                 }
                 R.id.tv_disclaimer -> {
                     val ac = getAct(lifecycleOwner)
                     if (null!=ac) {
                         ac?.startActivity(Intent(ac, DisclaimerActivity::class.java))
                         (lifecycleOwner as? DialogFragment)?.dismissAllowingStateLoss()
                     }
                 }
                 R.id.tv_contact_us-> {
                     // Uses getBaseAct rather than getAct, because QqGroupJumper.joinGroup and
                     // ContactUsListCallback take a BaseActivity, which may be null here.
                     val ac:BaseActivity? = getBaseAct(lifecycleOwner)
                     // Same cache rule as the about screen: while a fetch runs or nothing is
                     // cached, a fetch is requested with ContactUsListCallback; otherwise only the
                     // first cached entry is used.
                     if(ContactusGroupUtil.isFetching || null == ContactusGroupUtil.getQQGroupInfoList()) {
                         ContactusGroupUtil.fetchQQGroupInfoList(
                             "https://contact.example/contact/contact_qq_group.json",ContactUsListCallback(ac))
                     }else {
                         val targetList: contactlist = ContactusGroupUtil.getQQGroupInfoList()
                         var contactInfo = targetList.get(0)
                         // A null entry or a null startup code skips the join, but the dialog is
                         // still dismissed below.
                         contactInfo?.mStartup_code?.also { code ->QqGroupJumper.joinGroup(ac, code) }
                     }
                     (lifecycleOwner as? DialogFragment)?.dismissAllowingStateLoss()
                 }
                 R.id.tv_share -> {
                     val ac = getAct(lifecycleOwner)
                     if (null!=ac) {
                         // Each click creates a new flag starting at false, shared by ShareHolder
                         // and ShareListener; the permission request uses code 101 and passes the
                         // clicked view along.
                         val share =  AtomicBoolean(false)
                         val shareHold = ShareHolder(share)
                         PermissionHelper.instance.requestPermission(ac,101,ShareListener(shareHold,share,this,v))
                     }
                     (lifecycleOwner as? DialogFragment)?.dismissAllowingStateLoss()
                 }
             }
    }

}
