/*
 * Positions a view immediately right of must1Item, with a 10 dp left margin turned into pixels
 * using the enclosing layout's density.
 */
package com.torsalix.school.ui

import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip

internal class SixthMust1Params(
    private val relativeLayout: _RelativeLayout,
    private val must1Item: TextView
) : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(params: RelativeLayout.LayoutParams) {
        params.addRule(RelativeLayout.RIGHT_OF, must1Item.id)
        params.leftMargin = relativeLayout.dip(10)
    }
}
