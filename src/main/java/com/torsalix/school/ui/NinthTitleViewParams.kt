/*
 * Lays out a view to the right of must1Item with a 10 dp gap between them, by being applied as a
 * function to RelativeLayout params.
 */
package com.torsalix.school.ui

import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip

internal class NinthTitleViewParams(
    private val relativeLayout: _RelativeLayout,
    private val must1Item: TextView
) : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(params: RelativeLayout.LayoutParams) {
        // RIGHT_OF names the sibling by its id, so must1Item needs an id set.
        params.addRule(RelativeLayout.RIGHT_OF, must1Item.id)
        params.leftMargin = relativeLayout.dip(10)
    }
}
