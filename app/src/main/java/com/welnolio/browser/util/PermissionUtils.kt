/*
 * A toast helper that uses the activity only to reach its application context.
 */
package com.welnolio.browser.util

import android.app.Activity
import android.widget.Toast

/**
 * Messages shown by the browser screens around permission and link handling.
 */
object PermissionUtils {

    /**
     * A short toast. It is shown on the application context, since callers may already have
     * finished the activity (HubWebActivity does so before telling that the link was unreadable).
     */
    @JvmStatic
    fun showMessage(activity: Activity, msg: String) {
        // The activity object itself is not referenced by the toast, only its application context.
        Toast.makeText(activity.applicationContext, msg, Toast.LENGTH_SHORT).show()
    }
}
