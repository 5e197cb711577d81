/*
 * A Runnable that holds a package name and user id and, when run, passes them to
 * VirtualAppManager.prepareProcess; LaunchActivity.prepareApp submits it.
 */
package com.mobile.safespace.activity

import com.mobile.safespace.business.VirtualAppManager

/*
 * Launch
 */

class LaunchTask : Runnable {

    private var packageName:String
    private var userId:Int

    constructor(packageName:String, userId:Int) {
        this.packageName = packageName
        this.userId = userId
    }

    public override fun run() {
        VirtualAppManager.prepareProcess(packageName, userId)
    }

}
