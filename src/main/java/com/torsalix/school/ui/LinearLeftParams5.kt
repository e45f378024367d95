/*
 * Sets a 5dp left margin on LinearLayout params, converting dp to pixels through the layout's
 * context.
 */
package com.torsalix.school.ui

import android.widget.LinearLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

class LinearLeftParams5 internal constructor(private val linearLayout: _LinearLayout)
    : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(it: LinearLayout.LayoutParams) {
        // At density 1.5, dip(5) gives 7.5, truncated to 7 px.
        it.leftMargin = linearLayout.context.dip(5)
    }
}
