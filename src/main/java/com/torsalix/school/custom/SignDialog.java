/*
 * Shows a centered confirmation card with a teacher's name and the current time. It closes through
 * its back view or an outside tap. The constructor builds the views through initView. setSignInfo
 * must be called to fill them, because nothing else sets the name or the time.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.torsalix.publicschool.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SignDialog extends Dialog {
    TextView nameView;
    TextView timeView;
    TextView backView;

    Context context;

    View contentView;
    SimpleDateFormat timeFormat;
    public SignDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        this.context = context;
        // A 24-hour hours-and-minutes pattern for the time view.
        timeFormat = new SimpleDateFormat("HH:mm");
        initView();
    }

    void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.sign_dialog, null);
        contentView.measure(0, 0);
        setContentView(contentView);
        Window window = getWindow();
        // Width is 5/6 of the display width, for example 900 pixels on a 1080-pixel display.
        window.setLayout(getWindow().getWindowManager().getDefaultDisplay().getWidth() * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);

        nameView = (TextView)contentView.findViewById(R.id.sd_nameView);
        timeView = (TextView)contentView.findViewById(R.id.sd_timeView);
        backView = (TextView)contentView.findViewById(R.id.sd_backView);
        timeView.getPaint().setUnderlineText(true);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setSignInfo(String name) {
        nameView.setText(name + "  老师");
        // The time is taken when setSignInfo runs, not when the dialog shows, and it is formatted
        // as hours and minutes such as 14:05.
        timeView.setText(timeFormat.format(new Date()));
    }
}
