/*
 * Places a view 10dp below the title view, with its start edge aligned to the title's start edge.
 */
package com.torsalix.school.ui

import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip

class RelativeBelowTitleParams internal constructor(private val relativeLayout: _RelativeLayout, private val titleView: TextView)
    : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(it: RelativeLayout.LayoutParams) {
        // Both rules read the title's id when invoke runs, so the title needs its id assigned
        // before these params are applied.
        it.addRule(RelativeLayout.BELOW, titleView.id)
        it.addRule(RelativeLayout.ALIGN_START,titleView.id)
        it.topMargin=relativeLayout.context.dip(10)
    }
}
