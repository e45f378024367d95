/*
 * Positions a view to the right of the given item view with a 10dp gap and sets no vertical rule.
 */
package com.torsalix.school.ui

import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip

class RelativeMustItemLeftParams internal constructor(private val relativeLayout: _RelativeLayout, private val must1Item: TextView)
    : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(it: RelativeLayout.LayoutParams) {
        // The item's id is read when invoke runs, so it must already be set.
        it.addRule(RelativeLayout.RIGHT_OF, must1Item.id)
        it.leftMargin = relativeLayout.context.dip(10)
    }
}
