/*
 * Places a view directly below titleView, start-aligned with it, and nudges it left; it can be
 * passed wherever a RelativeLayout params lambda is expected.
 */
package com.torsalix.school.ui

import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip

internal class NinthTitleParams(
    private val relativeLayout: _RelativeLayout,
    private val titleView: TextView
) : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(params: RelativeLayout.LayoutParams) {
        params.addRule(RelativeLayout.BELOW, titleView.id)
        params.addRule(RelativeLayout.ALIGN_START, titleView.id)
        // dip scales by screen density, so -4 dp becomes -8 px at density 2.0.
        params.leftMargin = relativeLayout.dip(-4)
    }
}
