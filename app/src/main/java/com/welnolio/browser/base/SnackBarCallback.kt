/*
 * An empty click listener whose only use is to give a snack bar an action button.
 */
package com.welnolio.browser.base

import android.view.View

/**
 * Action of a one-shot tip ("OK"): the snack bar closes itself on the click, nothing more to do.
 */
class SnackBarCallback : View.OnClickListener {
    override fun onClick(v: View?) {}
}
