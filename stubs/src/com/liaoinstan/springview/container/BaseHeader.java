// Stand-in for the SpringView library (com.liaoinstan.springview, not served): container.BaseHeader, the base of a
// header (a SpringView.DragHander).
package com.liaoinstan.springview.container;

import com.liaoinstan.springview.widget.SpringView;

public abstract class BaseHeader implements SpringView.DragHander {
}
