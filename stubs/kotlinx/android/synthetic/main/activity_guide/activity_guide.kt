/*
 * Stand-in for the android-extensions synthetic view properties of layout activity_guide (the
 * compiler plugin does not run in this Maven build): plain findViewById extension properties.
 */
package kotlinx.android.synthetic.main.activity_guide

import android.app.Activity
import android.support.v4.view.ViewPager
import android.view.View
import com.mobile.safespace.R

/**
 * Each property here calls findViewById on every access, whereas android-extensions caches the
 * view per Activity.
 */
val Activity.viewpager_guide: ViewPager
    get() = findViewById(R.id.viewpager_guide)

val Activity.btn_close: View
    get() = findViewById(R.id.btn_close)
