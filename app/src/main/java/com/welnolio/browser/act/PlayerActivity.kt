/*
 * Hosts video playback by choosing one of four presenters from a numeric video type and
 * registering it as a lifecycle observer, so the presenter follows the activity's lifecycle. The
 * type comes from the VIDEO_TYPE extra when positive, otherwise from VideoTypeResolver applied to
 * the PLAY_URI extra. Back presses, configuration changes and EventBus history-position events are
 * forwarded to the chosen presenter. Registration with EventBusHelper in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.welnolio.browser.act

import android.content.res.Configuration
import android.os.Bundle
import com.quamevan.btso.R
import app.player.core.util.EventBusHelper
import com.quamevan.player.common.download.DownloadTaskEvent
import com.welnolio.browser.media.VideoTypeResolver
import com.welnolio.browser.player.CachingOnlinePlayerPresenter
import com.welnolio.browser.player.LocalContentPlayerPresenter
import com.welnolio.browser.player.LocalPlayerPresenter
import com.welnolio.browser.player.OnLinePlayerPresenter
import com.welnolio.browser.player.PlayerBasePresenter
import com.welnolio.browser.util.AppLogger
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PlayerActivity : BaseActivity() {

    /**
     * Null until onCreate picks a type of 1 to 4; any other or missing type leaves it null, and
     * every forwarding call below then does nothing.
     */
    var currentPresenter: PlayerBasePresenter? = null

    override fun initStatusBar() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.log("PlayerActivity onCreate")
        setContentView(R.layout.act_player)
        EventBusHelper.register(this)
        var uri: Int? = null
        intent?.run {
            val type = getIntExtra("VIDEO_TYPE", -1)
            // Both the -1 default and an explicit 0 count as absent, so either one sends the type
            // lookup to the PLAY_URI fallback.
            if (type > 0) {
                uri = type
            }
        }
        // Fall back to deriving the video type from the play URI
        if (uri == null) {
            val src = this.intent?.getStringExtra("PLAY_URI")
            uri = if (src == null) {
                null
            }else {
                VideoTypeResolver.resolve(src)
            }
        }
        when (uri) {
            1 -> {
                currentPresenter = LocalPlayerPresenter()
                lifecycle.addObserver(currentPresenter!!)
            }
            2 -> {
                currentPresenter = LocalContentPlayerPresenter()
                lifecycle.addObserver(currentPresenter!!)
            }
            3 -> {
                currentPresenter = OnLinePlayerPresenter()
                lifecycle.addObserver(currentPresenter!!)
            }
            4 -> {
                currentPresenter = CachingOnlinePlayerPresenter()
                lifecycle.addObserver(currentPresenter!!)
            }
        }

    }

    override fun onBackPressed() {

        // The presenter's answer only selects the log message; both branches still call
        // super.onBackPressed().
        if(currentPresenter?.onBackPress(this) == true){
            AppLogger.log("onBackPressed")
            super.onBackPressed()
        }else{
            AppLogger.log("onBackPressed in presenter")
            super.onBackPressed()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        currentPresenter?.onConfigurationChanged(newConfig,this)
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventHistoryPos(event: DownloadTaskEvent) {
        // Only this message type is handled, and a payload that parses to null is passed on as
        // position 0.
        if (event.mMsgType == 1127) {
            val pos = EventBusHelper.parse(event.mMsgData, Long::class.java) ?: 0L
            currentPresenter?.onEventHistoryPos(this,pos)
        }
    }

}
