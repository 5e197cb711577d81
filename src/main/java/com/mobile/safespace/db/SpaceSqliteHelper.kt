/*
 * Opens the SQLite database "db_app" at schema version 101 through one shared helper built from
 * the application context, and creates the app and user tables on first open. An upgrade from any
 * older version drops both tables with their data and rebuilds them from the same create
 * statements.
 */
package com.mobile.safespace.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.mobile.safespace.App

class SpaceSqliteHelper(context: Context) : SQLiteOpenHelper(context, "db_app", null, 101) {
    companion object {

        /**
         * The helper is built lazily from App.instance, so App must be set before first access.
         * Kotlin's default synchronized lazy gives one helper even under concurrent first use.
         */
        private val instanceLazy = lazy { SpaceSqliteHelper(App.instance) }

        val instance get() = instanceLazy.value
    }

    override fun onCreate(database: SQLiteDatabase?) {
        if (database != null) {
            database.execSQL(createAppTableCommand)
            database.execSQL(createUserTableCommand)
        }
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (database != null) {

            database.execSQL(dropAppTableCommand)
            database.execSQL(dropUserTableCommand)
            onCreate(database)
        }
    }

    /**
     * These initializers run when the helper is constructed. onCreate and onUpgrade run only
     * later, when a database is first opened. So the strings are set by the time the callbacks use
     * them, even though they are declared below.
     */
    private val dropAppTableCommand = "DROP TABLE ${DbSchema.Column.appTable()};"
    private val createAppTableCommand = "CREATE TABLE IF NOT EXISTS ${DbSchema.Column.appTable()}(" +
            "'id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , " +
            "${DbSchema.Column.appName()} VARCHAR, " +
            "${DbSchema.Column.iconPath()} VARCHAR, " +
            "${DbSchema.Column.apkPath()} VARCHAR, " +
            "${DbSchema.Column.packageName()} VARCHAR, " +
            "${DbSchema.Column.sortOrder()} INTEGER, " +
            "${DbSchema.Column.userId()} INTEGER, " +
            "${DbSchema.Column.versionCode()} INTEGER, " +
            "${DbSchema.Column.checked()} INTEGER, " +
            "${DbSchema.Column.versionName()} VARCHAR);"

    private val dropUserTableCommand = "DROP TABLE ${DbSchema.Column.userTable()};"
    private val createUserTableCommand = "CREATE TABLE IF NOT EXISTS " + DbSchema.Column.userTable() + "(" +
            DbSchema.Column.appId() + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL , "+
            DbSchema.Column.userName()+" VARCHAR, "+
            DbSchema.Column.userId()+" INTEGER, "+
            DbSchema.Column.password()+" VARCHAR);"
}
