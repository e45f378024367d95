/*
 * Pins a view to the right edge of its RelativeLayout parent and sets a 10 dp left margin,
 * converted to pixels through the layout's density.
 */
package com.torsalix.school.ui

import android.widget.RelativeLayout
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip

internal class SeventhTimeViewParams(
    private val relativeLayout: _RelativeLayout
) : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(params: RelativeLayout.LayoutParams) {
        params.leftMargin = relativeLayout.dip(10)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
    }
}
