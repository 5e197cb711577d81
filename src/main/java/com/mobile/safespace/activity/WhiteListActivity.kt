/*
 * Shows the white-list editor in a RecyclerView and, on leaving by the Up button or Back, persists
 * the white list and applies its keys as the virtual process white list.
 */
package com.mobile.safespace.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import com.mobile.safespace.R
import com.mobile.safespace.adapter.WhiteListAdapter
import com.mobile.safespace.business.AppManager
import com.mobile.safespace.utils.PrefsStore
import com.torrabex.virtual.client.ipc.VActivityManager
import kotlinx.android.synthetic.main.activity_clear_white_list.*

class WhiteListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_clear_white_list)
        title = getString(R.string.white_list)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        recycleView.adapter = WhiteListAdapter(this)
        recycleView.layoutManager = LinearLayoutManager(this)
    }

    fun saveWhiteList() {
        // The full map is stored under white_list, while only its keys are passed to
        // VActivityManager.
        PrefsStore.saveAll("white_list", AppManager.AppListManager.getWhiteList())
        VActivityManager.get().setProcessWhiteList(ArrayList(AppManager.AppListManager.getWhiteList().keys))
    }

    override
    fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Saved before finish so leaving through the action bar keeps the edits just as
                // Back does.
                saveWhiteList()
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override
    fun onBackPressed() {
        // super finishes the activity first, but saving still runs within this call before it is
        // destroyed.
        super.onBackPressed()
        saveWhiteList()
    }
}
