// Stand-in for the SpringView library (com.liaoinstan.springview, not served): obfuscated container.BaseHeader,
// the base of a header (SpringView.a = DragHander).
package com.liaoinstan.springview.a;

import com.liaoinstan.springview.widget.SpringView;

public abstract class f implements SpringView.a {
}
