// Stand-in for the android-mediapicker library (vn.tungdx.mediapicker, not served): what the picker may select,
// made by its Builder.
package vn.tungdx.mediapicker;

import java.io.Serializable;

public class MediaOptions implements Serializable {
    private final boolean video;
    private final boolean multiple;

    private MediaOptions(boolean video, boolean multiple) {
        this.video = video;
        this.multiple = multiple;
    }


    public boolean canSelectMultiple() {
        return multiple;
    }

    public static class Builder {
        private boolean video;
        private boolean multiple;

        public Builder selectVideo() {
            video = true;
            return this;
        }

        public Builder canSelectMultiVideo(boolean multiple) {
            this.multiple = multiple;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(video, multiple);
        }
    }
}
