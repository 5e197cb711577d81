/*
 * Looks up a process name from its pid. It reads the first line of /proc/<pid>/cmdline through
 * FileUtil and trims it, and a missing or unreadable entry gives an empty string.
 */
package com.torrabex.util

import android.text.TextUtils
import java.io.File
import java.io.FilenameFilter
import java.util.Locale

object ProcessUtil {

    private val TAG = "ProcessUtil"
    private val NUMERIC_FILE_FILTER = object : FilenameFilter {
        override fun accept(dir: File?, filename: String): Boolean {
            val numericFilterPattern = "\\d+"
            return Regex(numericFilterPattern).matches(filename)
        }
    }
    private val INVALID_PID = -2

    fun getProcessName(pid: Int): String {
        val fmtName = "/proc/%d/cmdline"
        // ASCII digits whatever the default locale, as the /proc folder is named.
        val pathName = String.format(Locale.US, fmtName, pid)
        var pName = FileUtil.readFileFromPath(pathName)
        if (!TextUtils.isEmpty(pName)) {
            // Drops every character up to and including space from both ends, which takes in the
            // NUL bytes that end cmdline contents.
            pName = pName.trim { it <= ' ' }
        }

        return pName
    }
}
