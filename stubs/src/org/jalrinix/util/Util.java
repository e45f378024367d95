// Stand-in for the streaming SDK (org.jalrinix.util, host service, not served): the camera's preview sizes, saved
// once as "WxH;WxH;" in the app's preferences and read back as a list.
package org.jalrinix.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Util {
    private static final String KEY = "support_resolution";

    public static List<String> getSupportResolution(Context context) {
        List<String> list = new ArrayList<>();
        String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY, "");
        for (String entry : saved.split(";")) {
            if (!TextUtils.isEmpty(entry)) list.add(entry);
        }
        return list;
    }

    public static void saveSupportResolution(Context context, String resolutions) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY, resolutions).apply();
    }
}
