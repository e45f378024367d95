/*
 * Adds a 10 dp top margin to a child of a vertical LinearLayout, converting dp to pixels with that
 * layout's display density.
 */
package com.torsalix.school.ui

import android.widget.LinearLayout
import org.jetbrains.anko._LinearLayout
import org.jetbrains.anko.dip

internal class VerticalLayoutTopMarginParams(
    private val verticalLayout: _LinearLayout
) : (LinearLayout.LayoutParams) -> Unit {
    override fun invoke(params: LinearLayout.LayoutParams) {
        params.topMargin = verticalLayout.dip(10)
    }
}
