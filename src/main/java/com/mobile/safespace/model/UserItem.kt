package com.mobile.safespace.model

class UserItem {
    lateinit var name: String
    var tag: String = ""
    var userId: Int = 0
    var locked: Boolean = false

    fun hasTag(): Boolean {
        return tag.isNotEmpty()
    }

    fun isSelectable(): Boolean {
        return tag.isNotEmpty() && !locked
    }

    /**
     * Identity is userId alone, so name, tag and locked never affect equality or hashing.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is UserItem && other.userId == userId
    }

    override fun hashCode(): Int {
        return userId
    }
}
