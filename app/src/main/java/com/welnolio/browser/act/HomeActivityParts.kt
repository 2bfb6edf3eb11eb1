/*
 * Click listeners of HomeActivity: one opens the mine menu dialog in the activity's fragment
 * manager, the other handles the permission dialog by asking again or closing every screen.
 */
package com.welnolio.browser.act

import android.content.DialogInterface
import android.view.View
import com.welnolio.browser.mine.MineDialogFragment

/** The "My" button of the browser home: opens the mine menu. */
class MyClickListener(private val activity: HomeActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        MineDialogFragment.show(activity.supportFragmentManager)
    }
}

/** The permission dialog: "retry" asks again, "close app" closes every screen. */
class PermissionRetryListener(private val activity: HomeActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Only the positive button asks again. Every other button, negative or neutral alike,
        // closes all screens.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.requestPermissions()
        } else {
            BaseActivity.finishAll()
        }
    }
}
