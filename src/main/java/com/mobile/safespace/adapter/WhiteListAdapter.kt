/*
 * Lists app summaries that are loaded once from AppDao when the adapter is built. Every new holder
 * gets the whitelist map from AppManager.AppListManager.
 */
package com.mobile.safespace.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.mobile.safespace.R
import com.mobile.safespace.business.AppManager
import com.mobile.safespace.db.AppDao
import com.mobile.safespace.model.WhiteListItem

class WhiteListAdapter(context: Context) : RecyclerView.Adapter<WhiteListHolder>() {
    private val inflater = LayoutInflater.from(context)
    private val items: List<WhiteListItem> = AppDao.getAppSummaries()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: WhiteListHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): WhiteListHolder {
        val view = inflater.inflate(R.layout.item_white_list, viewGroup, false)
        // Fetched for each created holder; that holder reads and edits check state in whatever map
        // this call returns.
        val whiteListApps = AppManager.AppListManager.getWhiteList()

        return WhiteListHolder(view, whiteListApps)
    }

}
