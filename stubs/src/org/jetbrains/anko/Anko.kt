// Stand-in for the Anko library (org.jetbrains.anko, not served): the layout DSL members that
// LeaveRegActivity and the extracted *Params / LeaveSubmitClick classes call.
@file:JvmName("AnkoKt")
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

const val matchParent: Int = -1
const val wrapContent: Int = -2

private fun <T : View, P : ViewGroup.LayoutParams> T.withParams(params: P, init: P.() -> Unit): T {
    params.init()
    layoutParams = params
    return this
}

open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: LinearLayout.LayoutParams.() -> Unit = {}): T =
        withParams(LinearLayout.LayoutParams(width, height), init)
}

open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: RelativeLayout.LayoutParams.() -> Unit = {}): T =
        withParams(RelativeLayout.LayoutParams(width, height), init)
}

open class _ScrollView(ctx: Context) : ScrollView(ctx) {
    fun <T : View> T.lparams(width: Int = wrapContent, height: Int = wrapContent,
                             init: FrameLayout.LayoutParams.() -> Unit = {}): T =
        withParams(FrameLayout.LayoutParams(width, height), init)
}

/**
 * Only a View parent yields a context here, so an AnkoContext, which Anko accepts as a
 * ViewManager, throws IllegalStateException instead.
 */
private fun ViewManager.context(): Context = when (this) {
    is View -> context
    else -> throw IllegalStateException("$this is not a View")
}

private fun <T : View> ViewManager.add(view: T, init: T.() -> Unit): T {
    view.init()
    (this as ViewGroup).addView(view)
    return view
}

fun ViewManager.scrollView(init: _ScrollView.() -> Unit): ScrollView = add(_ScrollView(context()), init)

fun ViewManager.verticalLayout(init: _LinearLayout.() -> Unit): LinearLayout {
    val layout = _LinearLayout(context())
    layout.orientation = LinearLayout.VERTICAL
    return add(layout, init)
}

fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout = add(_LinearLayout(context()), init)

fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout = add(_RelativeLayout(context()), init)

fun ViewManager.textView(init: TextView.() -> Unit): TextView = add(TextView(context()), init)

fun ViewManager.editText(init: EditText.() -> Unit): EditText = add(EditText(context()), init)

fun ViewManager.checkBox(init: CheckBox.() -> Unit): CheckBox = add(CheckBox(context()), init)

fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView = add(ImageView(context()), init)

fun ViewManager.view(init: View.() -> Unit): View = add(View(context()), init)

/**
 * Anko's getter throws, since the property has no getter there; this one reads the colour of a
 * ColorDrawable background and gives 0 for any other background.
 */
var View.backgroundColor: Int
    get() = (background as? android.graphics.drawable.ColorDrawable)?.color ?: 0
    set(v) = setBackgroundColor(v)

/**
 * Anko's getter throws; this one reads back the left padding only.
 */
var View.padding: Int
    get() = paddingLeft
    set(v) = setPadding(v, v, v, v)

var View.rightPadding: Int
    get() = paddingRight
    set(v) = setPadding(paddingLeft, paddingTop, v, paddingBottom)

var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)

/**
 * Reading gives 0 here, while Anko's getter throws.
 */
var ImageView.imageResource: Int
    get() = 0
    set(v) = setImageResource(v)

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener(l)

inline fun <reified T : View> Activity.find(id: Int): T = findViewById<View>(id) as T

fun RelativeLayout.LayoutParams.alignParentLeft() = addRule(RelativeLayout.ALIGN_PARENT_LEFT)

fun RelativeLayout.LayoutParams.alignParentRight() = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

fun RelativeLayout.LayoutParams.centerVertically() = addRule(RelativeLayout.CENTER_VERTICAL)

fun RelativeLayout.LayoutParams.rightOf(view: View) = addRule(RelativeLayout.RIGHT_OF, idOf(view))

fun RelativeLayout.LayoutParams.below(view: View) = addRule(RelativeLayout.BELOW, idOf(view))

/**
 * Anko throws AnkoException for a view without an id, not IllegalArgumentException.
 */
private fun idOf(view: View): Int {
    if (view.id == View.NO_ID) throw IllegalArgumentException("Id is not set for $view")
    return view.id
}
