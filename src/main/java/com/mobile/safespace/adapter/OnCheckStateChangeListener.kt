package com.mobile.safespace.adapter

/**
 * Called after a row's check state flips, with the new state and a position.
 */
interface OnCheckStateChangeListener {
    fun onCheckStateChanged(isCheck: Boolean, pos: Int)
}
