/*
 * Binds one whitelist row with an icon, a name and a checkbox. The checkbox state is kept in the
 * shared whiteList map, keyed by package name, and a label is visible only while the package is in
 * the map.
 */
package com.mobile.safespace.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mobile.safespace.App
import com.mobile.safespace.R
import com.mobile.safespace.model.WhiteListItem
import java.io.File

class WhiteListHolder(itemView: View,
                      val whiteList: HashMap<String, Boolean>) : RecyclerView.ViewHolder(itemView) {
    private val iconView: ImageView = itemView.findViewById(R.id.icon)
    private val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
    private val nameView: TextView = itemView.findViewById(R.id.name)
    val whiteListView: TextView = itemView.findViewById(R.id.tv_white_list)

    internal lateinit var item: WhiteListItem

    fun bind(item: WhiteListItem) {
        this.item = item
        val icon = item.icon
        // A null or empty icon path shows the default icon directly. Otherwise Glide loads the
        // file and uses the default while loading or on error.
        if (icon.isNullOrEmpty()) {
            iconView.setImageResource(R.mipmap.ic_icon_default)
        } else {
            Glide.with(App.instance).load(File(icon)).apply(RequestOptions.placeholderOf(R.mipmap.ic_icon_default).error(R.mipmap.ic_icon_default)).into(iconView)
        }
        nameView.text = item.name
        // The listener is attached before isChecked is set, so restoring the state below also runs
        // it. A checked row rewrites true for its key, and an unchecked row removes a key that is
        // already absent.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                whiteListView.visibility = View.VISIBLE
                whiteList[item.packageName] = true
            } else {
                whiteListView.visibility = View.INVISIBLE
                whiteList.remove(item.packageName)
            }
        }
        // Key membership, not the stored Boolean, decides the state, so a key mapped to false
        // still shows as checked.
        checkBox.isChecked = whiteList.containsKey(item.packageName)
        if (checkBox.isChecked) {
            whiteListView.visibility = View.VISIBLE
        } else {
            whiteListView.visibility = View.INVISIBLE
        }
    }
}
