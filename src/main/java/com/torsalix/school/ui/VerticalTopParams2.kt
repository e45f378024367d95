/*
 * Applies a 10dp top margin to LinearLayout params, using the layout's context for the dp-to-pixel
 * conversion.
 */
package com.torsalix.school.ui

import android.widget.LinearLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

class VerticalTopParams2 internal constructor(private val linearLayout: _LinearLayout)
    : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(it: LinearLayout.LayoutParams) {
        // At density 1.5, dip(10) stores 15 px.
        it.topMargin=linearLayout.context.dip(10)
    }
}
