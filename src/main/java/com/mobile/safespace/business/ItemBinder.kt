package com.mobile.safespace.business

import com.mobile.safespace.adapter.AppGridHolder
import com.mobile.safespace.model.AppItem

/**
 * Same bind signature as AppItem, plus bindItem, which takes the AppItem itself.
 */
interface ItemBinder {
    fun bind(holder: AppGridHolder)
    fun bindItem(item: AppItem)
}
