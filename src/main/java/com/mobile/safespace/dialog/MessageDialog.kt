/*
 * Base for dialogs with a title, message, icon and two buttons, each filled in by its own setter
 * that looks up the view by id. Subclasses set the layout in their init block, so the setters work
 * only after construction.
 */
package com.mobile.safespace.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mobile.safespace.App
import com.mobile.safespace.R
import com.mobile.safespace.model.AppItem
import java.io.File

open class MessageDialog(context: Context) : BaseDialog(context) {
    private var mTitle: TextView? = null
    private var mContent: TextView? = null
    private var mPositive: Button? = null
    private var mCancel: Button? = null
    private var mIcon: ImageView? = null

    /**
     * Each setter looks up its view again and stores it in the matching field. The non-null
     * assertion throws if the current layout has no view with that id.
     */
    fun setTitleText(title: String) {
        mTitle = findViewById(R.id.title)
        mTitle!!.text = title
    }

    fun setMessageText(message: String) {
        mContent = findViewById(R.id.message)
        mContent!!.text = message
    }

    fun setPositiveListener(listener: View.OnClickListener) {
        mPositive = findViewById(R.id.btn_positive)
        mPositive!!.setOnClickListener(listener)
    }

    fun hideNegativeButton() {
        mCancel = findViewById(R.id.btn_negative)
        mCancel!!.visibility = View.INVISIBLE
    }

    fun setNegativeListener(listener: View.OnClickListener) {
        mCancel = findViewById(R.id.btn_negative)
        mCancel!!.setOnClickListener(listener)
    }

    /**
     * Icon source order: the in-memory drawable first, then the file at iconPath loaded with
     * Glide, and ic_icon_default when the path is null or empty or the load fails.
     */
    fun setAppIcon(appInfo: AppItem) {
        mIcon = findViewById(R.id.icon)
        if (appInfo.icon != null) {
            mIcon!!.setImageDrawable(appInfo.icon)
        } else {
            val iconPath = appInfo.iconPath
            if (iconPath.isNullOrEmpty()) {
                mIcon!!.setImageResource(R.mipmap.ic_icon_default)
            } else {
                Glide.with(App.instance).load(File(iconPath))
                    .apply(RequestOptions.placeholderOf(R.mipmap.ic_icon_default).error(R.mipmap.ic_icon_default)).into(mIcon)
            }
        }
    }

}
