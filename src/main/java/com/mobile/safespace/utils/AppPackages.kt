/*
 * Caches the app's own package name, read from App.instance on first access to PackageNameHolder.
 */
package com.mobile.safespace.utils

import com.mobile.safespace.App

object AppPackages {
    object PackageNameHolder {
        val packageName = App.instance.packageName
    }

}
