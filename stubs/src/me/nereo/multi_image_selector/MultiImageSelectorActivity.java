// Stand-in for the multi-image-selector library (me.nereo.multi_image_selector, not served): the picker. There
// is no gallery to browse here: the user's final choice is the list "picked" that a test fills (absolute file
// paths). It returns them, up to the count (one in single mode), as RESULT_OK with the list extra
// "select_result"; an empty choice cancels.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    /** The files the user picks, as a test names them. */
    public static final List<String> picked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int max = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI) == MODE_SINGLE ? 1
                : intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        // The result comes from picked alone; show_camera and default_list are read by nothing
        // here, whereas the library shows a camera cell and pre-selects those paths.
        ArrayList<String> result = new ArrayList<>(picked.subList(0, Math.min(max, picked.size())));
        if (result.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
        }
        finish();
    }
}
