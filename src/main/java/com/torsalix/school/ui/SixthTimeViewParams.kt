/*
 * Anchors a view to the parent's right side and gives it a 10 dp left margin, scaled to pixels by
 * the surrounding RelativeLayout.
 */
package com.torsalix.school.ui

import android.widget.RelativeLayout
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip

internal class SixthTimeViewParams(
    private val relativeLayout: _RelativeLayout
) : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(params: RelativeLayout.LayoutParams) {
        params.leftMargin = relativeLayout.dip(10)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
    }
}
