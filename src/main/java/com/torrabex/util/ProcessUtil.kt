package com.torrabex.util

import android.text.TextUtils
import java.io.File
import java.io.FilenameFilter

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
        val pathName = String.format(fmtName, pid)
        // cmdline ends in NUL separators, which the trim strips because they sort below ' '. An
        // unreadable or missing file gives "".
        var pName = FileUtil.readFileFromPath(pathName)
        if (!TextUtils.isEmpty(pName)) {
            pName = pName.trim { it <= ' ' }
        }

        return pName
    }
}
