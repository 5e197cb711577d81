package com.mobile.safespace.model

import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mobile.safespace.App
import com.mobile.safespace.R
import com.mobile.safespace.adapter.AppGridHolder
import java.io.File

/**
 * Grid entry for one app. The no-arg constructor leaves apkPath and packageName unset, so reading
 * them before assignment throws.
 */
open class AppItem() : BaseItem() {
    var id = 0
    var checked = false
    var iconPath: String? = null
    lateinit var apkPath: String
    lateinit var packageName: String
    internal var versionCode: Int = 0
    var versionName: String? = ""

    var userId: Int = 0

    /**
     * Copies the display name into name and the drawable into icon. The checked flag of
     * LocalAppInfo is not carried over.
     */
    internal constructor(localAppInfo: LocalAppInfo) : this() {
        this.apkPath = localAppInfo.apkPath
        this.packageName = localAppInfo.packageName
        this.name = localAppInfo.appName
        this.icon = localAppInfo.drawable
        this.versionCode = localAppInfo.versionCode
        this.versionName = localAppInfo.versionName
    }

    open fun bind(holder: AppGridHolder) {
        holder.rootView.visibility = View.VISIBLE
        holder.llDesc.visibility = View.VISIBLE
        holder.titleView.text = name
        // A load that an earlier item started in this holder must not replace this item's icon.
        Glide.with(App.instance).clear(holder.iconView)
        holder.iconView.setImageDrawable(icon)

        // checked only toggles the red dot here.
        if (checked) {
            holder.redDot.visibility = View.VISIBLE
        } else {
            holder.redDot.visibility = View.GONE
        }
        // a local icon file, when present, replaces the default icon
        if (!TextUtils.isEmpty(iconPath)) {
            val iconFile = File(iconPath)
            // A path to a missing file keeps the drawable set above.
            if (iconFile.exists()) {
                Glide.with(App.instance).load(iconFile).apply(RequestOptions.placeholderOf(R.mipmap.default_img).error(R.mipmap.default_img)).into(holder.iconView)
            }
        }
    }


}
