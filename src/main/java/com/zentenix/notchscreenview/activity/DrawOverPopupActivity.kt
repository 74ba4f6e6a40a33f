package com.zentenix.notchscreenview.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zentenix.notchscreenview.R

/**
 * Small helper popup started on top of the system "display over other apps" settings screen,
 * telling the user which switch to turn on. Any tap closes it.
 */
class DrawOverPopupActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draw_over_popup)
        findViewById<LinearLayout>(R.id.layoutDrawOver).setOnClickListener { finish() }
        findViewById<TextView>(R.id.btnGotIt).setOnClickListener { finish() }
    }
}
