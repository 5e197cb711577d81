/*
 * Shows a gesture pattern screen that runs in one of four modes read from the launching intent:
 * verify, check, set or modify. In verify and check modes each drawing is compared with the
 * selected user's tag; a match in verify mode opens HomeActivity as a new task, and a match in
 * check mode returns RESULT_OK. Set mode asks for the same drawing twice, keeping the first in
 * firstPattern, and saves it through UserManager once the second one matches. Modify mode runs the
 * comparison until patternMatched becomes true, then follows the set flow, and it also offers a
 * delete menu item that handleDelete completes only after a match.
 */
package com.mobile.safespace.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import com.mobile.safespace.R
import com.mobile.safespace.common.IntentExtras
import com.mobile.safespace.common.UserManager
import com.mobile.safespace.model.UserItem
import com.mobile.safespace.toast.showToast
import com.mobile.safespace.view.lock.LockPatternView
import kotlinx.android.synthetic.main.activity_lock.*

class LockActivity : BaseActionBarActivity() {

    // Defaults to modeVerify and is replaced in onCreate by the intent extra; the private setter
    // keeps other classes from changing it.
    var mode: Int = modeVerify
        private set
    // Holds the first of the two drawings in the set flow; while it is null or empty, the next
    // valid drawing is kept as the first one.
    var firstPattern: String? = null
    // Set in onCreate to UserManager.currentUser in verify mode and to UserManager.gestureUser in
    // every other mode; its tag is what drawings are compared against.
    private lateinit var user: UserItem
    // In modify mode this decides whether a drawing is compared or taken as a new pattern, and
    // handleDelete acts only while it is true.
    private var patternMatched: Boolean = false
    // Stays true once the delete item is chosen, so the delete runs on the next successful match.
    private var deleteRequested: Boolean = false

    // Modes are plain Ints carried in IntentExtras.typeGestureExtra; any other value sets no title
    // or hint and uses gestureUser.
    companion object {
        val modeVerify = 0
        val modeSet = 1
        val modeCheck = 2
        val modeModify = 3

        /**
         * The caller's onActivityResult receives requestCode with RESULT_OK when check, set,
         * modify or delete succeeds.
         */
        fun launch(activity: Activity, mode: Int, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, LockActivity::class.java).apply {
                putExtra(IntentExtras.typeGestureExtra, mode)
            }, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        intent?.let {
            // A missing extra falls back to modeVerify.
            mode = it.getIntExtra(IntentExtras.typeGestureExtra, modeVerify)
        }

        if (mode == modeVerify || mode == modeCheck) {
            title = getString(R.string.verify_gesture)
            tv_hint_lock.text = getString(R.string.lockpattern_recording_intro_header_input)
        } else if (mode == modeSet) {
            title = getString(R.string.set_gesture)
            tv_hint_lock.text = getString(R.string.lockpattern_recording_intro_header)
        } else if (mode == modeModify) {
            title = getString(R.string.modify_gesture_lock)
            tv_hint_lock.text = getString(R.string.lockpattern_recording_intro_header_input)
        }

        user = if (mode == modeVerify) UserManager.currentUser else UserManager.gestureUser
        setupPatternListener()
    }

