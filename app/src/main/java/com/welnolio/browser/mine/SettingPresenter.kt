/*
 * Builds the settings screen once, in onCreate. It titles the toolbar and wires the back button.
 * It then seeds seven toggle switches from ConnectivityUtil.settings and attaches a listener to
 * each. Last, it fills a radio group with one button per storage path from FileUtils, and checks
 * the button whose path begins the saved setting path. Any id for which findViewById yields null
 * is skipped without error.
 */
package com.welnolio.browser.mine

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import app.player.common.util.ResourceHelper
import app.player.common.util.Utils
import app.player.common.util.storage.FileUtils
import app.player.common.util.settings.ConnectivityUtil
import app.browser.core.mine.AllowDownloadNoWifiListener
import app.browser.core.mine.AutomateDownloadListener
import app.browser.core.mine.AutomatePlayNextListener
import app.browser.core.mine.AutomateSwitchingListener
import app.browser.core.mine.BackClickListener
import app.browser.core.mine.CodingTitleClickListener
import app.browser.core.mine.FrameTitleClickListener
import app.browser.core.mine.NotGetPicNotInWifiListener
import app.browser.core.mine.NotPromptAnymoreListener
import app.browser.core.mine.RadioClickListener
import app.browser.core.mine.RadioInitRunnable
import app.browser.core.mine.SkipOverHeadTailListener
import com.quamevan.btso.R
import com.quamevan.player.common.widget.SwitchButton
import com.welnolio.browser.act.BaseActivity
import com.welnolio.browser.base.BasePresenter
import java.lang.ref.SoftReference

/**
 * Every view lookup and the activity come from the owner passed into the callback, not from fields
 * on this class.
 */
class SettingPresenter: BasePresenter() {

    override fun onCreate(owner: LifecycleOwner) {

        findViewById(owner, R.id.tv_toolba_title)?.apply{
            (this as TextView).text = ResourceHelper.getString(R.string.setting)
        }

        findViewById(owner, R.id.imgbt_back)?.apply {
            setOnClickListener(BackClickListener(this@SettingPresenter, owner))
        }

        initContentView(owner)
        initCachePath(owner)
    }

    /**
     * Resume, pause and destroy do no work, so switch states and storage figures are read only
     * when the screen is created.
     */
    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    /**
     * Calls initSwitch once per switch id. Each id must also have a branch in initSwitch's when,
     * or its view is found and then left untouched.
     */
    private fun initContentView(owner: LifecycleOwner)
    {
        initSwitch(owner, R.id.sb_custom_allow_download_nowifi)
        initSwitch(owner, R.id.sb_custom_automate_download)
        initSwitch(owner, R.id.sb_custom_not_prompt_anymore)
        initSwitch(owner, R.id.sb_custom_not_getpic_not_inwifi)
        initSwitch(owner, R.id.sb_custom_automate_switching_source)
        initSwitch(owner, R.id.sb_custom_skip_over_head_tail)
        initSwitch(owner, R.id.sb_custom_automate_play_next_episode)

        (findViewById(owner, R.id.tv_choose_play_setting_coding_title) as TextView?)?.apply{
            setOnClickListener(CodingTitleClickListener(this@SettingPresenter, owner))
        }

        (findViewById(owner, R.id.tv_choose_choose_play_frame_title) as TextView?)?.apply{
            setOnClickListener(FrameTitleClickListener(this@SettingPresenter, owner))
        }
    }

    /**
     * Adds one radio button per entry in fileUtils.paths. An empty list leaves the group with no
     * buttons.
     */
    private fun initCachePath(owner: LifecycleOwner)
    {
        // The activity is held only softly during the loop. If get() returns null, no button is
        // added for that path.
        val wekRefAct = SoftReference<BaseActivity>(getBaseAct(owner))

        val fileUtils = FileUtils(getBaseAct(owner))
        val setPath = FileUtils.getSetting(getBaseAct(owner))
            .fullPath
        val pathInfoList = fileUtils.paths
        (findViewById(owner, R.id.radio_group) as RadioGroup?)?.apply{
            pathInfoList.size.let{
                for (i in 0 until it)
                {
                    val path = FileUtils.getPathItem(pathInfoList[i])
                    // Space is measured through the application context, not the activity.
                    val freeSpace = FileUtils.getFreeSpace(Utils.appHolder.context(), path)
                    val totalSpace = FileUtils.getTotalSpace(Utils.appHolder.context(), path)
                    wekRefAct.get()?.run{
                        // The label uses i + 1, so the first path is shown as 1.
                        val txt = String.format(resources.getString(R.string.storage_info),
                            i + 1, FileUtils.formatSize(freeSpace),
                            FileUtils.formatSize(totalSpace))
                        // checked is true only when setPath starts with path. For setPath
                        // "/storage/emulated/0/Download" and path "/storage/emulated/0", indexOf
                        // returns 0, so the button is checked. If path is absent, indexOf returns
                        // -1 and the button starts unchecked.
                        addButton(i,
                            fileUtils, this@apply, txt, path,
                            setPath.indexOf(path) == 0)
                    }
                }
            }
        }
    }

