// Stand-in for Anko's obfuscated DimensionsKt (org.jetbrains.anko.x, not served): a = dip(Context, Int).
package org.jetbrains.anko;

import android.content.Context;

public final class x {
    public static int a(Context context, int value) {
        return DimensionsKt.dip(context, value);
    }
}
