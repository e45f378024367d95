/*
 * Sets the auto-link mask so that text set later is linked too, and links the text the view
 * already holds.
 */
package com.torsalix.school.util;

import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Makes the links of a text view's text clickable; the mask says which kinds (Linkify.WEB_URLS ...).
 */
public class CustomLinkify {

    public static void addLinks(TextView view, int mask) {
        view.setAutoLinkMask(mask);
        Linkify.addLinks(view, mask);
    }
}
