/*
 * Adapts a Kotlin lambda to Runnable for executors such as AsyncRunner's.
 */
package com.mobile.safespace.utils

internal class FunctionRunnable(private val function: () -> Unit) : Runnable {

    override fun run() {
        function()
    }
}
