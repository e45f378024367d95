/*
 * Puts a view just right of must1Item and separates the two with a left margin of 10 dp, converted
 * to pixels by the layout.
 */
package com.torsalix.school.ui

import android.widget.RelativeLayout
import android.widget.TextView
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.dip

internal class SeventhMust1Params(
    private val relativeLayout: _RelativeLayout,
    private val must1Item: TextView
) : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(params: RelativeLayout.LayoutParams) {
        params.addRule(RelativeLayout.RIGHT_OF, must1Item.id)
        params.leftMargin = relativeLayout.dip(10)
    }
}
