/*
 * Stand-in for the android-extensions synthetic view properties of layout activity_main (the compiler
 * plugin does not run in this Maven build): plain findViewById extension properties.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.mobile.safespace.view.gridview.DragGridView
import com.mobile.safespace.R

/**
 * Calls findViewById on every access, whereas the android-extensions property caches the view per
 * Activity.
 */
val Activity.dragGridView: DragGridView
    get() = findViewById(R.id.dragGridView)
