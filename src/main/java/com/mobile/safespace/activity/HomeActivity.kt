/*
 * Serves as the home screen of a virtual-app container. It loads the current user's app records
 * from AppDao into AppListManager and shows them in a draggable grid, where a tap opens the
 * add-app screen, installs a checked item, or starts LaunchActivity. Install and uninstall work
 * runs through AsyncRunner off the main thread, and results reach the UI through runOnUiThread or
 * adapter.reload. Request codes 10002 and 10003 link launches and add-app results back to
 * onActivityResult. A successful launch return sets a flag that onRestart uses to show one
 * interstitial. Shortcut and account-switch intents go through handleIntent, both at creation and
 * in onNewIntent.
 */
package com.mobile.safespace.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import com.crashlytics.android.Crashlytics
import com.mobile.safespace.R
import com.mobile.safespace.adapter.AppGridAdapter
import com.mobile.safespace.adapter.AppGridHolder
import com.mobile.safespace.business.AppManager.AppListManager
import com.mobile.safespace.business.ItemBinder
import com.mobile.safespace.business.VirtualAppManager
import com.mobile.safespace.common.IntentExtras
import com.mobile.safespace.common.UserManager
import com.mobile.safespace.db.AppDao
import com.mobile.safespace.dialog.GuidePopup
import com.mobile.safespace.dialog.PromptDialog
import com.mobile.safespace.dialog.RateDialog
import com.mobile.safespace.dialog.RatingPolicy
import com.mobile.safespace.dialog.UninstallDialog
import com.mobile.safespace.dialog.UpdatePolicy
import com.mobile.safespace.dialog.WaitDialog
import com.mobile.safespace.events.ContentEvents
import com.mobile.safespace.stats.AppStats
import com.mobile.safespace.model.AddAppItem
import com.mobile.safespace.model.AppItem
import com.mobile.safespace.toast.showToast
import com.mobile.safespace.utils.AsyncRunner
import com.mobile.safespace.utils.DimensionUtils
import com.mobile.safespace.utils.PrefsStore
import com.mobile.safespace.utils.ShareHelper
import com.mobile.safespace.utils.ShortcutHelper
import com.mobile.safespace.utils.ShortcutUtil
import com.mobile.safespace.utils.Throttle
import com.mobile.safespace.view.gridview.DragGridView
import com.mobile.safespace.view.scrolllayout.ScrollLayout
import com.torrabex.ads.AdListener
import com.torrabex.ads.AnalyticsInitializer
import com.torrabex.ads.UserTracker
import com.torrabex.config.RemoteConfigHelper
import kotlinx.android.synthetic.main.activity_main.*

class HomeActivity : AppCompatActivity() {

    // Assigned only in setupGridView. handleIntent, onActivityResult and the uninstall callback
    // use it, so onCreate calls setupGridView before handleIntent.
    lateinit var adapter: AppGridAdapter

    // Created only inside the delayed guide post in onResume.
    var guidePopup: GuidePopup? = null

    // Cannot be cancelled by back or an outside touch, so it stays up until installApp's UI
    // callback dismisses it.
    val waitDialog: WaitDialog by lazy {
        WaitDialog(this, getString(R.string.install_waiting_tips))
                .apply {
                    setCancelable(false)
                    setCanceledOnTouchOutside(false)
                }
    }

    // The positive button passes this activity to AppStats.rateApp and the negative button only
    // dismisses. showUpdateDialog can hide the negative button and block cancelling.
    val updateDialog: PromptDialog by lazy {
        PromptDialog(this).apply {
            setTitleText(getString(R.string.update_title))
            setMessageText(getString(R.string.update_message))
            setPositiveListener(View.OnClickListener {
                AppStats.rateApp(this@HomeActivity)
            })
            setNegativeListener(View.OnClickListener {
                dismiss()
            })
        }
    }

    val gradeDialog: RateDialog by lazy {
        RateDialog(this)
    }

    private var shouldShowInterstitial = false

