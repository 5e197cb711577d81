/*
 * Preference key that holds the id of the last user entered.
 */
package com.mobile.safespace.common

object UserRecordKeys {
    val key = "user_record"
}
