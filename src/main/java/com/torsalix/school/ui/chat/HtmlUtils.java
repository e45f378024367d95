/*
 * Rewrites numeric image tags into one fixed form.
 */
package com.torsalix.school.ui.chat;

public class HtmlUtils {

    /**
     * Writes every image tag as <img src="N">, the form FaceItem.replaceFaceTags looks for.
     */
    public static String normalizeHtml(String html) {
        // Example: <img src='12' /> becomes <img src="12">; tags with other attributes or
        // non-digit sources stay unchanged.
        return html.replaceAll("<img\\s+src=['\"](\\d+)['\"]\\s*/?>", "<img src=\"$1\">");
    }
}
