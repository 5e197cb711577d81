/* Stand-in for the virtual-app engine's install result. */
package com.torrabex.virtual.remote

class InstallResult(val packageName: String?, val isSuccess: Boolean, val error: String?)
