/*
 * Contract for grids whose items can be dragged and reordered by position.
 */
package com.mobile.safespace.view.gridview

interface ItemMoveAdapter {

    fun canDrag(position:Int):Boolean

    fun moveItem(fromPosition:Int, toPosition:Int)

    val columnCount: Int

}
