/*
 * Returns the external storage root with a trailing slash; it is computed from Environment on the
 * first call and reused from rootPath afterwards.
 */
package com.mobile.safespace.utils

import android.os.Environment
import android.text.TextUtils

object ExternalStorage {

    private var rootPath: String? = null
    private val limit = 10
    private var unsetValue = -1

    fun getRootPath(): String {
        return computeRootPath()
    }

    private fun computeRootPath(): String {
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = Environment.getExternalStorageDirectory().toString() + "/"
        }
        return rootPath!!
    }
}
