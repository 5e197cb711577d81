/*
 * Adapts the app list to a DragGridView and adds one extra cell after the last app for a shared
 * AddAppItem placeholder. Items get stable ids through assignIds when the adapter is created and
 * on reload. getView reuses cells through an AppGridHolder tag and dims the cell whose id matches
 * DragGridView.dragItemId. Drag moves go to AppManager.AppListManager.moveApp, and the grid is
 * then notified.
 */
package com.mobile.safespace.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.mobile.safespace.App
import com.mobile.safespace.R
import com.mobile.safespace.business.AppManager
import com.mobile.safespace.model.AddAppItem
import com.mobile.safespace.model.AppItem
import com.mobile.safespace.view.gridview.DragGridView
import com.mobile.safespace.view.gridview.ItemIdAdapter

/**
 * [DragGridView]的适配器
 */
class AppGridAdapter(
        /**
         * items列表
         */
        private var appInfos: MutableList<AppItem>,
        override val columnCount: Int
) : ItemIdAdapter<AppItem>() {
    /**
     * 上下文Inflater
     */
    val inflater: LayoutInflater

    /**
     * One instance is returned for the add cell on every bind.
     */
    private val placeholder: AddAppItem = AddAppItem()

    init {
        inflater = LayoutInflater.from(App.instance)
        refreshData()
    }

    /**
     * Ids are cleared and reassigned before notifying, so the grid sees ids that match the current
     * list.
     */
    fun reload() {
        clearIds()
        refreshData()
        super.notifyDataSetChanged()
    }

    /**
     * Swaps the list without reassigning ids or notifying; ids and views stay unchanged until
     * reload runs.
     */
    fun setAppInfos(appInfos: MutableList<AppItem>) {
        this.appInfos = appInfos
    }

    /**
     * The count includes one extra cell for the add button. For example, 3 apps give 4 cells:
     * positions 0–2 are apps and 3 is the add button.
     */
    override fun getCount(): Int = appInfos.size + 1

    /**
     * 判断使用是否是最后一个，解决添加应用快捷方式的位置
     *
     * @param position  当前位置
     * @return  true 表示是添加按钮
     */
    fun isAddButton(position: Int): Boolean {
        return position == appInfos.size
    }

    override fun getItem(position: Int): Any? {
        return getAppInfo(position)
    }

    override fun moveItem(fromPosition: Int, toPosition: Int) {
        AppManager.AppListManager.moveApp(fromPosition, toPosition)
        notifyDataSetChanged()
    }

    /**
     * 判断当前位置是否可拖动
     *
     * @param position  当前位置
     * @return  true 可以拖动
     */
    override fun canDrag(position: Int): Boolean {
        return !isAddButton(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rootView: View
        val holder: AppGridHolder
        // Alpha is reset only on recycled views; a freshly inflated view keeps the alpha from its
        // layout.
        if (convertView == null) {
            rootView = inflater.inflate(R.layout.layout_app_item, parent, false)
            holder = AppGridHolder(rootView)
            rootView.tag = holder
        } else {
            rootView = convertView
            holder = rootView.tag as AppGridHolder
            //重新排序后，确认可见组件的透明度
            if (isDragging(position) && !isAddButton(position)) {
                rootView.alpha = 0.1f
            } else {
                rootView.alpha = 1.0f
            }

        }
        holder.bind(getAppInfo(position))
        return rootView
    }

    /**
     * 根据位置获取appInfo
     *
     * @param position 当前位置
     * @return 继承[AppItem]的一个具体类，不可能为null
     */
    fun getAppInfo(position: Int): AppItem {
        return if (isAddButton(position)) placeholder else appInfos.get(position)
    }

    fun isDragging(position: Int): Boolean {
        // Compares the id that assignIds gave this position with the id the grid stores for the
        // item being dragged.
        return getItemId(position) == DragGridView.dragItemId
    }

    private fun refreshData() {
        assignIds(appInfos)
    }
}
