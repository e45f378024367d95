/*
 * Opens the file at path with the package-archive type, so the system installer handles it.
 */
package com.torsalix.school.util;

import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Hands a downloaded package to the system installer.
 */
public class PackageUtils {

    public static void install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(CommonUtil.getFileUri(context, new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
