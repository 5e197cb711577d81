/*
 * Gives adapter items stable ids: subclasses call assignId or assignIds as items arrive and
 * clearIds to forget them, and getItemId looks up the id of the item at a position, or returns -1
 * if there is none.
 */
package com.mobile.safespace.view.gridview

import android.widget.BaseAdapter

abstract class ItemIdAdapter<T> : BaseAdapter(), ItemMoveAdapter {

    private val idMap = HashMap<T, Int>()
    /**
     * clearIds does not reset the counter, so ids issued after a clear never repeat earlier ones.
     */
    private var nextId = 0

    override fun hasStableIds(): Boolean {
        return true
    }

    protected fun assignId(item: T) {
        // Items that are equal share one map key, so a later call replaces the earlier id.
        idMap[item] = nextId++
    }

    protected fun assignIds(items: List<T>) {
        for (item in items) {
            assignId(item)
        }
    }

    override fun getItemId(position: Int): Long {
        // The bound is the number of mapped items, not getCount; with 5 items but 3 ids assigned,
        // positions 3 and 4 return -1.
        if (position in 0 until idMap.size) {
            val item = getItem(position)
            val id = idMap[item]
            return id?.toLong() ?: defaultId.toLong()
        }
        return defaultId.toLong()
    }

    protected fun clearIds() {
        idMap.clear()
    }

    companion object {
        val defaultId: Int = -1
    }
}
