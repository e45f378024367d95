/*
 * Sets a 10dp left margin, a 20dp top margin and a 10dp bottom margin on RelativeLayout params,
 * and adds no positioning rules.
 */
package com.torsalix.school.ui

import android.widget.RelativeLayout
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip

class RelativeMarginsParams internal constructor(private val relativeLayout: _RelativeLayout)
    : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(it: RelativeLayout.LayoutParams) {
        it.leftMargin=relativeLayout.context.dip(10)
        // At density 1.5 this top margin becomes 30 px.
        it.topMargin=relativeLayout.context.dip(20)
        it.bottomMargin=relativeLayout.context.dip(10)
    }
}
