/*
 * Rating prompt whose positive button opens the rating flow through AppStats, while close and
 * negative only dismiss.
 */
package com.mobile.safespace.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import com.mobile.safespace.R
import com.mobile.safespace.stats.AppStats

class RateDialog(context: Context) : MessageDialog(context) {
    init {
        setContentView(R.layout.dialog_grade)
        findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        setPositiveListener{
            AppStats.rateApp(context)
            dismiss()
        }
        setNegativeListener{
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs on first show rather than at construction, so the prompt counts as shown only
        // once it is displayed. From then on RatingPolicy.isGradeDue returns false.
        RatingPolicy.markGradeShown()
    }
}
