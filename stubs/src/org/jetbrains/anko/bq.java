// Stand-in for Anko's obfuscated Sdk15PropertiesKt (org.jetbrains.anko.bq, not served): a = the TextView.enabled setter.
package org.jetbrains.anko;

import android.widget.TextView;

public final class bq {
    public static void a(TextView view, boolean enabled) {
        view.setEnabled(enabled);
    }
}
