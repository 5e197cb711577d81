/*
 * Reads one chosen line of text. readLines returns the nth line of a stream, while readFile and
 * readFileFromPath open a file and pass it to readLines. Every failure path ends in an empty
 * string rather than an exception, and readLines closes its reader when it is done.
 */
package com.torrabex.util

import android.text.TextUtils
import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader

object FileUtil {
    private val TAG = "FileUtil"

    private val BUFFER_SIZE = 8192

    /**
     * n counts from 1, so n = 3 reads three lines and returns the third; a null stream or n below
     * 1 gives an empty string.
     */
    fun readLines(inputStream: InputStream?, n: Int): String {
        if (inputStream == null || n < 1) {
            return ""
        }
        val br: BufferedReader
        try {
            br = BufferedReader(InputStreamReader(inputStream))
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

        try {
            var line = ""
            // Counts down to zero: with n = 2 the first read leaves i = 1, and the second leaves 0
            // and returns that line.
            var i = n
            while (true) {
                // Fewer than n lines available
                line = br.readLine() ?: return ""
                i--
                if (i == 0) {
                    break
                }
            }
            return line
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closing the BufferedReader also closes the wrapped stream, so callers do not close
            // it themselves.
            closeQuietly(br)
        }
        return ""
    }

    fun readFile(file: File?, n: Int): String {
        if (file == null || !file.exists()) {
            return ""
        }

        try {
            return readLines(FileInputStream(file), n)
        } catch (e: Throwable) {
            //ignore
        }

        return ""
    }

    /**
     * Reads only the first line; an empty path gives an empty string without touching the file
     * system.
     */
    fun readFileFromPath(filePath: String): String {
        if (!TextUtils.isEmpty(filePath)) {
            val curFile = File(filePath)
            return readFile(curFile, 1)
        }
        return ""
    }

    fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
