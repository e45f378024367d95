// Stand-in for the multi-image-selector library (me.nereo.multi_image_selector, not served): MultiImageSelector
// under its obfuscated name (WebActivity): a(Context) = create, a(boolean) = showCamera, a(int) = count,
// b() = single, c() = multi, a(Activity, int) = start.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;

public class b_2 {
    private final MultiImageSelector selector;

    private b_2(MultiImageSelector selector) {
        this.selector = selector;
    }

    public static b_2 a(Context context) {
        return new b_2(MultiImageSelector.create(context));
    }

    public b_2 a(boolean showCamera) {
        selector.showCamera(showCamera);
        return this;
    }

    public b_2 a(int count) {
        selector.count(count);
        return this;
    }

    public b_2 b() {
        selector.b();
        return this;
    }

    public void a(Activity activity, int requestCode) {
        selector.start(activity, requestCode);
    }
}
