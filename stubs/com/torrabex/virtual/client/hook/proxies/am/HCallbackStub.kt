/*
 * Stand-in for the virtual-app engine's activity-thread callback hook. There are no virtual
 * processes here, so the environment is never bad and inject only records that it ran.
 */
package com.torrabex.virtual.client.hook.proxies.am

class HCallbackStub private constructor() {
    var isEnvBad: Boolean = false
        private set
    var injected: Boolean = false
        private set

    fun inject() {
        injected = true
        isEnvBad = false
    }

    companion object {
        private val stub = HCallbackStub()

        @JvmStatic
        fun getDefault(): HCallbackStub = stub
    }
}
