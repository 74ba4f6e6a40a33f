package com.zentenix.notchscreenview.activity

import adapters.MultiTypeAdapter
import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R

/**
 * "Explore what's new" screen opened after a call summary: the same feature list as the what's new
 * screen, each row opening its full page.
 */
class ExploreNewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explore_new)
        findViewById<ImageView>(R.id.backButton).setOnClickListener { onBackPressed() }
        val adapter = MultiTypeAdapter()
        adapter.activity = this
        adapter.data = WhatsUseActivity.featureImages
        adapter.extra = WhatsUseActivity.featureIcons
        adapter.selection = WhatsUseActivity.featureTitles
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }
}
