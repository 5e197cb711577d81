/*
 * Gives an activity a back arrow in its action bar that finishes the activity when tapped;
 * subclasses get this behaviour by extending this open class.
 */
package com.mobile.safespace.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

/**
 * base class for all activity which need actionbar.
 */
open class BaseActionBarActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `!!` throws if the activity's theme provides no support action bar, so subclasses
        // need a theme that has one.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
