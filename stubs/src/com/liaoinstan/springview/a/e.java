// Stand-in for the SpringView library (com.liaoinstan.springview, not served): obfuscated container.BaseFooter,
// the base of a footer (SpringView.a = DragHander).
package com.liaoinstan.springview.a;

import com.liaoinstan.springview.widget.SpringView;

public abstract class e implements SpringView.a {
}
