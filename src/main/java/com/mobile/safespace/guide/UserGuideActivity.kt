/*
 * Shows a two-page onboarding pager after first saving, for the current user, the device apps
 * whose package is on a fixed list. Either the close button or the finish button on the last page
 * calls finishGuide, which clears the new-user flag, opens the home screen and closes the guide.
 * The back key is ignored, so those two buttons are the only way out.
 */
package com.mobile.safespace.guide

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mobile.safespace.R
import com.mobile.safespace.activity.HomeActivity
import com.mobile.safespace.business.AppManager
import com.mobile.safespace.model.LocalAppInfo
import com.mobile.safespace.common.UserManager
import com.mobile.safespace.utils.PrefsStore
import kotlinx.android.synthetic.main.activity_guide.*

class UserGuideActivity : AppCompatActivity() {

    // Package names are matched exactly against each device app's packageName; apps not named here
    // are dropped before saving.
    private val packageWhitelist = ArrayList<String>()
        .apply {
            add("com.whatsapp")
            add("com.facebook.katana")
            add("com.facebook.orca")
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        // Runs on every creation of the activity, before the pager exists, so the apps are saved
        // even if the user leaves the guide at once.
        filterInstalledApps()
        viewpager_guide.adapter = GuidePagerAdapter()
        btn_close.setOnClickListener {
            finishGuide()
        }
        viewpager_guide.addOnPageChangeListener(PageChangeListener())
    }

    fun finishGuide() {
        // The flag is written before HomeActivity starts, and finish() removes the guide from the
        // back stack, so Back from home does not return here.
        PrefsStore.putBoolean("is_new_user", false)
        startActivity(Intent(this@UserGuideActivity, HomeActivity::class.java))
        finish()
    }

    override fun onBackPressed() {
        // Back navigation is disabled while the guide is shown
    }

    // Keeps only the whitelisted apps from the app list and saves them for the current user
    fun filterInstalledApps() {
        // If no installed app matches, the empty list is still passed on to saveInstalledApps.
        AppManager.AppListManager.getDeviceApps().filter { appInfo: LocalAppInfo ->
            packageWhitelist.contains(appInfo.packageName)
        }.also {
            AppManager.AppListManager.saveInstalledApps(it, UserManager.currentUser.userId, true)
        }
    }

    inner class GuidePagerAdapter : PagerAdapter() {
        private val inflater = LayoutInflater.from(this@UserGuideActivity)

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        /**
         * The page count is fixed, and instantiateItem treats index count - 1 as the last page.
         */
        override fun getCount(): Int {
            return 2
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // With two pages, position 1 inflates the last-page layout and wires its finish
            // button, while position 0 inflates the plain page.
            val view =  if (count - 1 == position) {
                inflater.inflate(R.layout.pager_item_guide_last, container, false).apply {
                    findViewById<View>(R.id.btn_finish).setOnClickListener {
                        finishGuide()
                    }
                }
            } else {
                inflater.inflate(R.layout.pager_item_guide, container, false)
            }
            // The view itself is the page key; isViewFromObject compares against it, and
            // destroyItem casts it back to a View to remove it.
            container.addView(view)
            return view
        }
    }

    // All three callbacks are empty, so registering this listener has no effect on paging.
    class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
        }
    }
}
