/*
 * Stand-in for the virtual-app engine's activity-thread callback hook. There are no virtual
 * processes here, so the environment is never bad, and inject leaves it good.
 */
package com.torrabex.virtual.client.hook.proxies.am

class HCallbackStub private constructor() {
    var isEnvBad: Boolean = false
        private set

    fun inject() {
        isEnvBad = false
    }

    companion object {
        private val stub = HCallbackStub()

        @JvmStatic
        fun getDefault(): HCallbackStub = stub
    }
}
