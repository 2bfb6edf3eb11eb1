/*
 * Binds a video player view to an activity lifecycle, builds its playback options from stored
 * settings, and tracks playback progress so it can be reported when the screen closes. onCreate
 * finds the views, makes this object the media listener, subscribes to EventBus, registers a
 * battery broadcast receiver and starts a 200 ms main-thread timer feeding ProgressConsumer.
 * onProgress keeps currentPos, duration and lastPos current; onDestroy reports them through
 * sendHistory, then releases the player, unregisters the subscriber and receiver and disposes the
 * timer. play builds options with getBaseOptions and queues a PlayTask on a single-thread
 * executor. Playback errors show a snackbar held in errSnackbar, which hideErrUi dismisses.
 */
package com.welnolio.browser.player

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.quamevan.btso.R
import app.player.core.util.EventBusHelper
import com.common.lib.util.Utils
import app.player.core.util.download.MessageEvent
import com.quamevan.player.common.settings.PlayerSettings
import com.quamevan.player.common.widget.BatteryView
import com.quamevan.player.paly.download_base.PlayHistoryBase
import com.quamevan.player.paly.download_base.PlayHistoryHelper
import com.quamevan.player.receiver.BatteryChangedReceiver
import com.quamevan.player.receiver.BatteryChangedReceiver.BatterStateEvent
import com.google.android.material.snackbar.Snackbar
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack
import com.shuyu.gsyvideoplayer.player.IjkPlayerManager
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.welnolio.browser.act.BaseActivity
import com.welnolio.browser.base.BasePresenter
import com.welnolio.browser.util.AppLogger
import com.welnolio.browser.player.widget.CustomPlayer
import com.welnolio.browser.widget.SnackBar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Implements the progress, video callback and media player listener interfaces itself, so all
 * three event streams arrive in the overrides below, most of which only log or do nothing.
 */
