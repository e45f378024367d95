/*
 * Aligns a view to the parent's right edge with a 10dp left margin; with no vertical rule, the
 * view sits at the parent's top.
 */
package com.torsalix.school.ui

import android.widget.RelativeLayout
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip

class RelativeTimeViewParams internal constructor(private val relativeLayout: _RelativeLayout)
    : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(it: RelativeLayout.LayoutParams) {
        it.leftMargin=relativeLayout.context.dip(10)
        it.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
    }
}
