/*
 * Caches the views of one grid cell and lets the bound AppItem fill them through its own bind.
 */
package com.mobile.safespace.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mobile.safespace.R
import com.mobile.safespace.model.AppItem
import com.mobile.safespace.view.CustomImageView

class AppGridHolder(val rootView: View) {
    lateinit var appInfo: AppItem
    val titleView: TextView = rootView.findViewById(R.id.tv_app_name)
    val iconView: CustomImageView = rootView.findViewById(R.id.img_app_icon)
    val redDot: ImageView = rootView.findViewById(R.id.img_red)
    val llDesc = rootView.findViewById<View>(R.id.ll_desc)

    fun bind(data: AppItem) {
        // Stored first, so appInfo already refers to data while data.bind runs against this
        // holder.
        this.appInfo = data
        data.bind(this)
    }
}
