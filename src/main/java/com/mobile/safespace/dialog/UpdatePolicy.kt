/*
 * Update checks that combine the installed version code, remote config values and a stored
 * last-shown time, which limits the update prompt to once a day.
 */
package com.mobile.safespace.dialog

import com.mobile.safespace.App
import com.mobile.safespace.utils.AppVersions
import com.mobile.safespace.utils.PrefsStore
import com.torrabex.config.RemoteConfigHelper
import java.util.concurrent.TimeUnit

object UpdatePolicy {

    //判断是否需要强更
    fun needsForcedUpdate(): Boolean {
        val packageName = App.instance.packageName
        return AppVersions.getVersionCode(packageName) < RemoteConfigHelper.getVersionCode()
    }

    //是否开启更新
    fun isUpdateEnabled() = RemoteConfigHelper.isForceUpdate()

    //检查今天是否已经更新
    fun shouldShowUpdateToday(): Boolean {
        // More than 86,400,000 ms must pass. With no stored time the default of 0 makes this true
        // on the first check.
        return System.currentTimeMillis() - PrefsStore.getLong("LAST_UPDATE_SHOW_TIME", 0) > TimeUnit.DAYS.toMillis(
            1
        )
    }

    //保存下更新时间
    fun saveUpdateShowTime() {
        PrefsStore.putLong("LAST_UPDATE_SHOW_TIME", System.currentTimeMillis())
    }

}
