/*
 * Checks the ordering, counting and id rules of AppDao and UserDao against the database the
 * application starts with.
 */
package com.mobile.safespace

import com.mobile.safespace.db.AppDao
import com.mobile.safespace.db.UserDao
import com.mobile.safespace.model.AppItem
import com.mobile.safespace.model.UserItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DaoRulesTest {

    /**
     * Builds an AppItem whose apkPath and name come from the package, so com.example.a gets
     * /data/app/com.example.a.apk.
     */
    private fun app(packageName: String, userId: Int, sortOrder: Int) = AppItem().apply {
        this.packageName = packageName
        apkPath = "/data/app/$packageName.apk"
        name = packageName
        this.userId = userId
        this.sortOrder = sortOrder
    }

    @Test
    fun appsComeInSortOrderCountsSpanUsersAndFreeUserIdsFillGaps() {
        AppDao.insertAppInfo(app("com.example.b", 0, 2))
        AppDao.insertAppInfo(app("com.example.a", 0, 1))
        AppDao.insertAppInfo(app("com.example.b", 1, 0))
        // User 0 holds b with sortOrder 2 and a with sortOrder 1, so a comes first; the user-1 row
        // of b is left out.
        assertEquals(listOf("com.example.a", "com.example.b"), AppDao.getAppsByUser(0).map { it.packageName })
        // Counts rows across users: b is stored for both user 0 and user 1.
        assertEquals(2, AppDao.countByPackage("com.example.b"))
        // a exists only for user 0, so the lookup for user 1 gives -1.
        assertEquals(-1, AppDao.findAppId("com.example.a", 1))

        // the default user 0 exists from the start
        assertEquals(1, UserDao.findFirstFreeId())
        UserDao.insertUser(UserItem().apply { name = "c"; userId = 3 })
        UserDao.insertUser(UserItem().apply { name = "a"; userId = 1 })
        // Ids 0, 1 and 3 are taken, so the lowest gap is 2; once 2 is added the next free id
        // becomes 4.
        assertEquals(2, UserDao.findFirstFreeId())
        UserDao.insertUser(UserItem().apply { name = "b"; userId = 2 })
        assertEquals(4, UserDao.findFirstFreeId())
    }
}
