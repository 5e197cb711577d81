/*
 * Stand-in for the android-extensions synthetic view properties of layout activity_select_user (the compiler
 * plugin does not run in this Maven build): plain findViewById extension properties.
 */
package kotlinx.android.synthetic.main.activity_select_user

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.mobile.safespace.R

/**
 * Calls findViewById on every access, whereas the android-extensions property caches the view per
 * Activity.
 */
val Activity.recyclerView: RecyclerView
    get() = findViewById(R.id.recyclerView)
