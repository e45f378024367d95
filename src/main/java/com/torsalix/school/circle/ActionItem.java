/*
 * Holds the title and optional icon of one popup menu entry; the public fields are read directly
 * by whatever draws the item. Constructors either take the values as given or look them up from
 * resource ids through a Context.
 */
package com.torsalix.school.circle;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * popupwindow显示的ActionItem
 */
public class ActionItem {

    public CharSequence mTitle;

    public void setItemTv(CharSequence cs){
        mTitle = cs;
    }

    public Drawable mDrawable;

    /**
     * @param drawable 图标
     * @param title    标题
     */
    public ActionItem(Drawable drawable, CharSequence title) {
        this.mDrawable = drawable;
        this.mTitle = title;
    }

    /**
     * Text-only entry: the icon stays null, so code reading mDrawable must allow for that.
     */
    public ActionItem(CharSequence text) {
        this.mDrawable = null;
        this.mTitle = text;
    }

    /**
     * @param context 上下文
     * @param title   标题ID
     * @param drawId  图标ID
     */
    public ActionItem(Context context, int title, int drawId) {
        // getText keeps any styling in the string resource; both lookups throw if an id does not
        // exist.
        this.mTitle = context.getResources().getText(title);
        this.mDrawable = context.getResources().getDrawable(drawId);
    }

    public ActionItem(Context context, CharSequence title, int drawId) {
        this.mTitle = title;
        this.mDrawable = context.getResources().getDrawable(drawId);
    }
}
