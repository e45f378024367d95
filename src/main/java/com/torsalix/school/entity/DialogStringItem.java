/*
 * Describes one dialog text entry with a display color and an optional attached object; the
 * shorter constructors fill in a fixed blue and a null extra.
 */
package com.torsalix.school.entity;

import android.graphics.Color;

public class DialogStringItem {
	public String content;
	public int color;
	public Object extend;
	
	public DialogStringItem(String _content) {
		this(_content, Color.parseColor("#4894f4"), null);
	}
	
	public DialogStringItem(String _content, int _color) {
		this(_content, _color, null);
	}

	public DialogStringItem(String _content, int _color, Object _extend) {
		this.content = _content;
		this.color = _color;
		this.extend = _extend;
	}

}
