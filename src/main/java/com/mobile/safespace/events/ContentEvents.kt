/*
 * Reports user actions to Firebase Analytics, each as a SELECT_CONTENT event whose bundle carries
 * the item's package name as ITEM_ID, its display name as ITEM_NAME and a CONTENT_TYPE tag of
 * "click", "shortcut" or "install". Every method builds a fresh bundle and sends it through the
 * one lazily created analytics instance, so the events differ only in their tag and in which
 * fields are filled.
 */
package com.mobile.safespace.events

import android.os.Bundle
import com.mobile.safespace.App
import com.mobile.safespace.model.AppItem
import com.mobile.safespace.model.LocalAppInfo

object ContentEvents {

    /**
     * Created on first use rather than when the object loads, so App.instance must already be set
     * before any log method runs; every method shares this instance.
     */
    val analytics: com.google.firebase.analytics.FirebaseAnalytics by
    lazy {
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(
                App.instance.applicationContext)
    }

    /**
     * Tagged "click", like logClick, but this one also sets the package name as ITEM_ID.
     */
    fun logItemClick(appitem: AppItem) {
        val bundle = Bundle()
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.ITEM_ID,
                appitem.packageName)
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.ITEM_NAME,
                appitem.name)
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.CONTENT_TYPE,
                "click")
        analytics.logEvent(com.google.firebase.analytics.FirebaseAnalytics.Event.SELECT_CONTENT,
                bundle)
    }

    fun logShortcutLaunch(appName: String, packageName: String) {
        val bundle = Bundle()
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.ITEM_ID,
                packageName)
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.ITEM_NAME,
                appName)
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.CONTENT_TYPE,
                "shortcut")
        analytics.logEvent(com.google.firebase.analytics.FirebaseAnalytics.Event.SELECT_CONTENT,
                bundle)
    }

    /**
     * Uses the same "install" tag as logItemInstall but reads the name from LocalAppInfo.appName
     * instead of AppItem.name, so both model types report into one category.
     */
    fun logPackageInstall(appitem: LocalAppInfo) {
        val bundle = Bundle()
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.ITEM_ID,
                appitem.packageName)
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.ITEM_NAME,
                appitem.appName)
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.CONTENT_TYPE,
                "install")
        analytics.logEvent(com.google.firebase.analytics.FirebaseAnalytics.Event.SELECT_CONTENT,
                bundle)
    }

    fun logItemInstall(appitem: AppItem) {
        val bundle = Bundle()
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.ITEM_ID,
                appitem.packageName)
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.ITEM_NAME,
                appitem.name)
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.CONTENT_TYPE,
                "install")
        analytics.logEvent(com.google.firebase.analytics.FirebaseAnalytics.Event.SELECT_CONTENT,
                bundle)
    }

    /**
     * Only a name and the "click" tag are sent; with no ITEM_ID set, these events can be told
     * apart from logItemClick by that missing field.
     */
    fun logClick(event: String) {
        val bundle = Bundle()
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.ITEM_NAME, event)
        bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.CONTENT_TYPE,
                "click")
        analytics.logEvent(com.google.firebase.analytics.FirebaseAnalytics.Event.SELECT_CONTENT,
                bundle)
    }
}
