package com.torsalix.school.ui

import android.widget.RelativeLayout
import org.jetbrains.anko._RelativeLayout
import org.jetbrains.anko.x

class RelativeMarginsParams internal constructor(private val relativeLayout: _RelativeLayout)
    : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(it: RelativeLayout.LayoutParams) {
        it.leftMargin=x.a(relativeLayout.context,10)
        // The top gets 20, twice the 10 given to the left and bottom.
        it.topMargin=x.a(relativeLayout.context,20)
        it.bottomMargin=x.a(relativeLayout.context,10)
    }
}
