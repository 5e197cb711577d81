/*
 * Looks up an installed package's version code or name through the package manager, returning -1
 * or an empty string when the lookup throws, for example when the package is not installed.
 */
package com.mobile.safespace.utils

import com.mobile.safespace.App

object AppVersions {

    fun getVersionCode(packageName: String): Int {
        try {
            val packageInfo = App.instance.packageManager.getPackageInfo(packageName, 0)
            return packageInfo.versionCode
        } catch (t: Throwable) {
            t.printStackTrace()
            return -1
        }
    }

    fun getVersionName(packageName: String): String {
        try {
            val packageInfo = App.instance.packageManager.getPackageInfo(packageName, 0)
            return packageInfo.versionName
        } catch (t: Throwable) {
            t.printStackTrace()
            return ""
        }
    }
}