abstract class PlayerBasePresenter : BasePresenter(),
    GSYVideoProgressListener,
    VideoAllCallBack,
    GSYMediaPlayerListener {
    /**
     * Intent extra keys; PLAY_URI is read by getPlayUrl and PLAY_TITLE by getPlayTitle.
     */
    companion object {
        const val PLAY_URI = "PLAY_URI"
        const val PLAY_TITLE = "PLAY_TITLE"
        const val VIDEO_TYPE = "VIDEO_TYPE"
    }

    /**
     * Stays null until onCreate finds it; every use goes through a safe call, so calls made before
     * onCreate do nothing.
     */
    var player: CustomPlayer? = null

    init {
        IjkPlayerManager.setLogLevel(8)
    }

    internal var battery: BatteryView? = null

    internal var time: TextView? = null

    internal var errSnackbar: Snackbar? = null

    /**
     * Written as a side effect of getPlayUrl and sent as the history url by sendHistory.
     */
    var originUrl: String? = null

    var currentPos: Int = 0

    var duration: Int = 0

    /**
     * Moves only on the first report or on a jump; with the 10 * 1000 threshold below, millisecond
     * positions mean a jump of more than ten seconds.
     */
    var lastPos: Int = 0

    private var timeDispose: Disposable? = null

    /**
     * One worker thread, so PlayTasks from repeated play calls run one at a time in the order
     * submitted.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Volatile because it can be read off the main thread; starting at true makes the first
     * onResume also call onVideoResume.
     */
    @Volatile
    var paused: Boolean = true

    private var isPlay: Boolean = false

    var currentUrl: String? = null


    private var batteryReceiver: BroadcastReceiver? = null

    /**
     * Sets global show and render types before building, so they affect every player created
     * afterwards, not just this builder; the title falls back to a fixed placeholder when the
     * intent has no PLAY_TITLE.
     */
    fun getBaseOptions(act: Activity): GSYVideoOptionBuilder {
        applyScreenSettings()
        IjkPlayerManager.setLogLevel(8)
        // A stored value of 1 turns MediaCodec decoding and its texture mode on; any other value
        // turns both off.
        if (PlayerSettings.getRenderType() == 1) {
            GSYVideoType.setRenderType(1)
            GSYVideoType.enableMediaCodec()
            GSYVideoType.enableMediaCodecTexture()
        } else {
            GSYVideoType.setRenderType(0)
            GSYVideoType.disableMediaCodec()
            GSYVideoType.disableMediaCodecTexture()
        }
        val title = getPlayTitle(act) ?: "暂无"
        val builder = GSYVideoOptionBuilder()
            .setIsTouchWiget(true)
            .setAutoFullWithSize(true)
            .setShowFullAnimation(true)
            .setNeedLockFull(true)
            .setRotateWithSystem(false)
            .setGSYVideoProgressListener(this)
            .setVideoAllCallBack(this)
            .setStartAfterPrepared(true)
            .setPlayPosition(0)
            .setVideoTitle(title)
        // The thumbnail is a fresh empty ImageView, and this second setVideoAllCallBack call
        // passes a VideoCallback in place of this presenter.
        builder.setThumbImageView(ImageView(act)).setVideoAllCallBack(VideoCallback(this, act))
            .setLockClickListener(LockClickListener)
        // Set on the current player rather than the builder, so it only takes effect when onCreate
        // has already found the view.
        player?.setOrientationClickListener(OrientationClickListener(act))
        return builder
    }

    // Maps the stored screen ratio setting to the player's show type
    fun applyScreenSettings() {
        // Values 0 and 2 share one show type, as do 1 and 3; a value outside 0..5 matches no
        // branch and leaves the previous global show type in place.
        when (PlayerSettings.getShowType()) {
            0 -> GSYVideoType.setShowType(0)
            1 -> GSYVideoType.setShowType(-4)
            2 -> GSYVideoType.setShowType(0)
            3 -> GSYVideoType.setShowType(-4)
            4 -> GSYVideoType.setShowType(1)
            5 -> GSYVideoType.setShowType(2)
        }
    }

    /**
     * The layout must contain gsy_player, battery and tv_time, or the fields stay null and the
     * calls that depend on them are skipped.
     */
    override fun onCreate(owner: LifecycleOwner) {
        player = findViewById(owner, R.id.gsy_player)
        battery = findViewById(owner, R.id.battery)
        time = findViewById(owner, R.id.tv_time)
        player?.gsyVideoManager?.setListener(this@PlayerBasePresenter)
        player?.backButton?.setOnClickListener(BackClickListener(this, owner))
        EventBus.getDefault().register(this)


        // Registered on the activity from getAct; onDestroy unregisters through the same lookup,
        // so both sides are skipped together when no activity is found.
        batteryReceiver = BatteryChangedReceiver().also {
            getAct(owner)?.registerReceiver(
                it,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )
        }

        // Fires at once and then every 200 ms on the main thread; the subscription is kept so
        // onDestroy can stop it.
        timeDispose = Observable.interval(0, 200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe(ProgressConsumer(this), ErrorConsumer)
    }

    /**
     * Delivered on the main thread, so it can update the battery view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBatteryChanged(event: BatterStateEvent) {
        battery?.setProgress(event.percent)
        // Any nonzero plugged state counts as charging.
        battery?.charging = event.plugged != 0
    }

    @CallSuper
    override fun onResume(owner: LifecycleOwner) {
        // Resumes only after a pause; with paused starting true, the very first resume also calls
        // onVideoResume.
        if (paused)
            player?.onVideoResume()
        paused = false
    }

    @CallSuper
    override fun onPause(owner: LifecycleOwner) {
        paused = true
        player?.onVideoPause()
    }

    @CallSuper
    override fun onDestroy(owner: LifecycleOwner) {
        // A zero field falls back to the player's own value, e.g. duration 0 with player.duration
        // 90000 reports 90000, and 0 when there is no player.
        sendHistory(
            if (duration == 0) player?.duration?.toLong() ?: 0 else duration.toLong(),
            if (currentPos == 0) player?.playPosition?.toLong() ?: 0 else currentPos.toLong()
        )
        // The history is sent before release, while the fallback values can still be read from the
        // player.
        player?.release()
        EventBusHelper.post(MessageEvent(1125, null))
        EventBus.getDefault().unregister(this)
        batteryReceiver?.apply { getAct(owner)?.unregisterReceiver(this) }
        timeDispose?.dispose()
    }

    /**
     * Subclasses may override; the base version posts a record with an empty title and originUrl,
     * which is null if getPlayUrl never ran.
     */
    open fun sendHistory(duration: Long, pos: Long) {
        EventBusHelper.post(
            MessageEvent(
                1124,
                PlayHistoryBase.PlayHistory().apply {
                    title = ""
                    this.duration = duration
                    url = originUrl
                    position = pos
                })
        )
    }

    open fun onConfigurationChanged(newConfig: Configuration?, activity: BaseActivity) {
        if (isPlay)
            if (paused) {
            } else {
            }
    }


    override fun onBackPress(act: AppCompatActivity): Boolean {
        return super.onBackPress(act)
    }

    /**
     * apply returns the extra unchanged, so the caller gets the PLAY_URI value and originUrl is
     * overwritten with it, or with null when it is missing.
     */
    fun getPlayUrl(owner: LifecycleOwner): String? {
        return getAct(owner)?.intent?.getStringExtra(PLAY_URI)
            .apply { originUrl = this }
    }

    fun getPlayTitle(activity: Activity?) = activity?.intent?.getStringExtra(PLAY_TITLE)

    override fun onClickStartIcon(url: String?, vararg objects: Any?) {
    }

    override fun onClickStop(url: String?, vararg objects: Any?) {
    }

    override fun onClickBlank(url: String?, vararg objects: Any?) {
    }

    override fun onClickSeekbar(url: String?, vararg objects: Any?) {
    }

    override fun onAutoComplete(url: String?, vararg objects: Any?) {
    }

    override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
    }

    override fun onClickStartThumb(url: String?, vararg objects: Any?) {
    }

    override fun onClickBlankFullscreen(url: String?, vararg objects: Any?) {
    }

    override fun onPrepared(url: String?, vararg objects: Any?) {
    }

    override fun onQuitSmallWidget(url: String?, vararg objects: Any?) {
    }

    override fun onClickStartError(url: String?, vararg objects: Any?) {
    }

    override fun onClickResume(url: String?, vararg objects: Any?) {
    }

    override fun onStartPrepared(url: String?, vararg objects: Any?) {
    }

    override fun onClickStopFullscreen(url: String?, vararg objects: Any?) {
    }

    override fun onTouchScreenSeekLight(url: String?, vararg objects: Any?) {
    }

    override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
    }

    override fun onEnterSmallWidget(url: String?, vararg objects: Any?) {
    }

    override fun onTouchScreenSeekVolume(url: String?, vararg objects: Any?) {
    }

    override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) {
    }

    override fun onClickSeekbarFullscreen(url: String?, vararg objects: Any?) {
    }

    override fun onTouchScreenSeekPosition(url: String?, vararg objects: Any?) {
    }

    override fun onProgress(progress: Int, secProgress: Int, currentPosition: Int, duration: Int) {
        currentPos = currentPosition
        this.duration = duration
        // For example, with lastPos 5000 a report of 12000 leaves it (difference 7000), while
        // 16000 moves it (difference 11000).
        if (lastPos == 0 || abs(currentPosition - lastPos) > 10 * 1000) {
            lastPos = currentPosition
        }

    }

    override fun onCompletion() {
        AppLogger.log("onCompletion")
    }

    override fun onBufferingUpdate(percent: Int) {
        AppLogger.log("onBufferingUpdate", percent)

    }

    override fun onSeekComplete() {
    }

    /**
     * Replaces the previous errSnackbar reference with a new snackbar showing the error code,
     * whose action button uses RetryClickListener.
     */
    override fun onError(what: Int, extra: Int) {
        player?.apply {
            Utils.getApp().getString(R.string.play_err, what).also {
                errSnackbar = SnackBar().show(
                    this,
                    it,
                    3,
                    R.id.norbelio_snack_bar_action,
                    RetryClickListener(),
                    Utils.getApp().getString(
                        R.string.hide_play_err
                    ),
                    Int.MAX_VALUE
                )
            }
            AppLogger.log("onError", what, extra)
        }
    }

    override fun onInfo(what: Int, extra: Int) {
        AppLogger.log("onInfo", what, extra)

    }

    override fun onVideoSizeChanged() {
        AppLogger.log("onVideoSizeChanged")

    }

    override fun onAutoCompletion() {
        AppLogger.log("onAutoCompletion")
    }

    override fun onVideoPause() {
        AppLogger.log("onVideoPause")
    }

    override fun onVideoResume() {
        AppLogger.log("onVideoResume")

    }

    override fun onVideoResume(b: Boolean) {
        AppLogger.log("onVideoResume", b)
    }

    override fun onBackFullscreen() {
    }

    override fun onPrepared() {
        AppLogger.log("onPrepared")

    }

    /**
     * Shows a snackbar only when the first extra argument is an Int; an empty list or any other
     * type returns without one.
     */
    override fun onPlayError(url: String?, vararg objects: Any?) {
        player?.apply {
            if (objects.isNotEmpty()) {
                val err = objects[0]
                val code = (err as? Int) ?: return
                val msg = if (code == -10000) {
                    Utils.getApp().getString(R.string.play_err, code)
                } else {
                    Utils.getApp().getString(R.string.play_err, code)
                }

                errSnackbar = SnackBar().show(
                    this,
                    msg,
                    3,
                    R.id.norbelio_snack_bar_action,
                    PlayErrorClickListener(),
                    Utils.getApp().getString(R.string.hide_play_err),
                    Int.MAX_VALUE
                )
                AppLogger.log("onError", code)
            }
        }

    }


    /**
     * Dismisses only a visible snackbar; a null or hidden one is left alone.
     */
    fun hideErrUi() {
        if (errSnackbar?.isShown == true) {
            errSnackbar?.dismiss()
        }
    }

    /**
     * Returns true only when all three storage and phone-state permissions are already granted;
     * otherwise it asks only for the missing ones with request code 200 and returns false, so the
     * answer comes later through the activity's permission callback.
     */
    fun requestPermissions(activity: Activity): Boolean {
        val permissions = arrayOf(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val pl: MutableList<String> = ArrayList()
        Collections.addAll(pl, *permissions)
        pl.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        var isOK = false
        val p: MutableList<String> = ArrayList()
        for (permission in pl) {
            val checkSelfPermission = ContextCompat.checkSelfPermission(activity, permission)
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) p.add(permission)
        }
        // Example: if only READ_PHONE_STATE is denied, p holds that one entry, it is requested,
        // and false is returned.
        if (p.size > 0) ActivityCompat.requestPermissions(
            activity,
            p.toTypedArray(),
            200
        ) else isOK = true
        return isOK
    }


    internal fun getHistory(): PlayHistoryBase? {
        return null
    }


    open fun onEventHistoryPos(act: AppCompatActivity, pos: Long) {
    }

    /**
     * Reads the saved resume position for the url from PlayHistoryHelper.
     */
    internal fun getHistoryPos(context: Context, url: String): Long {
        return PlayHistoryHelper.getPos(context, url)
    }

    /**
     * Records currentUrl, forces the fullscreen flag, builds options with the url and cache
     * choice, swaps in the back-arrow icon, and leaves loading to PlayTask on the executor; pos
     * defaults to null.
     */
    fun play(act: AppCompatActivity, player: CustomPlayer?, path: String, cache: Boolean, pos: Long? = null) {
        currentUrl = path
        player?.setIfCurrentIsFullscreen(true)
        val baseOptions = getBaseOptions(act).setUrl(path).setCacheWithPlay(cache)
        player?.apply {
            backButton?.also {
                it.setImageDrawable(ContextCompat.getDrawable(act, R.drawable.ic_arrow_back))
            }
        }
        // Weak so a task still waiting in the queue does not keep a finished activity alive.
        val actWeakReference = WeakReference(act)
        executor.execute(PlayTask(this, actWeakReference, pos, baseOptions, player))
    }

    /**
     * Does nothing when getAct finds no activity for the owner.
     */
    fun play(owner: LifecycleOwner, player: CustomPlayer?, path: String, cache: Boolean, pos: Long? = null) {
        getAct(owner)?.also { play(it, player, path, cache, pos) }
    }
}
