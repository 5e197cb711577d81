/*
 * Runs work off the calling thread, either on the shared AsyncTask thread pool or, on request, on
 * a new dedicated Thread.
 */
package com.mobile.safespace.utils

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

object AsyncRunner {

    private val mainLooper = Looper.getMainLooper()
    private val mainHandler = Handler(mainLooper)

    private fun getExecutor(): Executor = AsyncTask.THREAD_POOL_EXECUTOR

    /**
     * The lambda is wrapped in FunctionRunnable because the executor accepts only Runnable.
     */
    fun executeInBackground(con: () -> Unit) {
        getExecutor().execute(FunctionRunnable(con))
    }

    fun executeInPool(con: Runnable) {
        getExecutor().execute(con)
    }

    fun executeMaybeNewThread(newThread: Boolean, con: Runnable) {
        if (newThread) {
            Thread(con).start()
        } else {
            executeInPool(con)
        }
    }

}
