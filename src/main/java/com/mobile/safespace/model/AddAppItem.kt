/*
 * A grid entry drawn as the add-app button. Unlike AppItem.bind, it hides the description area and
 * the red dot, and it loads the fixed add-button image, falling back to the default image.
 */
package com.mobile.safespace.model

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mobile.safespace.App
import com.mobile.safespace.R
import com.mobile.safespace.adapter.AppGridHolder

class AddAppItem(): AppItem(){

    override fun bind(holder: AppGridHolder) {
        holder.llDesc.visibility = View.GONE
        holder.redDot.visibility = View.GONE
        Glide.with(App.instance).load(R.mipmap.addapp_btn).apply(RequestOptions
                .placeholderOf(R.mipmap.default_img)
                .error(R.mipmap.default_img)).into(holder.iconView)
    }
}
