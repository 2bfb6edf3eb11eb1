/*
 * Exposes the player's full-screen button so a screen can set its own click action, such as
 * OrientationClickListener.
 */
package com.welnolio.browser.player.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * The browser's player view; its full-screen button turns the screen.
 */
class CustomPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StandardGSYVideoPlayer(context, attrs) {

    fun setOrientationClickListener(listener: View.OnClickListener) {
        // setOnClickListener replaces whatever listener the button had.
        fullscreenButton.setOnClickListener(listener)
    }
}
