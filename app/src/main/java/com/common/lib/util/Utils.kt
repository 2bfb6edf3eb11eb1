/*
 * Exposes the app context from UtilBase and an icon font that is loaded on first use and then
 * cached in iconFont.
 */
package com.common.lib.util

import android.content.Context
import android.graphics.Typeface
import com.quamevan.player.common.UtilBase

/**
 * App-wide context and the icon font of the browser screens.
 */
object Utils {
    private var iconFont: Typeface? = null

    @JvmStatic
    fun getApp(): Context = UtilBase.getAppContext()

    /**
     * The icon font file is assets/iconfont.ttf; without it, the plain default face.
     */
    @JvmStatic
    fun iconFont(): Typeface {
        if (iconFont == null) {
            iconFont = try {
                Typeface.createFromAsset(getApp().assets, "iconfont.ttf")
            } catch (e: RuntimeException) {
                // A missing or unreadable asset throws a RuntimeException; DEFAULT is then cached
                // too, so the load is not retried.
                Typeface.DEFAULT
            }
        }
        return iconFont!!
    }
}