    private fun setupPatternListener() {

        lockPatternView.setOnPatternListener(object : LockPatternView.OnPatternListener {
            override fun onPatternStart() { tv_hint_lock.setText(R.string.pattern_release_finger) }
            override fun onPatternCleared() {}
            override fun onPatternCellAdded(pattern: List<LockPatternView.Cell>) {}

            override fun onPatternDetected(pattern: List<LockPatternView.Cell>) {
                // Example: in modify mode the first correct drawing sets patternMatched, so the
                // next drawing skips this branch and is handled as a new pattern.
                if (mode == modeVerify || mode == modeCheck || (mode == modeModify && !patternMatched)) {
                    patternMatched = checkPattern(pattern)
                    if (patternMatched) {
                        if (mode == modeVerify) startHome()
                        else if (mode == modeCheck) {
                            setResult(Activity.RESULT_OK)
                            finish()
                        } else if (mode == modeModify) {
                            tv_hint_lock.text = getString(R.string.lockpattern_recording_intro_header)
                            resetPatternAfterDelay()
                        }
                        // finish() does not stop this method, so a delete chosen before the match
                        // is completed here and the user is marked unlocked in every mode.
                        handleDelete()
                        markUnlocked()
                    }
                } else if (mode == modeSet || (mode == modeModify && patternMatched)) {
                    if (validatePattern(pattern)) {
                        saveNewPattern()
                        markUnlocked()
                    }
                }
            }

            private fun checkPattern(pattern: List<LockPatternView.Cell>): Boolean {
                // A mismatch shows pattern_error and clears the view after 300 ms.
                if (LockPatternView.patternToString(pattern) == user.tag) return true
                else { tv_hint_lock.setText(R.string.pattern_error); resetPatternAfterDelay(); return false }
            }

            private fun validatePattern(pattern: List<LockPatternView.Cell>): Boolean {
                // Fewer than 4 cells is rejected, and any kept first drawing is dropped, so the
                // person must start the pair again.
                if (pattern.size < 4) {
                    if (TextUtils.isEmpty(firstPattern)) tv_hint_lock.setText(R.string.pattern_error_hint)
                    else { tv_hint_lock.setText(R.string.pattern_error); firstPattern = null }
                    showErrorAndReset(); return false
                }

                val current = LockPatternView.patternToString(pattern)
                // The first valid drawing is only stored, and false is returned so nothing is
                // saved yet.
                if (TextUtils.isEmpty(firstPattern)) {
                    firstPattern = current
                    tv_hint_lock.setText(R.string.pattern_confirm)
                    resetPatternAfterDelay()
                    return false
                }

                if (firstPattern != current) {
                    tv_hint_lock.setText(R.string.pattern_error)
                    // Clearing it makes the next drawing start a new pair.
                    firstPattern = null
                    showErrorAndReset()
                    return false
                }
                tv_hint_lock.setText(R.string.pattern_continue)
                return true
            }

            private fun startHome() {
                startActivity(Intent(this@LockActivity, HomeActivity::class.java).apply {
                    // CLEAR_TASK with NEW_TASK makes HomeActivity the root of a fresh task, so
                    // back does not return to this screen.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                })
                finish()
            }

            private fun saveNewPattern() {
                // firstPattern is non-null here because validatePattern returns true only after a
                // second drawing matches it.
                UserManager.updateGesturePassword(firstPattern!!)
                setResult(Activity.RESULT_OK)
                finish()
            }

            private fun showErrorAndReset() {
                lockPatternView.displayMode = LockPatternView.DisplayMode.Wrong
                // The null check covers the view being gone when the delayed clear runs; 600 ms
                // keeps the Wrong display on screen longer than the 300 ms plain reset.
                lockPatternView.postDelayed({ if (lockPatternView != null) lockPatternView.clearPattern() }, 600)
            }

            private fun resetPatternAfterDelay() {
                lockPatternView.postDelayed({ if (lockPatternView != null) lockPatternView.clearPattern() }, 300)
            }
        })
    }

    private fun markUnlocked() { user.unlocked = true }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The delete item is added only in modify mode.
        if (mode == modeModify) menuInflater.inflate(R.menu.menu_lock, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // Before a match it only shows a toast asking for the current pattern; after a match it passes
    // an empty string to updateGesturePassword, returns RESULT_OK and closes.
    fun handleDelete() {
        if (deleteRequested) {
            if (!patternMatched) showToast(this, getString(R.string.lockpattern_recording_intro_header_input))
            else {
                UserManager.updateGesturePassword("")
                showToast(this, getString(R.string.lockpattern_deleted))
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> { finish(); true }
            R.id.menu_delete -> { deleteRequested = true; handleDelete(); super.onOptionsItemSelected(item) }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
