/*
 * Base class for screens that add pictures through the multi-image selector; subclasses receive
 * the result in onImageSelected.
 */
package com.torsalix.school.ui;

import android.app.Activity;

import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * Starts the picture picker for up to amount pictures, selected of them already chosen. The picked paths come back to
 * the activity's onActivityResult under "select_result"; onImageSelected is where a caller takes them over.
 */
public abstract class SimpleImageSelect {

    public abstract void onImageSelected(List<String> paths);

    public void justickAmount(Activity activity, int amount, int selected, int requestCode) {
        // Only amount - selected more pictures can be picked, so 9 allowed with 3 already chosen
        // leaves 6; the camera tile is hidden.
        MultiImageSelector.create(activity).showCamera(false).count(amount - selected).multi().start(activity, requestCode);
    }
}
