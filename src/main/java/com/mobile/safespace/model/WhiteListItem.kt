/*
 * A value holder for an entry's optional icon, its name and its package.
 */
package com.mobile.safespace.model

data class WhiteListItem(val icon: String?, val name: String, val packageName: String)
