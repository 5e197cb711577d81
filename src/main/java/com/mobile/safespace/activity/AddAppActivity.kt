/*
 * Lets the user pick device apps that are not yet in the installed list, then installs the picked
 * ones into the virtual environment for the current user. onCreate builds the candidate list,
 * keeps a selected/total count in the title through the adapter's check listener, and wires the
 * clone button. installApps runs the installs on a background thread behind a non-cancelable wait
 * dialog. Back on the UI thread, it saves the successful ones and finishes with RESULT_OK.
 */
package com.mobile.safespace.activity

import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MenuItem
import android.view.View

import com.crashlytics.android.Crashlytics
import com.mobile.safespace.R
import com.mobile.safespace.adapter.AddAppAdapter
import com.mobile.safespace.adapter.OnCheckStateChangeListener
import com.mobile.safespace.decoration.GridDividerDecoration
import com.mobile.safespace.business.AppManager
import com.mobile.safespace.business.VirtualAppManager
import com.mobile.safespace.db.AppDao
import com.mobile.safespace.dialog.WaitDialog
import com.mobile.safespace.events.ContentEvents
import com.mobile.safespace.model.LocalAppInfo
import com.mobile.safespace.common.UserManager
import com.mobile.safespace.utils.AsyncRunner
import com.mobile.safespace.utils.DimensionUtils
import com.torrabex.virtual.remote.InstallResult

class AddAppActivity : AppCompatActivity() {

    lateinit var localApps: List<LocalAppInfo>
    private lateinit var adapter: AddAppAdapter
    private var selectedCount: Int = 0
    private var totalCount: Int = 0
    /**
     * Created on first use in installApps; it is non-cancelable so the user cannot dismiss it
     * while installs are still running.
     */
    val waitDialog by lazy {
        WaitDialog(this, getString(R.string.install_waiting_tips)).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_app)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Device apps whose package name is already in the installed list are left out, so only
        // new apps are offered.
        val existApps = AppManager.AppListManager.getInstalledApps().map({ localAppInfo -> localAppInfo.packageName })
        localApps = AppManager.AppListManager.getDeviceApps().filter(
            fun(item): Boolean {
                return !existApps.contains(item.packageName)
            }
        )
        totalCount = localApps.size
        // Counts items that are already checked when listed, so the title starts from the right
        // numbers, e.g. 2 checked out of 10 candidates.
        selectedCount = localApps.count { it.isChecked }

        title = getString(R.string.select_app_count, selectedCount, totalCount)
        adapter = AddAppAdapter(this, localApps)
        adapter.setCheckListener(object : OnCheckStateChangeListener {
            override fun onCheckStateChanged(isCheck: Boolean, total: Int) {
                // Keeps the running count in step with each toggle; the title uses the total that
                // the adapter passes in.
                if (isCheck) selectedCount++ else selectedCount--
                title = getString(R.string.select_app_count, selectedCount, total)
            }
        })
        (findViewById(R.id.recycleView) as RecyclerView).adapter = adapter
        (findViewById(R.id.recycleView) as RecyclerView).layoutManager = GridLayoutManager(this, 3)
        (findViewById(R.id.recycleView) as RecyclerView).addItemDecoration(GridDividerDecoration(this, DimensionUtils.dpToPx(this, 0.5f), Color.parseColor("#ECECEC")))

        findViewById<View>(R.id.btn_clone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val apps = localApps.filter({ localAppInfo -> localAppInfo.isChecked })

                // With nothing checked, the button acts like back and installs nothing.
                if (apps.isEmpty()) {
                    this@AddAppActivity.onBackPressed()
                    return
                }

                for (localAppInfo in apps) {
                    localAppInfo.isChecked = false
                }

                installApps(apps)
            }

        })
    }

    /**
     * Called on the UI thread; it shows the wait dialog before the background work starts, and
     * that dialog is dismissed only in the final UI-thread step.
     */
    fun installApps(checked: List<LocalAppInfo>) {
        waitDialog.show()
        val userId = UserManager.currentUser.userId

        val installedApps = arrayListOf<LocalAppInfo>()
        AsyncRunner.executeInBackground(
            fun() {
                for (appInfo in checked) {
                    // -1 means no id is recorded for this package and user; apps that already have
                    // one are skipped and are not added to the saved list.
                    val appId = AppDao.findAppId(appInfo.packageName, userId)
                    if (appId == -1) {
                        // A package already in the virtual environment is only enabled for this
                        // user; otherwise its APK is installed first, and the app is enabled and
                        // logged only when that install succeeds.
                        if (VirtualAppManager.isInstalled(appInfo.packageName)) {
                            VirtualAppManager.installForUser(userId, appInfo.packageName)
                            installedApps.add(appInfo)
                        } else {
                            val result: InstallResult? = VirtualAppManager.install(appInfo.apkPath)
                            // A null or failed result is logged and the app is left out of
                            // installedApps, so one failure does not stop the loop.
                            if (result == null) {
                                Crashlytics.log(Log.INFO, "cpx", appInfo.packageName + " install result is null")
                            } else {
                                if (result.isSuccess) {
                                    VirtualAppManager.installForUser(userId, appInfo.packageName)
                                    ContentEvents.logPackageInstall(appInfo)
                                    installedApps.add(appInfo)
                                }
                                Crashlytics.log(Log.INFO, "cpx", appInfo.packageName + " install result " + result.isSuccess)
                            }
                        }
                    }
                }

                // The installed apps are saved even when the activity is already destroyed; only
                // then is no result set.
                runOnUiThread {
                    AppManager.AppListManager.saveInstalledApps(installedApps, userId, false)
                    if (!isDestroyed) {
                        waitDialog.dismiss()
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
