/*
 * Builds the app's folder paths: under "launcher" on external storage for app data, backups, saved
 * images and logs, and a tmp folder under the internal data directory. The init block creates
 * these folders the first time the object is touched, so calling any getter triggers that setup.
 */
package com.mobile.safespace.utils

import android.content.Context
import android.text.TextUtils
import com.mobile.safespace.App
import java.io.File

object StoragePaths {

    private var appDir = "launcher"

    /**
     * appDir is declared above this block, so it already holds "launcher" when these getters run;
     * this creation happens once per process.
     */
    init {
        FileUtils.createDir(StoragePaths.getAppDir())
        FileUtils.createDir(StoragePaths.getBackupDir())
        FileUtils.createDir(StoragePaths.getTmpDir())
        FileUtils.createDir(StoragePaths.getSaveImageDir())
        FileUtils.createDir(StoragePaths.getLogsDir())
        appDir = "launcher"
    }

    fun getSaveImageDir() = ExternalStorage.getRootPath() + appDir + "/saveImage/"

    fun getAppDir() = ExternalStorage.getRootPath() + appDir + "/"

    fun getBackupDir() = ExternalStorage.getRootPath() + appDir + "/backup/"

    fun getLogsDir() = ExternalStorage.getRootPath() + appDir + "/logs/"

    /**
     * Prefers the parent of filesDir when it is a writable directory, otherwise falls back to
     * "/data/data/<package>/"; either way the result ends with "/".
     */
    fun getDataDir(): String {
        val context = App.instance.applicationContext
        var result: String
        val internalPath = "/data/data/" +
                StoragePaths.getPackageName(
                        App.instance.applicationContext) + "/"
        if (context != null) {
            val internalFilesDir = context.filesDir
            if ((null != internalFilesDir) && internalFilesDir.isDirectory) {
                val filesDirPath = internalFilesDir.parent
                if (TextUtils.isEmpty(filesDirPath)) {
                    result = internalPath
                } else {
                    val internalFilesDirParent = File(filesDirPath)
                    if (internalFilesDirParent.isDirectory && internalFilesDirParent.canWrite()) {
                        result = internalFilesDirParent.absolutePath + "/"
                    } else {
                        result = internalPath
                    }
                }
            } else {
                result = internalPath
            }
        } else {
            result = internalPath
        }
        return result
    }

    fun getTmpDir() = StoragePaths.getDataDir() + appDir + "/tmp/"

    fun getPackageName(ctx: Context?): String {
        return if (ctx != null) ctx.packageName else ""
    }
}
