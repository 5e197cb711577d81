package com.mobile.safespace.model

import android.graphics.drawable.Drawable

/**
 * Shared fields for grid entries. AppItem.bind shows name and icon.
 */
abstract class BaseItem() {
    open var sortOrder = 0
    open var name: String = ""           //item名称描述
    var position = 0
    var icon: Drawable? = null                  //drawable

}
