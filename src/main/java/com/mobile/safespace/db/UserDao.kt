/*
 * Keeps user records in the user table, each holding a user id, a name and the value stored in the
 * password column, and picks the next free user id. Like AppDao, it uses the helper's lazily
 * opened writable database, and its writes lock on the UserDao object. Users are matched by their
 * user id column, not by the table's primary key.
 */
package com.mobile.safespace.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.mobile.safespace.model.UserItem

object UserDao {

    private val db: SQLiteDatabase by lazy { SpaceSqliteHelper.instance.writableDatabase }

    fun getUsers(): MutableList<UserItem> {
        val command = "SELECT * FROM ${DbSchema.Column.userTable()}"

        val cursor = db.rawQuery(command, null)

        val users = mutableListOf<UserItem>()

        while (cursor.moveToNext()) {
            val user = UserItem()
            user.userId = cursor.getInt(cursor.getColumnIndex(DbSchema.Column.userId()))
            user.name = cursor.getString(cursor.getColumnIndex(DbSchema.Column.userName()))
            // The password column is read into tag, mirroring how updateUser and insertUser write
            // tag back into it.
            user.tag = cursor.getString(cursor.getColumnIndex(DbSchema.Column.password()))
            users.add(user)
        }
        cursor.close()
        return users
    }

    /**
     * Takes no lock itself; its caller updateUser already holds the UserDao lock.
     */
    private fun updateUserRow(values: ContentValues, userId: Int) {
        val table = DbSchema.Column.userTable()
        val whereClause = "${DbSchema.Column.userId()} = ?"
        val whereArgs = arrayOf("$userId")
        db.update(table, values, whereClause, whereArgs)
    }

    fun updateUser(user: UserItem) {
        synchronized(this) {
            val values = ContentValues()
            values.put(DbSchema.Column.password(), user.tag)
            values.put(DbSchema.Column.userId(), user.userId)
            values.put(DbSchema.Column.userName(), user.name)
            updateUserRow(values, user.userId)
        }
    }

    fun insertUser(defUser: UserItem) {
        synchronized(this) {
            val values = ContentValues()
            values.put(DbSchema.Column.password(), defUser.tag)
            values.put(DbSchema.Column.userId(), defUser.userId)
            values.put(DbSchema.Column.userName(), defUser.name)
            db.insert(DbSchema.Column.userTable(), null, values)
        }
    }

    /**
     * When the stored ids are distinct and non-negative, returns the lowest unused one. That is 0
     * for an empty table, the row count when the ids are exactly 0 to n-1, and otherwise the first
     * position whose sorted id differs from it.
     */
    fun findFirstFreeId(): Int {
        synchronized(this) {
            val table = DbSchema.Column.userTable()
            val command = "select ${DbSchema.Column.userId()} from $table order by ${DbSchema.Column.userId()}"
            val cursor = db.rawQuery(command, null)
            val userIds = mutableListOf<Int>()
            while (cursor.moveToNext()) {
                userIds.add(cursor.getInt(0))
            }
            cursor.close()
            if (userIds.isEmpty()) {
                return 0
            }
            // Ids form a gap-free run 0..n-1 only when the last id equals the last index
            if (userIds.last() != userIds.lastIndex) {
                // Example: ids 0, 2, 3 have last id 3 against last index 2, so the scan runs. 0
                // matches, then position 1 meets id 2, so 1 is returned. Ids 1, 2 return 0 at
                // once.
                var i = 0
                userIds.forEach {
                    if (i != it) {
                        return i
                    } else {
                        i++
                    }
                }
                return 0
            } else {
                return userIds.size
            }
        }
    }

    /**
     * Removes only the user row; app rows carrying this user id stay in the app table.
     */
    fun deleteUser(userId: Int) {
        synchronized(this) {
            val table = DbSchema.Column.userTable()
            val whereClause = "${DbSchema.Column.userId()} = ?"
            val whereArgs = arrayOf("$userId")
            db.delete(table, whereClause, whereArgs)
        }
    }

}
