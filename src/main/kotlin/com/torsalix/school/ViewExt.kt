/*
 * View extensions for layouts built in code.
 */
package com.torsalix.school

import android.view.View
import android.widget.TextView

/** Gives the view a fresh id, so that RelativeLayout rules can name it. */
fun View.generateId(): Int {
    id = View.generateViewId()
    return id
}

/** Puts the drawable at the right of the text (the "tap to pick" arrow). */
fun TextView.compoundDrawable(resId: Int) {
    setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0)
    // A 5 dp gap converted to pixels: at a density of 3 this is 15 px.
    compoundDrawablePadding = (5 * resources.displayMetrics.density).toInt()
}
