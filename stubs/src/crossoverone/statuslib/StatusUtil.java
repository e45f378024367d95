// Stand-in for the StatusLib library (crossoverone.statuslib, not served): StatusUtil, the status bar's colour
// (setUseStatusBarColor) and flags (setSystemStatus).
package crossoverone.statuslib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

public class StatusUtil {
    public static final int USE_DEFAULT_COLOR = -1;

    public static void setUseStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) activity.getWindow().setStatusBarColor(color);
    }

    public static void setUseStatusBarColor(Activity activity, int color, int surfaceColor) {
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
            setUseStatusBarColor(activity, surfaceColor == USE_DEFAULT_COLOR ? Color.parseColor("#33000000") : surfaceColor);
        } else {
            setUseStatusBarColor(activity, color);
        }
    }

    public static void setSystemStatus(Activity activity, boolean isTransparent, boolean isBlack) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isTransparent) flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (isBlack && Build.VERSION.SDK_INT >= 23) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
