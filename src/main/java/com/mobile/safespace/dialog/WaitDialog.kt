/*
 * Full-screen waiting dialog that shows the caller's title next to an image running the
 * anim_rotation animation.
 */
package com.mobile.safespace.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.mobile.safespace.R

class WaitDialog(context: Context, private val title: String) :
    Dialog(context, R.style.FullScreen_Dialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wait)
        // 创建旋转的动画
        val animation: Animation =
            AnimationUtils.loadAnimation(context, R.anim.anim_rotation)
        // The animation starts in onCreate, which runs on first show, so it begins only when the
        // dialog becomes visible.
        findViewById<ImageView>(R.id.img_open).startAnimation(animation)
        findViewById<TextView>(R.id.tv_open).text = title
    }
}
