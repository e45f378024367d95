/*
 * Positions a view to the right of the given item view with a 10dp left margin and centers it
 * vertically in the parent.
 */
package com.torsalix.school.ui

import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip

class RelativeMustItemParams internal constructor(private val relativeLayout: _RelativeLayout, private val must1Item: TextView)
    : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(it: RelativeLayout.LayoutParams) {
        // The item's id is read at this point, so it must be set before these params are applied.
        it.addRule(RelativeLayout.RIGHT_OF, must1Item.id)
        it.leftMargin= relativeLayout.context.dip(10)
        it.addRule(RelativeLayout.CENTER_VERTICAL)
    }
}
