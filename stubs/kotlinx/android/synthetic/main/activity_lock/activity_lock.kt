/*
 * Stand-in for the android-extensions synthetic view properties of layout activity_lock (the
 * compiler plugin does not run in this Maven build): plain findViewById extension properties.
 */
package kotlinx.android.synthetic.main.activity_lock

import android.app.Activity
import android.widget.TextView
import com.mobile.safespace.R
import com.mobile.safespace.view.lock.LockPatternView

/**
 * Each property here calls findViewById on every access, whereas android-extensions caches the
 * view per Activity.
 */
val Activity.tv_hint_lock: TextView
    get() = findViewById(R.id.tv_hint_lock)

val Activity.lockPatternView: LockPatternView
    get() = findViewById(R.id.lockPatternView)
