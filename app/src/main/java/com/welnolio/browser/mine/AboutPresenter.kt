/*
 * Fills in an about screen when its lifecycle owner is created: it sets the toolbar title and
 * click handlers, shows a fixed version string, wires an update-check button, and builds one
 * clickable row for each entry of a contact group list. The group list comes from the
 * ContactusGroupUtil cache when one is present and no fetch is running. Otherwise a fetch is
 * started with a QqListLoadCallback that receives this presenter, the owner and the row holder.
 * Each row is built by addQQItem, which renders the entry's caption as HTML and attaches a
 * QqItemClickListener carrying the entry's startup code. Pause, resume and destroy do nothing
 * here.
 */
package com.welnolio.browser.mine

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.quamevan.player.common.contactus.ContactusGroupUtil
import com.quamevan.player.common.contactus.contactinfo
import com.quamevan.player.common.contactus.contactlist
import com.quamevan.player.common.ResourceHelper

import com.quamevan.btso.R
import com.quamevan.player.updateApk.UpdateInfo
import com.welnolio.browser.base.BasePresenter

import g.a.A

import java.util.concurrent.locks.ReentrantLock

class AboutPresenter :BasePresenter(){

    var count: Int = 0

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    /**
     * Inflates with the holder as parent but attachToRoot false, so the row gets the holder's
     * layout params, then adds it last; rows therefore appear in call order.
     */
    fun addQQItem(qq_group_holder:ViewGroup,caption:String,startupCode:String){
        val inflater: LayoutInflater =
            LayoutInflater.from(qq_group_holder.context)
        val item_qq_group:TextView = inflater.inflate(R.layout.add_item_qq_group, qq_group_holder,false) as TextView
        // FROM_HTML_MODE_COMPACT exists only from API 24, so older releases use the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= 24) {
            item_qq_group.text = Html.fromHtml(caption, Html.FROM_HTML_MODE_COMPACT)
        } else {
            item_qq_group.text = Html.fromHtml(caption)
        }
        item_qq_group.setOnClickListener(QqItemClickListener(qq_group_holder,startupCode))
        qq_group_holder.addView(item_qq_group)
    }
    /**
     * A new lock and UpdateInfo are made on every call, and the same UpdateInfo instance is handed
     * to both UpdateCheckOnSubscribe and UpdateCheckSuccess; a failure goes to UpdateCheckError
     * with the same button.
     */
    fun checkVersion(detect_update:Button,lifecycleOwner: LifecycleOwner) {
        val lock: ReentrantLock = ReentrantLock()
        val info = UpdateInfo()
        A.a(UpdateCheckOnSubscribe (lock, info))
            .c(g.a.m.b_2.b())
            .a(g.a.a.b.b_2.a())
            .b(UpdateCheckSuccess(this, detect_update,lifecycleOwner,info),
            UpdateCheckError(detect_update)
        )
    }

    // Uses the cached QQ group list unless it is missing or still being fetched.
    private fun initQQ(lifecycleOwner: LifecycleOwner,qq_group_holder:ViewGroup) {
        // A fetch in progress is treated the same as an empty cache, so another fetch request is
        // made with a new callback instead of reading the cache.
        if(ContactusGroupUtil.isFetching || null == ContactusGroupUtil.getQQGroupInfoList()) {
            ContactusGroupUtil.fetchQQGroupInfoList(
                "https://contact.example/contact/contact_qq_group.json",
                QqListLoadCallback(this,lifecycleOwner,qq_group_holder))
        }else{
            val qqGroupInfoList = ContactusGroupUtil.getQQGroupInfoList()
            setQQList(lifecycleOwner,qq_group_holder, qqGroupInfoList)
        }
    }

    /**
     * Null entries are skipped, so a list with null slots produces rows only for the entries that
     * are present.
     */
    private fun initQQGroup(qq_group_holder: ViewGroup, contactInfo: contactinfo?) {
        if (null == contactInfo) return
        val caption = contactInfo.mCaption
        val startupCode = contactInfo.mStartup_code
        addQQItem(qq_group_holder,caption,startupCode)
    }

    /**
     * Walks indices 0 to size-1 and adds rows in that order; an empty list adds nothing, and
     * existing rows are not removed, so two calls give each entry two rows.
     */
    fun setQQList(lifecycleOwner: LifecycleOwner,qq_group_holder: ViewGroup, qqGroupInfoList: contactlist) {
        val size = qqGroupInfoList.size()
        for (index in 0 until size) {
            val contactInfo = qqGroupInfoList.get(index)
            initQQGroup(qq_group_holder,contactInfo)
        }
    }

    /**
     * Each view is wired only when the lookup finds it, but the group holder is cast without that
     * check and is filled last.
     */
    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        var tv_toolba_title = findViewById(lifecycleOwner,R.id.tv_toolba_title) as TextView?
         if(null != tv_toolba_title) {
             tv_toolba_title?.setOnClickListener (TitleClickListener(this))
             tv_toolba_title?.text = ResourceHelper.getString(R.string.about)
         }
        val imgbt_back = findViewById(lifecycleOwner,R.id.imgbt_back) as View?
        if(null != imgbt_back) {
            imgbt_back?.setOnClickListener  (BackClickListener(this, lifecycleOwner))
        }
        val txt_version= findViewById(lifecycleOwner,R.id.txt_version) as TextView?
        if(null != txt_version) {
            txt_version?.text = "1.5.4.2"
        }
        val detect_update= findViewById(lifecycleOwner,R.id.bt_detect_update) as Button?
         if(null != detect_update) {
             detect_update?.setOnClickListener(DetectUpdateClickListener(detect_update,this,lifecycleOwner))
         }
        val qq_group_holder:ViewGroup = findViewById(lifecycleOwner,R.id.ll_qq_group) as ViewGroup
        initQQ(lifecycleOwner,qq_group_holder)

    }


}
