/*
 * Reads and writes the app table, where each row records one app for one user id: its name,
 * package, icon and apk paths, sort order, version and checked flag. Every function locks on the
 * AppDao object and uses one writable database, opened lazily from the SpaceSqliteHelper
 * singleton. Rows are chosen by row id, by package name, or by package name plus user id.
 * Per-package queries and updates cover all users unless a user id is also given.
 */
package com.mobile.safespace.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.mobile.safespace.model.AppItem
import com.mobile.safespace.model.VersionInfo
import com.mobile.safespace.model.WhiteListItem

object AppDao {

    /**
     * Opened on first access rather than at class load, so the helper singleton and its
     * application context must be available before any function here runs.
     */
    private val mDB: SQLiteDatabase by lazy { SpaceSqliteHelper.instance.writableDatabase }

    /**
     * Returns each distinct package, version code and version name triple over all users, not one
     * entry per row. An app stored for users 0 and 10 at the same version yields one VersionInfo,
     * but if the two rows differ in version code, both appear.
     */
    fun getPackages(): List<VersionInfo> {
        return synchronized(this) {
            val table = DbSchema.Column.appTable()
            val columns = arrayOf(DbSchema.Column.packageName(), DbSchema.Column.versionCode(), DbSchema.Column.versionName())
            val cursor = mDB.query(true, table, columns, null, null, null, null, null, null)
            val pkgs = mutableListOf<VersionInfo>()//缓存App数据

            while (cursor.moveToNext()) {
                val name = cursor.getString(cursor.getColumnIndex(DbSchema.Column.packageName()))
                val code = cursor.getInt(cursor.getColumnIndex(DbSchema.Column.versionCode()))
                val version = cursor.getString(cursor.getColumnIndex(DbSchema.Column.versionName()))
                pkgs.add(VersionInfo(name, code, version))
            }
            cursor.close()
            pkgs
        }
    }

    /**
     * Builds full AppItem objects for one user, sorted ascending by sort order, and returns an
     * empty list when the user has no rows.
     */
    fun getAppsByUser(userId: Int): ArrayList<AppItem> {
        return synchronized(this) {
            val command = "SELECT * FROM ${DbSchema.Column.appTable()} " +
                    "WHERE ${DbSchema.Column.userId()} = ? ORDER BY ${DbSchema.Column.sortOrder()}"
            val cursor = mDB.rawQuery(command, arrayOf("$userId"))
            val apps = ArrayList<AppItem>()
            while (cursor.moveToNext()) {
                val item = AppItem()
                item.id = cursor.getInt(cursor.getColumnIndex(DbSchema.Column.appId()))
                item.name = cursor.getString(cursor.getColumnIndex(DbSchema.Column.appName()))
                item.sortOrder = cursor.getInt(cursor.getColumnIndex(DbSchema.Column.sortOrder()))
                item.iconPath = cursor.getString(cursor.getColumnIndex(DbSchema.Column.iconPath()))
                item.packageName = cursor.getString(cursor.getColumnIndex(DbSchema.Column.packageName()))
                item.apkPath = cursor.getString(cursor.getColumnIndex(DbSchema.Column.apkPath()))
                item.userId = cursor.getInt(cursor.getColumnIndex(DbSchema.Column.userId()))
                item.versionCode = cursor.getInt(cursor.getColumnIndex(DbSchema.Column.versionCode()))
                item.versionName = cursor.getString(cursor.getColumnIndex(DbSchema.Column.versionName()))
                // getColumnIndex gives -1 when the result lacks a checked column, so such rows
                // read as unchecked instead of failing; otherwise only a stored 1 counts as
                // checked.
                if (cursor.getColumnIndex(DbSchema.Column.checked()) == -1) {
                    item.checked = false
                } else {
                    item.checked = cursor.getInt(cursor.getColumnIndex(DbSchema.Column.checked())) == 1
                }
                apps.add(item)
            }
            cursor.close()
            apps
        }
    }


    /**
     * Lists each distinct package, name and icon path combination across all users, so an app kept
     * identically for several users appears once.
     */
    fun getAppSummaries(): List<WhiteListItem> {
        synchronized(this) {
            val appList = mutableListOf<WhiteListItem>()
            val table = DbSchema.Column.appTable()
            val columns = arrayOf(
                DbSchema.Column.packageName(),
                DbSchema.Column.appName(),
                DbSchema.Column.iconPath())
            val cursor = mDB.query(true, table, columns, null, null, null, null, null, null)
            while (cursor.moveToNext()) {
                val iconPath = cursor.getString(cursor.getColumnIndex(DbSchema.Column.iconPath()))
                val name = cursor.getString(cursor.getColumnIndex(DbSchema.Column.appName()))
                val packageName = cursor.getString(cursor.getColumnIndex(DbSchema.Column.packageName()))
                val item = WhiteListItem(iconPath, name, packageName)
                appList.add(item)
            }
            cursor.close()
            return appList
        }
    }

