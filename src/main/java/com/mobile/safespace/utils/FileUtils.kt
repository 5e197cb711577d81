/*
 * Makes a directory with any missing parents, and reports whether it exists afterwards.
 */
package com.mobile.safespace.utils

import java.io.File

object FileUtils {

    fun createDir(path: String): Boolean {
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }
}
