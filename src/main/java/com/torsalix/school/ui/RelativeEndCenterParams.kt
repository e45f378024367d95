/*
 * Pins a view to the parent's right edge, centers it vertically and adds a 10dp left margin
 * converted to pixels through the layout's context.
 */
package com.torsalix.school.ui

import android.widget.RelativeLayout
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip

class RelativeEndCenterParams internal constructor(private val relativeLayout: _RelativeLayout)
    : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(it: RelativeLayout.LayoutParams) {
        it.leftMargin = relativeLayout.context.dip(10)
        it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        it.addRule(RelativeLayout.CENTER_VERTICAL)
    }
}
