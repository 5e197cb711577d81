/*
 * Gives the table and column names of the app database as functions, one place for SQL to take
 * them from; appTable and userTable name tables, and the rest name columns.
 */
package com.mobile.safespace.db

/**
 * Table and column names of db_app (SpaceSqliteHelper creates both tables from them).
 */
object DbSchema {
    object Column {
        fun appTable() = "app"
        fun userTable() = "user"
        /** the primary key of both tables */
        fun appId() = "id"
        fun appName() = "name"
        fun iconPath() = "icon_path"
        fun apkPath() = "apk_path"
        fun packageName() = "package_name"
        fun sortOrder() = "sort_order"
        fun userId() = "user_id"
        fun versionCode() = "version_code"
        fun versionName() = "version_name"
        fun checked() = "checked"
        fun userName() = "user_name"
        fun password() = "password"
    }
}
