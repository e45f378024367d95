/*
 * Picks camera sizes. getPreviewSize and getPictureSize both run pick over the camera's size list.
 * pick prefers the narrowest size that is at least minWidth wide and whose ratio is within 0.2 of
 * rate, and otherwise falls back to the widest size.
 */
package com.torsalix.school.util;

import android.hardware.Camera.Size;

import java.util.List;

/**
 * Chooses camera preview and picture sizes that fit the screen.
 */
public class CameraParamUtil {

    private static final CameraParamUtil instance = new CameraParamUtil();

    public static CameraParamUtil getInstance() {
        return instance;
    }

    public Size getPreviewSize(List<Size> sizes, int minWidth, float rate) {
        return pick(sizes, minWidth, rate);
    }

    public Size getPictureSize(List<Size> sizes, int minWidth, float rate) {
        return pick(sizes, minWidth, rate);
    }

    /** Whether the size (landscape, as cameras give them) has about this width to height ratio. */
    public boolean equalRate(Size s, float rate) {
        // The ratio is width over height, so 1920x1080 gives 1.78, which matches a rate of 1.7 but
        // not 1.33.
        return Math.abs((float) s.width / s.height - rate) <= 0.2f;
    }

    /** The smallest size at least minWidth wide with the ratio; else the widest. */
    private Size pick(List<Size> sizes, int minWidth, float rate) {
        Size best = null;
        // sizes must hold at least one entry, since get(0) throws on an empty list.
        Size widest = sizes.get(0);
        for (Size s : sizes) {
            if (s.width > widest.width) {
                widest = s;
            }
            if (s.width >= minWidth && equalRate(s, rate) && (best == null || s.width < best.width)) {
                best = s;
            }
        }
        return best != null ? best : widest;
    }
}
