/*
 * Message dialog whose content comes from the prompt_dialog layout, set at construction.
 */
package com.mobile.safespace.dialog

import android.content.Context
import com.mobile.safespace.R

class PromptDialog(context: Context) : MessageDialog(
    context
) {
    init {
        setContentView(R.layout.prompt_dialog)
    }
}
