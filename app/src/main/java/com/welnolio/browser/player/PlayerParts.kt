/*
 * Listeners and callbacks for the player screen, each handing a small job to PlayerBasePresenter,
 * the activity or the log. PlayTask is the one ordered step: it works out the start position off
 * the main thread and only then builds and starts the player on the UI thread.
 */
package com.welnolio.browser.player

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.welnolio.browser.player.widget.CustomPlayer
import com.welnolio.browser.util.AppLogger
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Runs on the presenter's play thread: finds the start position (the given one, else the stored
 * history of the url), then hands the options to the player and starts it on the main thread.
 */
class PlayTask(private val presenter: PlayerBasePresenter,
               private val actRef: WeakReference<AppCompatActivity>,
               private val pos: Long?,
               private val options: GSYVideoOptionBuilder,
               private val player: CustomPlayer?) : Runnable {
    override fun run() {
        // A weak reference lets the activity be collected while the task waits; a collected
        // activity ends the task.
        val act = actRef.get() ?: return
        // An explicit position wins; otherwise the stored position of the current url is used,
        // looked up with an empty string when there is none.
        val start = pos ?: presenter.getHistoryPos(act, presenter.currentUrl ?: "")
        act.runOnUiThread {
            // The activity may have started finishing, or no player was given, by the time this
            // runs; then nothing starts.
            if (!act.isFinishing && player != null) {
                options.setSeekOnStart(start).build(player)
                player.startPlayLogic()
            }
        }
    }
}

/**
 * The player's callbacks, handed on to the presenter.
 */
class VideoCallback(presenter: PlayerBasePresenter, val act: Activity) :
    VideoAllCallBack by presenter

/**
 * The full-screen lock needs nothing from the screen.
 */
object LockClickListener : com.shuyu.gsyvideoplayer.listener.LockClickListener {
    override fun onClick(view: View?, lock: Boolean) {
        AppLogger.log("lock", lock)
    }
}

/**
 * Turns the screen between landscape and portrait.
 */
class OrientationClickListener(private val act: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Only landscape turns to portrait; any other requested value, unspecified included, turns
        // to landscape.
        act.requestedOrientation =
            if (act.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
}

/**
 * The player's back button acts as the system back.
 */
class BackClickListener(private val presenter: PlayerBasePresenter,
                        private val owner: LifecycleOwner) : View.OnClickListener {
    override fun onClick(v: View?) {
        presenter.getAct(owner)?.onBackPressed()
    }
}

/**
 * Each tick shows the clock in the player's corner.
 */
class ProgressConsumer(private val presenter: PlayerBasePresenter) : Consumer<Long> {
    /**
     * One formatter per consumer; the tick value is ignored and the current time is shown, e.g.
     * 09:05.
     */
    private val format = SimpleDateFormat("HH:mm", Locale.getDefault())

    override fun accept(t: Long) {
        // Without a time view the tick does nothing.
        presenter.time?.text = format.format(Date())
    }
}

/**
 * Logs stream errors through AppLogger and nothing else.
 */
object ErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        AppLogger.e(t)
    }
}

/**
 * The error snack bar's action only hides it, which the snack bar does itself.
 */
class RetryClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        AppLogger.log("hide play error")
    }
}

class PlayErrorClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        AppLogger.log("hide play error")
    }
}
