/*
 * Shows a DialogFragment through a softly held FragmentManager, first dismissing any dialog
 * already under the same tag. It does nothing if the manager has been collected, destroyed or has
 * saved its state, where show() would throw.
 */
package com.quamevan.player.common.dialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.lang.ref.SoftReference

/**
 * Shows a dialog fragment under a tag, in place of one already shown under it; nothing when the
 * screen is gone or its state is saved.
 */
object DialogUtil {
    @JvmStatic
    fun showDialog(fmRef: SoftReference<FragmentManager>, tag: String, dialog: DialogFragment) {
        val fm = fmRef.get() ?: return
        if (fm.isDestroyed || fm.isStateSaved) {
            return
        }
        (fm.findFragmentByTag(tag) as? DialogFragment)?.dismissAllowingStateLoss()
        dialog.show(fm, tag)
    }
}
