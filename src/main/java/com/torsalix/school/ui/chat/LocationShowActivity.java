/*
 * Shows the two extras as two lines of plain text in a TextView built in code.
 */
package com.torsalix.school.ui.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows a received location: the extras "desc" (address) and "jwd" (longitude,latitude).
 */
public class LocationShowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // A missing extra appears as the text "null", because Java string concatenation writes
        // null that way.
        textView.setText(getIntent().getStringExtra("desc") + "\n" + getIntent().getStringExtra("jwd"));
        setContentView(textView);
    }
}
