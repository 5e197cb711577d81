/*
 * Shows the about screen with the app's version name prefixed by "V", plus a check-update entry.
 * Tapping that entry opens a prompt dialog or shows a toast, depending on
 * UpdatePolicy.needsForcedUpdate(). The dialog's buttons and whether it can be cancelled follow
 * UpdatePolicy.isUpdateEnabled(), and the action bar's up arrow closes the screen.
 */
package com.mobile.safespace.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import com.mobile.safespace.App
import com.mobile.safespace.R
import com.mobile.safespace.dialog.PromptDialog
import com.mobile.safespace.dialog.UpdatePolicy
import com.mobile.safespace.stats.AppStats
import com.mobile.safespace.toast.showToast
import com.mobile.safespace.utils.AppVersions

class AboutUsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        title = getString(R.string.about_us)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val tvVersion = findViewById(R.id.tv_version) as TextView
        tvVersion.text = "V" + AppVersions.getVersionName(App.instance.packageName)

        findViewById<View>(R.id.check_update).setOnClickListener {
            if (UpdatePolicy.needsForcedUpdate()) {
                showUpdateDialog()
            } else {
                showToast(this@AboutUsActivity, getString(R.string.not_need_update))
            }
        }
    }

    private fun showUpdateDialog() {
        val dialog = PromptDialog(this)
        dialog.setTitleText(getString(R.string.update_title))
        dialog.setMessageText(getString(R.string.update_message))
        dialog.setPositiveListener {
            AppStats.rateApp(this@AboutUsActivity)
        }
        // When update is enabled, the negative button is hidden below and the dialog is made
        // non-cancelable, so the positive button is the only choice shown and back or an outside
        // touch does not close it; otherwise both buttons show and the dialog can be cancelled.
        dialog.setNegativeListener(DismissDialogListener(dialog))
        if (UpdatePolicy.isUpdateEnabled()) {
            dialog.hideNegativeButton()
        }
        dialog.show()
        dialog.setCancelable(!UpdatePolicy.isUpdateEnabled())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
