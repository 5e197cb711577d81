/*
 * Shows one app row with name, icon and checkbox, and turns a tap anywhere on the row into a check
 * toggle.
 */
package com.mobile.safespace.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.mobile.safespace.R
import com.mobile.safespace.model.LocalAppInfo

internal class AddAppHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
    /**
     * 应用程序名
     */
    private val titleView: TextView = rootView.findViewById(R.id.tv_app_name)

    /**
     * 应用程序图标
     */
    private val iconView: ImageView = rootView.findViewById(R.id.img_app_icon)

    /**
     * 选中应用程序复选框
     */
    val checkBox: CheckBox = rootView.findViewById(R.id.ck_select_app)

    /**
     * 设置数据，绑定视图 [.titleView] [.iconView] [.checkBox]
     *
     * @param appInfo 应用程序信息
     */
    fun bind(appInfo: LocalAppInfo, onCheckStateChangeListener: OnCheckStateChangeListener, total: Int) {
        titleView.text = appInfo.appName
        // Check state comes from the model rather than the recycled view, so a reused holder shows
        // the right state.
        checkBox.isChecked = appInfo.isChecked
        itemView.isSelected = appInfo.isChecked
        iconView.setImageDrawable(appInfo.drawable)
        // A tap toggles the box and writes the new state back into appInfo so it survives
        // rebinding. It mirrors the state in the row's selected flag and then reports it with the
        // total.
        itemView.setOnClickListener {
            checkBox.toggle()
            appInfo.isChecked = checkBox.isChecked
            itemView.isSelected = appInfo.isChecked
            onCheckStateChangeListener.onCheckStateChanged(checkBox.isChecked, total)
        }
    }


}
