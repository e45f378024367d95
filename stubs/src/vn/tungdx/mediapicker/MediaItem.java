// Stand-in for the android-mediapicker library (vn.tungdx.mediapicker, not served): one picked file.
package vn.tungdx.mediapicker;

import android.content.Context;

import java.io.Serializable;

public class MediaItem implements Serializable {
    private final String pathOrigin;

    public MediaItem(String pathOrigin) {
        this.pathOrigin = pathOrigin;
    }

    /** The absolute path of the picked file. */
    public String getPathOrigin(Context context) {
        return pathOrigin;
    }
}
