/*
 * request filters out the permissions already granted, then either answers directly or commits a
 * RequestFragment. The fragment sends the system request when it starts, delivers the combined
 * result to the callback once, and then removes itself.
 */
package com.common.base.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.lang.ref.SoftReference

/**
 * Asks for the storage permission a download needs before it starts: the callback gets the answer
 * at once when it is granted already, else after the system dialog (through a view-less fragment
 * added to the given fragment manager).
 */
object PermissionHelper {

    interface Callback {
        fun onResult(granted: Boolean)
    }

    private val STORAGE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @JvmStatic
    fun request(activity: Activity, fm: SoftReference<FragmentManager>, callback: Callback) {
        val missing = STORAGE.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        val manager = fm.get()
        // With nothing missing, the answer is true even without a manager; with permissions
        // missing but the manager reference cleared, it is false and no dialog is shown.
        if (missing.isEmpty() || manager == null) {
            callback.onResult(missing.isEmpty())
            return
        }
        manager.beginTransaction().add(RequestFragment(missing.toTypedArray(), callback), "permission").commitAllowingStateLoss()
    }

    /**
     * When the system recreates this fragment, it uses the no-argument constructor, so that
     * instance has no permissions and no callback; it asks nothing and reports nothing.
     */
    class RequestFragment() : Fragment() {
        private var permissions: Array<String> = emptyArray()
        private var callback: Callback? = null

        constructor(permissions: Array<String>, callback: Callback) : this() {
            this.permissions = permissions
            this.callback = callback
        }

        override fun onStart() {
            super.onStart()
            if (permissions.isNotEmpty()) {
                requestPermissions(permissions, 301)
                // Cleared after sending so that a later onStart, such as on return from the
                // dialog, does not ask again.
                permissions = emptyArray()
            }
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // Empty grantResults, as when the request is interrupted, counts as denied, and a
            // single denied entry makes the whole result false.
            callback?.onResult(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            callback = null
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
