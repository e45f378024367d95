/*
 * Static shortcuts for showing a short toast and for starting an activity for a result.
 */
package com.torsalix.school.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class UiUtils {

    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void openActivityForResult(Activity activity, Class<?> clazz, int requestCode) {
        // The intent carries no extras, and the answer reaches the activity's onActivityResult
        // under requestCode.
        activity.startActivityForResult(new Intent(activity, clazz), requestCode);
    }
}
