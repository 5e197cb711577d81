/*
 * Decides when the rating prompt may appear, using remote settings and three stored preferences:
 * first open time, app click count and a shown flag.
 */
package com.mobile.safespace.dialog

import com.mobile.safespace.utils.PrefsStore
import com.torrabex.config.RemoteConfigHelper
import java.util.concurrent.TimeUnit

//评级弹框策略
object RatingPolicy {

    //弹出评级框的最小间隔时间,超过这个间隔时间弹出评级框
    fun getIntervalMillis() = TimeUnit.DAYS.toMillis(RemoteConfigHelper.getPraiseAppsDays())

    //弹出评级框的最小点击次数
    fun getMinClickCount() = RemoteConfigHelper.getPraiseAppsClickCount()

    //判断是否满足弹评级框的条件
    fun isGradeDue(): Boolean {
        if (PrefsStore.getBoolean("showed_grade", false)) {
            return false//评级弹框只弹一次
        }
        // Both conditions must hold. For example, with a 3-day interval (259,200,000 ms) and a
        // minimum of 5 clicks, the prompt is due once 3 days have passed since saveFirstOpenTime
        // and 5 clicks have been counted. With no stored first open time the default is now, so
        // the elapsed time is about zero.
        return (System.currentTimeMillis() - PrefsStore.getLong("first_open_time", System.currentTimeMillis()) >= getIntervalMillis()) and
                (PrefsStore.getInt("app_click_count", 0) >= getMinClickCount())
    }

    fun incrementClickCount() {
        val count = PrefsStore.getInt("app_click_count", 0)
        PrefsStore.putInt("app_click_count", count + 1)
    }

    fun saveFirstOpenTime() {
        PrefsStore.putLong("first_open_time", System.currentTimeMillis())
    }

    fun markGradeShown() {
        PrefsStore.putBoolean("showed_grade", true)
    }

}
