/*
 * Shared string keys used to pass values between screens in intent extras.
 */
package com.mobile.safespace.common

object IntentExtras {

    val typeGestureExtra = "extra_type_gesture"

    val accountChangedExtra = "extra_account_changed"

    //退出app去锁屏
    val goLockExtra = "extra_go_lock"
}
