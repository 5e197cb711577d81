/* Stand-in for the virtual-app engine's crash handler hook. */
package com.torrabex.virtual.client.core

interface CrashHandler {
    fun handleUncaughtException(thread: Thread?, throwable: Throwable?)
}
