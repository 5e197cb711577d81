/*
 * Binds one UserItem to an item_user row: the row is marked selected when it equals
 * UserManager.currentUser, the lock icon shows when the user has a tag, and row and edit clicks go
 * to the hosting SelectUserActivity.
 */
package com.mobile.safespace.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mobile.safespace.R
import com.mobile.safespace.common.UserManager
import com.mobile.safespace.model.UserItem

class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val activity: SelectUserActivity
    val userName: TextView
    private val lockIcon: ImageView
    private val editButton: ImageView

    init {
        // Throws ClassCastException unless the row was inflated with a SelectUserActivity context.
        activity = itemView.context as SelectUserActivity
        userName = itemView.findViewById(R.id.tv_user_name)
        lockIcon = itemView.findViewById(R.id.img_lock)
        editButton = itemView.findViewById(R.id.btn_edit)
    }

    fun bind(user: UserItem) {
        // Both branches set the selected state because recycled rows keep whatever the previously
        // bound user left there.
        if (user == UserManager.currentUser) {
            itemView.isSelected = true
            userName.isSelected = true
        } else {
            itemView.isSelected = false
            userName.isSelected = false
        }
        userName.text = user.name
        if (user.hasTag()) {
            lockIcon.visibility = View.VISIBLE
        } else {
            lockIcon.visibility = View.GONE
        }
        // Listeners are replaced on every bind so each click captures the user now shown, not an
        // earlier one.
        itemView.setOnClickListener {
            activity.switchUser(user) }
        editButton.setOnClickListener { activity.onEditClick(this, user) }
    }
}