    /**
     * Inflates one row into the group. The label, path and initial checked flag go to both the
     * click listener and the deferred initializer.
     */
    private fun addButton(idx:Int, fileUtils: FileUtils, radioGroup: RadioGroup,
                          desc: String, path:String, checked:Boolean){
        // Inflating with attachToRoot false and then calling addView gives the row layout params
        // from the RadioGroup, and keeps the returned view as the row itself.
        val view = LayoutInflater.from(radioGroup.context).inflate(R.layout.add_radio_layout,
            radioGroup, false)
        radioGroup.addView(view)
        val bt = view.findViewById<RadioButton>(R.id.add_radio_bt)
        bt.text = desc
        // The path is kept as the button's tag, so code holding only the button can recover its
        // storage root.
        bt.tag = path
        bt.setOnClickListener (RadioClickListener(desc, path, fileUtils, radioGroup, checked))
        //在消息队列的下一轮中初始化 RadioButton
        Handler().post(
            RadioInitRunnable(bt, desc, path, fileUtils, radioGroup, checked)
        )

        // The second text view shows the detail string that FileUtils.getPathInfo returns for this
        // path.
        val tv = view.findViewById<View>(R.id.add_radio_info)
        (tv as TextView).text = FileUtils.getPathInfo(path)
    }

    /**
     * Applies the stored value before registering the listener, so no listener is present while
     * the initial state is set. Each listener is passed as a single shared object, not as a new
     * instance per view.
     */
    private fun initSwitch(owner: LifecycleOwner, id:Int)
    {
        findViewById(owner, id)?.apply {
            // There is no else branch, so an unlisted id leaves its view unchanged.
            when(id)
            {
                R.id.sb_custom_allow_download_nowifi ->{
                    (this as SwitchButton).setCheckedForFirst(
                        ConnectivityUtil.settings
                            .isAllowDownloadNoWifi(Utils.appHolder.context()))

                    setOnCheckedChangeListener (AllowDownloadNoWifiListener)

                }

                R.id.sb_custom_automate_download ->{

                    (this as SwitchButton).setCheckedForFirst(
                        ConnectivityUtil.settings
                            .isAutomateDownload(Utils.appHolder.context()))

                    setOnCheckedChangeListener(AutomateDownloadListener)

                }

                R.id.sb_custom_not_prompt_anymore ->{

                    (this as SwitchButton).setCheckedForFirst(
                        ConnectivityUtil.settings
                            .isNotPromptAnymore(Utils.appHolder.context()))

                    setOnCheckedChangeListener (NotPromptAnymoreListener)

                }

                R.id.sb_custom_not_getpic_not_inwifi ->{

                    (this as SwitchButton).setCheckedForFirst(
                        ConnectivityUtil.settings
                            .isNotGetPicNotInWifi(Utils.appHolder.context()))

                    setOnCheckedChangeListener (NotGetPicNotInWifiListener)

                }

                // From here on the getters take no context argument, unlike the four cases above.
                R.id.sb_custom_automate_switching_source ->{

                    (this as SwitchButton).setCheckedForFirst(
                        ConnectivityUtil.settings
                            .isAutomateSwitchingSource())

                    setOnCheckedChangeListener (AutomateSwitchingListener)

                }

                R.id.sb_custom_skip_over_head_tail ->{

                    (this as SwitchButton).setCheckedForFirst(
                        ConnectivityUtil.settings
                            .isSkipOverHeadTail())

                    setOnCheckedChangeListener (SkipOverHeadTailListener)

                }

                R.id.sb_custom_automate_play_next_episode ->{

                    (this as SwitchButton).setCheckedForFirst(
                        ConnectivityUtil.settings
                            .isAutomatePlayNextEpisode())

                    setOnCheckedChangeListener (AutomatePlayNextListener)

                }
            }
        }
    }
}
