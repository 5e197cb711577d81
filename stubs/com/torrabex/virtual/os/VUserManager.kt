/* Stand-in for the virtual-app engine's user manager: users exist once created. */
package com.torrabex.virtual.os

class VUserManager private constructor() {
    class VUserInfo(val id: Int, val name: String, val flags: Int)

    private val users = HashMap<Int, VUserInfo>()

    fun getUserInfo(userId: Int): VUserInfo? = synchronized(users) { users[userId] }

    fun createUserByUserId(name: String, userId: Int, flags: Int): VUserInfo =
        synchronized(users) { users.getOrPut(userId) { VUserInfo(userId, name, flags) } }

    companion object {
        private val manager = VUserManager()

        @JvmStatic
        fun get(): VUserManager = manager
    }
}
