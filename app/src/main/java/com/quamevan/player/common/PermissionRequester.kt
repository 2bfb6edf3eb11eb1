/*
 * Singleton that narrows a permission list to the ones not yet granted and asks for only those, in
 * one system request.
 */
package com.quamevan.player.common

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for the permissions of a list that are not granted yet; the answer reaches the activity's
 * onRequestPermissionsResult with REQUEST_CODE.
 */
class PermissionRequester private constructor() {

    fun request(activity: Activity, permissions: Array<String>) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        // When everything is already granted, no request is made and onRequestPermissionsResult is
        // never called, so callers must not wait for it.
        if (missing.isNotEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
        }
    }

    companion object {
        const val REQUEST_CODE = 1
        @JvmStatic
        val instance = PermissionRequester()
    }
}
