/*
 * Centers a view vertically in its RelativeLayout parent, as one shared object because it holds no
 * state.
 */
package com.torsalix.school.ui

import android.widget.RelativeLayout

internal object RelativeCenterParams : (RelativeLayout.LayoutParams) -> Unit {
    override fun invoke(it: RelativeLayout.LayoutParams) {
        it.addRule(RelativeLayout.CENTER_VERTICAL)
    }
}
