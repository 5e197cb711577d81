/*
 * Feeds a fixed list of local apps to a RecyclerView, inflating one item_add_app row per entry and
 * giving each holder the shared check listener and the list size. setCheckListener has to run
 * before the first bind, because the lateinit listener is read in onBindViewHolder.
 */
package com.mobile.safespace.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.mobile.safespace.R
import com.mobile.safespace.model.LocalAppInfo

/**
 * 添加应用程序适配器
 */
internal class AddAppAdapter
/**
 * 构造方法
 * @param context 上下文上下文
 * @param localApps    应用程序信息列表
 */
(private val context: Context,
 /**
  * 应用程序信息列表
  */
 private val localApps: List<LocalAppInfo>) : RecyclerView.Adapter<AddAppHolder>() {

    /**
     * 数据变化listener
     */
    private lateinit var checkListener: OnCheckStateChangeListener

    /**
     * 绑定ViewHolder
     *
     * @param holder 视图持有者holder
     * @param position 位置
     */
    override fun onBindViewHolder(holder: AddAppHolder, position: Int) {
        val appInfo = localApps[position]
        // itemCount is passed so every check change reports the full list size along with the new
        // state.
        holder.bind(appInfo, checkListener, itemCount)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddAppHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_add_app, parent, false)
        return AddAppHolder(view)
    }

    override fun getItemCount(): Int {
        return localApps.size
    }

    fun setCheckListener(checkListener: OnCheckStateChangeListener) {
        this.checkListener = checkListener
    }


}
