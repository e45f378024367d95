// Stand-in for the android-mediapicker library (vn.tungdx.mediapicker, not served): what the picker may select.
// a_2 is the Builder under its obfuscated name: b() = selectVideo, e(boolean) = canSelectMultiVideo, d() = build.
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

    public static class a_2 {
        private final Builder builder = new Builder();

        public a_2 b() {
            builder.selectVideo();
            return this;
        }

        public a_2 e(boolean multiple) {
            builder.canSelectMultiVideo(multiple);
            return this;
        }

        public MediaOptions d() {
            return builder.build();
        }
    }
}
