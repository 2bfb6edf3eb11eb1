/*
 * Singleton for the share feature. It reports whether the share badge should show, by asking
 * ShareUtil, and makes sure WRITE_EXTERNAL_STORAGE is granted before sharing goes on.
 */
package com.quamevan.player.common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.quamevan.player.utils.ShareUtil

/**
 * The share row's badge and the storage permission sharing needs.
 */
class PermissionHelper private constructor() {

    /** Told when the permission is there. */
    interface PermissionListener {
        fun onGranted()
    }

    /** The badge shows while the app has not been shared for 7 days (ShareUtil). */
    fun isBadgerVisible(): Boolean = ShareUtil.isOverdueNonShare()

    /**
     * Calls listener at once when storage may be written; else asks for it with requestCode, and
     * the answer goes to the activity's onRequestPermissionsResult.
     */
    fun requestPermission(activity: Activity, requestCode: Int, listener: PermissionListener) {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // The listener only fires on this already-granted path. It is not kept when a request is
        // made, so after a grant the activity has to resume the share itself.
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onGranted()
        } else {
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }

    companion object {
        @JvmStatic
        val instance = PermissionHelper()
    }
}
