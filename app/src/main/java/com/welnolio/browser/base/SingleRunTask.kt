/*
 * A Runnable for a worker thread that calls the job and posts its outcome to the main looper, the
 * result to doneOnMain or an exception to errOnMain.
 */
package com.welnolio.browser.base

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable

/**
 * Runs a background job of BasePresenter.singleRun and hands its result, or its error, to the
 * main thread.
 */
class SingleRunTask<T>(private val presenter: BasePresenter,
                       private val background: Callable<T>,
                       private val doneOnMain: BasePresenter.SingleDone<T>,
                       private val errOnMain: BasePresenter.ErrCallBack?) : Runnable {

    override fun run() {
        // The handler is bound to the main looper, so both callbacks run on the main thread
        // whichever thread calls run().
        val handler = Handler(Looper.getMainLooper())
        try {
            val result = background.call()
            handler.post { doneOnMain.onDone(result) }
        } catch (e: Exception) {
            // An exception reaches the main thread only when errOnMain is given. Throwables that
            // are not Exceptions are not caught here.
            errOnMain?.let { handler.post { it.onError(e) } }
        }
    }
}
