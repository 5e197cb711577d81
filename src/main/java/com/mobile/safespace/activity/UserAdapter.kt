/*
 * Shows a fixed list of UserItem entries in a RecyclerView, inflating item_user rows and handing
 * each UserItem to UserViewHolder.bind for display and click handling.
 */
package com.mobile.safespace.activity

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.mobile.safespace.R
import com.mobile.safespace.model.UserItem

class UserAdapter(context: Context, private val users: List<UserItem>) : RecyclerView.Adapter<UserViewHolder>() {
    private val inflater: LayoutInflater

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is passed
        // only so the row's layout params resolve.
        val view = inflater.inflate(R.layout.item_user, parent, false)
        return UserViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        holder.bind(users[position])
    }

    override fun getItemCount(): Int {
        return users.size
    }
}
