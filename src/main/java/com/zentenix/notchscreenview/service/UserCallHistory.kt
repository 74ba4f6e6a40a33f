package com.zentenix.notchscreenview.service

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callhistory.CallHistoryAdapter2
import app.callhistory.MultiCaseSuspendLambda
import app.callhistory.WeatherUpdateCoroutine
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.db.CallDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The block list opens the same screen under this name. */
typealias UserCallHistoryActivity = UserCallHistory

/**
 * Every recorded call with one number (the "user_number" extra), grouped by day.
 */
class UserCallHistory : AppCompatActivity() {

    private var adapter: CallHistoryAdapter2? = null
    private var recyclerView: RecyclerView? = null
    private var loading: ProgressBar? = null
    private var emptyText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_call_history)

        val number = intent.getStringExtra("user_number").orEmpty()
        recyclerView = findViewById(R.id.rvUserCallHistory)
        loading = findViewById(R.id.pbCallHistoryLoading)
        emptyText = findViewById(R.id.txtCallHistoryEmpty)
        findViewById<TextView>(R.id.txtCallHistoryTitle).text = number
        findViewById<ImageView>(R.id.imgCallHistoryBack).setOnClickListener { finish() }

        recyclerView?.layoutManager = LinearLayoutManager(this)
        val listAdapter = CallHistoryAdapter2(this)
        adapter = listAdapter
        recyclerView?.adapter = listAdapter

        // Numbers are compared without spaces, as the history groups them.
        val key = number.replace(" ", "")
        val dao = CallDatabase.getDatabase(this).callDao()
        lifecycleScope.launch {
            try {
                dao.getCalls().collect { calls ->
                    val own = calls.filter { it.number.replace(" ", "") == key }
                    val rows = withContext(Dispatchers.Default) {
                        MultiCaseSuspendLambda(2, own, listAdapter, null).invokeSuspend(Result.success(Unit))
                    }
                    WeatherUpdateCoroutine(listAdapter, rows, CallHistoryUpdater(this@UserCallHistory), 0).invoke()
                }
            } catch (e: Exception) {
            }
        }
    }

    /** Called once a new list is on screen: the loader goes, the list or the empty text shows. */
    fun onHistoryShown() {
        val count = adapter?.itemCount ?: 0
        loading?.visibility = View.GONE
        recyclerView?.visibility = if (count == 0) View.GONE else View.VISIBLE
        emptyText?.visibility = if (count == 0) View.VISIBLE else View.GONE
    }
}
