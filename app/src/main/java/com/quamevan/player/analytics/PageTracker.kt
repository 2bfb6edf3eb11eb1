/*
 * Forwards a page-resume event to Umeng's MobclickAgent with the application context, and can be
 * called statically from Java.
 */
package com.quamevan.player.analytics

import com.quamevan.player.common.UtilBase
import com.umeng.analytics.MobclickAgent

/**
 * Page statistics (Umeng analytics).
 */
object PageTracker {
    @JvmStatic
    fun onResume() {
        MobclickAgent.onResume(UtilBase.getAppContext())
    }
}
