package com.mobile.safespace.business

import com.mobile.safespace.adapter.AppGridHolder
import com.mobile.safespace.model.AppItem

/**
 * Home's answers to the drag popup's shortcut and uninstall actions.
 */
interface ItemBinder {
    fun onShortcut(holder: AppGridHolder)
    fun onUninstall(item: AppItem)
}