    // Created while the activity is constructed on the main thread, so posted runnables run there.
    // The banner and guide posts share it, and onDestroy clears both.
    val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        title = UserManager.currentUser.name
        RemoteConfigHelper.fetchRemoteConfig()
        // The list must be loaded before setupGridView, because the adapter is built over
        // AppListManager.getAll().
        AppListManager.load(AppDao.getAppsByUser(UserManager.currentUser.userId))
        // Sends per-item shortcut and uninstall requests from the grid back to this activity's
        // dialogs.
        AppListManager.setBinder(object : ItemBinder {
            override fun onShortcut(holder: AppGridHolder) {
                showShortcutDialog(holder)
            }

            override fun onUninstall(item: AppItem) {
                showUninstallDialog(item)
            }

        })
        setupGridView()
        setupScrollLayout()
        showBannerAd()
        handleIntent(intent)

    }

    // The launch runs inside Throttle.runThrottled. Request code 10003 makes onActivityResult
    // reload the grid when AddAppActivity returns RESULT_OK.
    private fun addApps() {
        Throttle.runThrottled {
            ContentEvents.logClick("show_shortcut")
            val intent = Intent(this, AddAppActivity::class.java)
            startActivityForResult(intent, 10003)
        }
    }

    fun installApp(holder: AppGridHolder) {
        waitDialog.show()
        val appItem = holder.appInfo
        val userId = UserManager.currentUser.userId
        AsyncRunner.executeInBackground {
            // A package already present in the virtual space only gets added for this user, which
            // counts as success. Otherwise the APK at apkPath is installed, and it succeeds only
            // when the result is non-null and isSuccess is true.
            val installed = if (VirtualAppManager.isInstalled(appItem.packageName)) {
                VirtualAppManager.installForUser(userId, appItem.packageName)
                true
            } else {
                val installResult = VirtualAppManager.install(appItem.apkPath)
                installResult != null && installResult.isSuccess
            }
            // Once the activity is destroyed, the result is dropped, so views and the wait dialog
            // are not touched.
            if (!isDestroyed) {
                runOnUiThread {
                    // The red dot is hidden and the wait dialog closed whether the install worked
                    // or not. On success the item launches straight away; on failure a toast names
                    // the app.
                    holder.redDot.visibility = View.GONE
                    waitDialog.dismiss()
                    if (installed) {
                        ContentEvents.logItemInstall(appItem)
                        launchApp(appItem)
                    } else {
                        showToast(this, getString(R.string.app_install_failed, appItem.name))
                    }
                }
            }
        }
    }

    // The same three extras are built in handleIntent for shortcut launches. Request code 10002
    // with RESULT_OK arms the interstitial.
    fun launchApp(data: AppItem) {
        RatingPolicy.incrementClickCount()
        ContentEvents.logItemClick(data)
        val intent = Intent(this, LaunchActivity::class.java)
        intent.putExtra("package_name", data.packageName)
        intent.putExtra("user_id", data.userId)
        intent.putExtra("app_name", data.name)
        startActivityForResult(intent, 10002)
    }


    private fun setupGridView() {
        adapter = AppGridAdapter(AppListManager.getAll(), 3)
        // Each cell's tag holds its AppGridHolder. The add tile opens the add screen. A checked
        // item is unselected and installed, which then launches it. Any other item launches
        // directly.
        dragGridView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val appItem = (view.tag as AppGridHolder).appInfo
            if (appItem is AddAppItem) {
                addApps()
            } else {
                if (appItem.checked) {
                    AppListManager.unselect(appItem)
                    installApp(view.tag as AppGridHolder)
                } else {
                    launchApp(appItem)
                }
            }
        }
        // Returns true so the long press is consumed and no click follows it. The add tile never
        // starts a drag.
        dragGridView.onItemLongClickListener = AdapterView.OnItemLongClickListener { parent, view, position, id ->
            if (!adapter.isAddButton(position)) {
                dragGridView.startDrag(position, view)
            }
            true
        }
        dragGridView.adapter = adapter
    }

    fun showShortcutDialog(holder: AppGridHolder) {
        val appItem = holder.appInfo
        val dialog = PromptDialog(this)
        dialog.setTitleText(getString(R.string.shortcut_title))
        dialog.setMessageText(getString(R.string.shortcut_message, appItem.name))
        dialog.setAppIcon(appItem)
        // The icon bitmap is taken from the holder's rendered iconView. Android O and later get a
        // pinned shortcut and older versions a legacy one. When iconPath is empty, nothing is
        // created and no message is shown.
        dialog.setPositiveListener(View.OnClickListener {
            dialog.dismiss()
            AsyncRunner.executeInBackground {
                if (!TextUtils.isEmpty(appItem.iconPath)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ShortcutHelper.addPinnedShortcut(this@HomeActivity, ShortcutUtil.toBitmap(holder.iconView), appItem)
                    } else {
                        val shortcut = ShortcutHelper.buildLaunchIntent(appItem)
                        ShortcutHelper.addLegacyShortcut(shortcut, appItem.name, ShortcutUtil.toBitmap(holder.iconView))
                    }

                }
            }
        })
        dialog.setNegativeListener(View.OnClickListener {
            dialog.dismiss()
        })
        dialog.show()
    }

    fun showUninstallDialog(appItem: AppItem) {
        val dialog = UninstallDialog(this)
        dialog.setPositiveListener(View.OnClickListener {
            // The item leaves AppListManager and the grid reloads right away, while the shortcut
            // removal, virtual uninstall and database delete run through executeMaybeNewThread.
            AppListManager.remove(appItem)
            AsyncRunner.executeMaybeNewThread(true, Runnable {
                ShortcutHelper.removeLegacyShortcut(appItem.name)
                // 是否最后一个同一应用
                if (AppDao.countByPackage(appItem.packageName) > 1) {
                    VirtualAppManager.uninstallForUser(appItem.packageName, appItem.userId)
                } else {
                    VirtualAppManager.uninstall(appItem.packageName)
                }
                // 完全卸载
                AppDao.deleteAppById(appItem.id)
            })
            adapter.reload()
            dialog.dismiss()
        })
        dialog.setTitleText(getString(R.string.uninstall, appItem.name))
        dialog.setAppIcon(appItem)
        dialog.setNegativeListener(View.OnClickListener { dialog.dismiss() })
        dialog.show()
    }

    private fun loadInterstitialAd() {
        // The listener receives an untyped ad object. Only the two InterstitialAd types are shown,
        // but recordAdShown runs even if neither matches. Exceptions are logged to Crashlytics,
        // and a failure to load is ignored.
        AnalyticsInitializer.showAd(this, UserTracker.SceneNames.getInsertScene(), object : AdListener {
            override fun onAdLoaded(ads: Any) {
                try {
                    if (ads is com.google.android.gms.ads.InterstitialAd) {
                        ads.show()
                    }
                    if (ads is com.facebook.ads.InterstitialAd) {
                        ads.show()
                    }
                    AnalyticsInitializer.recordAdShown(UserTracker.SceneNames.getInsertScene())
                } catch (ex: Exception) {
                    Crashlytics.logException(ex)
                }
            }

            override fun onAdFailed(errorCode: Int, errorMsg: String) {

            }
        })
    }

    private fun showBannerAd() {
        AnalyticsInitializer.loadBanner(this, object : AdListener {
            override fun onAdLoaded(ads: Any) {
                // Waits 300 ms, then attaches the banner. It detaches the view from any earlier
                // parent first, because ViewGroup.addView throws when a view already has a parent.
                handler.postDelayed({
                    val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                    params.gravity = Gravity.CENTER
                    val adView = ads as View
                    adView.parent?.let {
                        (it as ViewGroup).removeView(adView)
                    }
                    findViewById<FrameLayout>(R.id.ads_banner).addView(adView, params)
                    findViewById<FrameLayout>(R.id.ff_ads_guide).visibility = View.VISIBLE
                    // Pads the grid's bottom by 80dp, which matches the ScrollLayout minimum
                    // offset set in setupScrollLayout.
                    findViewById<DragGridView>(R.id.dragGridView).setPadding(0, 0, 0, DimensionUtils.dpToPx(this@HomeActivity, 80f))
                }, 300)

            }

            override fun onAdFailed(errorCode: Int, errorMsg: String) {
            }
        })
    }

    private fun setupScrollLayout() {
        findViewById<ScrollLayout>(R.id.scrollLayout).setMinOffset(DimensionUtils.dpToPx(this, 80f))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Intents delivered to an existing instance go through the same handler, so shortcut
        // launches and account switches behave the same either way.
        handleIntent(intent)
    }

    // The two extras are checked independently, so one intent can trigger both branches.
    fun handleIntent(intent: Intent?) {
        intent?.let {
            if (it.getBooleanExtra("from_shortcut", false)) {
                // A missing user extra falls back to user 0.
                val userId = it.getIntExtra("app_user_id", 0)
                val appName = it.getStringExtra("app_name")
                val packageName = it.getStringExtra("app_package_name")
                ContentEvents.logShortcutLaunch(appName, packageName)
                val intent = Intent(this, LaunchActivity::class.java)
                intent.putExtra("package_name", packageName)
                intent.putExtra("user_id", userId)
                intent.putExtra("app_name", appName)
                // A result of -1 means the database has no record for this package and user.
                // Launching then shows a deleted-app toast, and the home screen stays open.
                if (AppDao.findAppId(packageName, userId) != -1) {
                    startActivity(intent)
                    // Home finishes after forwarding, so the shortcut path leaves only
                    // LaunchActivity running.
                    finish()
                } else {
                    showToast(this, getString(R.string.error_app_deleted))
                }

            }
            // Reloads the title, the list and the adapter data for the newly current user.
            if (it.getBooleanExtra(IntentExtras.accountChangedExtra, false)) {
                title = UserManager.currentUser.name
                AppListManager.load(AppDao.getAppsByUser(UserManager.currentUser.userId))
                adapter.setAppInfos(AppListManager.getAll())
                adapter.reload()
            }
        }
    }

    private fun showUpdateDialog() {
        // With updates enabled, only the positive button remains and the dialog cannot be
        // cancelled. Otherwise both buttons show and back dismisses it.
        if (UpdatePolicy.isUpdateEnabled()) {
            updateDialog.hideNegativeButton()
        }
        updateDialog.setCancelable(!UpdatePolicy.isUpdateEnabled())
        updateDialog.show()
    }

    // force is set only by the menu item, which bypasses RatingPolicy. The return value tells
    // onResume whether the dialog appeared.
    private fun showGradeDialog(force: Boolean = false): Boolean {
        if (force || RatingPolicy.isGradeDue()) {
            gradeDialog.show()
            return true
        }
        return false
    }

    override fun onRestart() {
        super.onRestart()
        // shouldShowInterstitial is set only when LaunchActivity returns RESULT_OK. The
        // interstitial loads once per such return, and the flag is cleared first.
        if (shouldShowInterstitial) {
            shouldShowInterstitial = false
            loadInterstitialAd()
        }
    }

    override fun onResume() {
        super.onResume()
        AnalyticsInitializer.onActivityResume(this)
        // Kotlin's `and` does not short-circuit, so both checks run on every resume. Saving the
        // show time afterward feeds shouldShowUpdateToday on later resumes.
        if (UpdatePolicy.needsForcedUpdate() and UpdatePolicy.shouldShowUpdateToday()) {
            showUpdateDialog()
            UpdatePolicy.saveUpdateShowTime()
        } else {
            // The guide waits until no rating dialog appears. The flag is written inside the post,
            // so if the activity is destroyed within the 1000 ms, the post is dropped and the
            // guide is offered again on a later resume.
            if (!showGradeDialog() && !PrefsStore.getBoolean("show_main_guide", false)) {
                handler.postDelayed({
                    PrefsStore.putBoolean("show_main_guide", true)
                    guidePopup = GuidePopup(this)
                    guidePopup!!.isFocusable = true
                    guidePopup!!.isOutsideTouchable = true
                    guidePopup!!.showAtLocation(dragGridView, Gravity.NO_GRAVITY, 0, 0)
                }, 1000L)
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, and unknown request codes, are ignored.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 10002) {
                shouldShowInterstitial = true
            } else if (requestCode == 10003) {
                adapter.reload()
            }
        }
    }

    override fun onBackPressed() {
        // Back first closes an open drag popup. It leaves the activity only when dismissPopup
        // reports that nothing was open.
        if (!dragGridView.dismissDragPopup()) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending banner or guide post so neither runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // Every branch falls through to the super call. Sharing builds a store listing address from
    // this app's packageName.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.add_user) {
            startActivity(Intent(this, SelectUserActivity::class.java))
        } else if (item.itemId == R.id.menu_feedback) {
            startActivity(Intent(this, FeedbackActivity::class.java))
        } else if (item.itemId == R.id.menu_praise) {
            showGradeDialog(true)
        } else if (item.itemId == R.id.menu_about) {
            startActivity(Intent(this, AboutUsActivity::class.java))
        } else if (item.itemId == R.id.menu_clean) {
            startActivity(Intent(this, AccelerateActivity::class.java))
        } else if (item.itemId == R.id.menu_white_list) {
            startActivity(Intent(this, WhiteListActivity::class.java))
        } else if (item.itemId == R.id.menu_share) {
            val url = "https://play.google.com/store/apps/details?id=$packageName"
            val text = getString(R.string.share_text, url)
            ShareHelper.shareText(this, "share", text)
        }
        return super.onOptionsItemSelected(item)
    }
}
