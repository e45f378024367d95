// Stand-in for the SpringView library (com.liaoinstan.springview, not served): container.BaseFooter, the base of a
// footer (a SpringView.DragHander).
package com.liaoinstan.springview.container;

import com.liaoinstan.springview.widget.SpringView;

public abstract class BaseFooter implements SpringView.DragHander {
}
