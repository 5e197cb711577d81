/*
 * Reads the device's CPU ABI by reflection on the hidden android.os.SystemProperties class and
 * tests it with contains; any reflection or cast failure yields false instead of throwing.
 */
package com.mobile.safespace.utils

object CpuAbiChecker {

    fun isCpuAbiMatched(): Boolean {
        return try {
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getDeclaredMethod("get", String::class.java)
            val result = method.invoke(null, "ro.product.cpu.abi") as String
            result.contains("") || result.contains("")
        } catch (t: Throwable) {
            false
        }
    }

}
