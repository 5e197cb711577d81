/*
 * Describes an installed APK. AppItem's constructor copies every field except isChecked.
 */
package com.mobile.safespace.model

import android.graphics.drawable.Drawable

data class LocalAppInfo(val packageName: String, val drawable: Drawable, val apkPath: String, val appName: String,
                        val versionCode: Int = 0, val versionName: String?, var isChecked: Boolean = false)
