// Stand-in for Anko's obfuscated ToastsKt (org.jetbrains.anko.bu, not served): a = toast(Context, CharSequence).
package org.jetbrains.anko;

import android.content.Context;
import android.widget.Toast;

public final class bu {
    public static Toast a(Context context, CharSequence message) {
        return ToastsKt.toast(context, message);
    }
}
