package com.mobile.safespace.adapter

/**
 * Called after a row's check state flips, with the new state and the number of rows.
 */
interface OnCheckStateChangeListener {
    fun onCheckStateChanged(isCheck: Boolean, total: Int)
}
