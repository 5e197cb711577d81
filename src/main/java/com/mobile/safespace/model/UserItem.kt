package com.mobile.safespace.model

class UserItem {
    lateinit var name: String
    var tag: String = ""
    var userId: Int = 0
    var unlocked: Boolean = false

    fun hasTag(): Boolean {
        return tag.isNotEmpty()
    }

    fun needsUnlock(): Boolean {
        return tag.isNotEmpty() && !unlocked
    }

    /**
     * Identity is userId alone, so name, tag and unlocked never affect equality or hashing.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is UserItem && other.userId == userId
    }

    override fun hashCode(): Int {
        return userId
    }
}
