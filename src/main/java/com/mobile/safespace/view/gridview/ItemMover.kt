/*
 * Moves one list element from fromIndex to toIndex, shifting those between.
 */
package com.mobile.safespace.view.gridview

object ItemMover{

    fun <T> moveItem(list: MutableList<T>, fromIndex: Int, toIndex: Int) {
        val item = list.removeAt(fromIndex)
        list.add(toIndex, item)
    }

}