    /**
     * Checked is written as 1 or 0 to match the read in getAppsByUser. The returned id comes from
     * findAppId on the same package and user rather than from insert's result. Because the lock is
     * held across both steps, no other AppDao call can run between them.
     */
    fun insertAppInfo(appInfo: AppItem): Int {
        synchronized(this) {
            val values = ContentValues()
            values.put(DbSchema.Column.appName(), appInfo.name)
            values.put(DbSchema.Column.packageName(), appInfo.packageName)
            values.put(DbSchema.Column.sortOrder(), appInfo.sortOrder)
            values.put(DbSchema.Column.apkPath(), appInfo.apkPath)
            values.put(DbSchema.Column.iconPath(), appInfo.iconPath)
            values.put(DbSchema.Column.userId(), appInfo.userId)
            values.put(DbSchema.Column.versionCode(), appInfo.versionCode)
            values.put(DbSchema.Column.versionName(), appInfo.versionName)
            values.put(DbSchema.Column.checked(), if (appInfo.checked) 1 else 0)
            mDB.insert(DbSchema.Column.appTable(), null, values)
            return findAppId(appInfo.packageName, appInfo.userId)
        }
    }

    /**
     * Gives the id of the first row the query yields for this package and user, or -1 when none
     * matches.
     */
    fun findAppId(packageName: String, userId: Int): Int {
        synchronized(this) {
            val command = "SELECT ${DbSchema.Column.appId()} FROM ${DbSchema.Column.appTable()} " +
                    "WHERE ${DbSchema.Column.packageName()} = ? " +
                    "AND ${DbSchema.Column.userId()} = ?"
            val cursor = mDB.rawQuery(command, arrayOf(packageName, "$userId"))
            var id = -1
            if (cursor.moveToNext()) {
                id = cursor.getInt(0)
            }
            cursor.close()
            return id
        }
    }

    /**
     * Removes only the row with this id, leaving the same package's rows for other users.
     */
    fun deleteAppById(appId: Int) {
        synchronized(this) {
            val table = DbSchema.Column.appTable()
            val whereClause = "${DbSchema.Column.appId()} = ?"
            val whereArgs = arrayOf("$appId")
            mDB.delete(table, whereClause, whereArgs)
        }
    }

    /**
     * Removes the package's rows for every user at once.
     */
    fun deleteAppsByPackage(packageName: String) {
        synchronized(this) {
            val table = DbSchema.Column.appTable()
            val whereClause = "${DbSchema.Column.packageName()} = ?"
            val whereArgs = arrayOf(packageName)
            mDB.delete(table, whereClause, whereArgs)
        }
    }

    /**
     * Changes only the row's sort order, the column getAppsByUser orders by.
     */
    fun updateAppOrder(appId: Int, sortOrder: Int) {
        synchronized(this) {
            val table = DbSchema.Column.appTable()
            val values = ContentValues()
            values.put(DbSchema.Column.sortOrder(), sortOrder)
            val whereClause = "${DbSchema.Column.appId()} = ?"
            val whereArgs = arrayOf("$appId")
            mDB.update(table, values, whereClause, whereArgs)
        }
    }

    /**
     * Touches every row of the package across all users, storing the VersionInfo label in the apk
     * path column along with the new version code and name.
     */
    fun updatePackageInfo(appInfo: VersionInfo) {
        synchronized(this) {
            val table = DbSchema.Column.appTable()
            val values = ContentValues()
            values.put(DbSchema.Column.apkPath(), appInfo.label)
            values.put(DbSchema.Column.versionCode(), appInfo.versionCode)
            values.put(DbSchema.Column.versionName(), appInfo.versionName)
            val whereClause = "${DbSchema.Column.packageName()} = ?"
            val whereArgs = arrayOf(appInfo.packageName)
            mDB.update(table, values, whereClause, whereArgs)
        }
    }

    /**
     * Counts this package's rows whose user id is not NULL, since count over a column skips NULLs;
     * it returns 0 when there are none.
     */
    fun countByPackage(packageName: String): Int {
        synchronized(this) {
            val table = DbSchema.Column.appTable()
            val command = "select count(${DbSchema.Column.userId()}) from $table where ${DbSchema.Column.packageName()} = ?"
            val cursor = mDB.rawQuery(command, arrayOf(packageName))
            var count = 0
            if (cursor.moveToNext()) {
                count = cursor.getInt(0)
            }
            cursor.close()
            return count
        }
    }

    /**
     * Writes only the checked flag, as 1 or 0, to the row matching data.id; the other fields of
     * data are ignored.
     */
    fun updateAppChecked(data: AppItem) {
        synchronized(this) {
            val table = DbSchema.Column.appTable()
            val values = ContentValues()
            values.put(DbSchema.Column.checked(), if (data.checked) 1 else 0)
            val whereClause = "${DbSchema.Column.appId()} = ?"
            val whereArgs = arrayOf("${data.id}")
            mDB.update(table, values, whereClause, whereArgs)
        }
    }
}
