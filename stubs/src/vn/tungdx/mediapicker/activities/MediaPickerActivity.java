// Stand-in for the android-mediapicker library (vn.tungdx.mediapicker, not served): the video picker. There is
// no media store to browse here: the user's final choice is the list "picked" that a test fills (absolute file
// paths). It returns them (only the first unless the options allow several) as RESULT_OK; an empty choice
// cancels.
package vn.tungdx.mediapicker.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;

public class MediaPickerActivity extends Activity {
    public static final String EXTRA_MEDIA_OPTIONS = "extra_media_options";
    public static final String EXTRA_MEDIA_SELECTED = "extra_media_selected";

    /** The files the user picks, as a test names them. */
    public static final List<String> picked = new ArrayList<>();

    public static void open(Activity activity, int requestCode, MediaOptions options) {
        Intent intent = new Intent(activity, MediaPickerActivity.class);
        intent.putExtra(EXTRA_MEDIA_OPTIONS, options);
        activity.startActivityForResult(intent, requestCode);
    }

    @SuppressWarnings("unchecked")
    public static List<MediaItem> getMediaItemSelected(Intent intent) {
        return (List<MediaItem>) intent.getSerializableExtra(EXTRA_MEDIA_SELECTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaOptions options = (MediaOptions) getIntent().getSerializableExtra(EXTRA_MEDIA_OPTIONS);
        int max = options != null && options.canSelectMultiple() ? picked.size() : Math.min(1, picked.size());
        ArrayList<MediaItem> result = new ArrayList<>();
        for (String path : picked.subList(0, max)) {
            result.add(new MediaItem(path));
        }
        if (result.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_MEDIA_SELECTED, result));
        }
        finish();
    }
}
