/*
 * Holds a package name and version, compared by value. equals and hashCode both use packageName,
 * versionCode and versionName. A null versionName hashes as 0 and is equal only to another null.
 */
package com.mobile.safespace.model

/**
 * description  apk info
 */
class VersionInfo(val packageName: String, var versionCode: Int, var versionName: String?) {
    /**
     * label takes no part in equals, hashCode or toString.
     */
    var label = ""
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VersionInfo) return false

        if (packageName != other.packageName) return false
        if (versionCode != other.versionCode) return false
        if (versionName != other.versionName) return false

        return true
    }

    override fun hashCode(): Int {
        var result = packageName.hashCode()
        result = 31 * result + versionCode
        result = 31 * result + (versionName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VersionInfo(packageName=$packageName, versionCode=$versionCode, versionName=$versionName)"
    }


}
