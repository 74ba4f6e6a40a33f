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
import android.content.Intent
import android.net.Uri
import app.callhistory.CallHistoryAdapter
import app.callhistory.CallListener
import app.callhistory.CallRecord
import app.callhistory.ListRow
import app.callhistory.MultiCaseSuspendLambda
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.db.CallDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All calls the island recorded, newest day first, one row per number with its missed count.
 * Opened from the call end screen's "view all".
 */
class CallHistoryScreen : AppCompatActivity(), CallListener {

    private var adapter: CallHistoryAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_history)

        val recyclerView = findViewById<RecyclerView>(R.id.rvCallHistory)
        val loading = findViewById<ProgressBar>(R.id.pbCallHistoryLoading)
        val emptyText = findViewById<TextView>(R.id.txtCallHistoryEmpty)
        findViewById<ImageView>(R.id.imgCallHistoryBack).setOnClickListener { finish() }

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = CallHistoryAdapter(this, this)
        recyclerView.adapter = adapter

        val dao = CallDatabase.getDatabase(this).callDao()
        // The list follows the database: every change regroups the records by day and number.
        lifecycleScope.launch {
            try {
                dao.getCalls().collect { calls ->
                    @Suppress("UNCHECKED_CAST")
                    val rows = withContext(Dispatchers.Default) {
                        MultiCaseSuspendLambda(1, calls, adapter, null).invokeSuspend(Result.success(Unit))
                    } as List<ListRow>
                    adapter?.submitList(rows)
                    loading.visibility = View.GONE
                    recyclerView.visibility = if (rows.isEmpty()) View.GONE else View.VISIBLE
                    emptyText.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
                }
            } catch (e: Exception) {
            }
        }
    }

    /** A row's call button opens the dialer with the number. */
    override fun onCallClicked(call: CallRecord) {
        try {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + call.number.replace(" ", ""))))
        } catch (e: Exception) {
        }
    }

    /** A row's message button opens an SMS to the number. */
    override fun onMessageClicked(call: CallRecord) {
        try {
            startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + call.number.replace(" ", ""))))
        } catch (e: Exception) {
        }
    }
}
