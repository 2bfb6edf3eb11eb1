/*
 * Displays the error-log layout; the companion openInstance launches it in a new task so any
 * Context, not only an activity, can open it.
 */
package com.quamevan.player.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.quamevan.so.R

class ErrorLogActivity : BaseActivity() {

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error_log)
        Thread {

        }.start()
    }

    companion object {
        fun openInstance(context: Context) {
            context.startActivity(Intent(context, ErrorLogActivity::class.java).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
            ))
        }
    }
}
