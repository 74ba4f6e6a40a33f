/*
 * Supplies the fourth premium page: fragment_premium_pagerview4 is inflated without attaching, and
 * the fragment manager inserts it into the container.
 */
package com.zentenix.notchscreenview.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zentenix.notchscreenview.R

class PremiumPagerview4 : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_premium_pagerview4, container, false)
    }
}
