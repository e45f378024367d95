/*
 * Lets the user pick a start and an end date-time with two pickers and returns both, as strings
 * and as parsed dates, to a listener. init builds the buttons and the two labelled pickers, preset
 * either from the given times or from the picker defaults. OK parses both selections and refuses
 * an end before the start; otherwise it hands the range on and closes. Cancel just closes. Without
 * a listener, OK closes without any check.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsalix.publicschool.R;
import com.torsalix.school.custom.datepicker.DatePicker;
import com.torsalix.school.util.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class TimeRangeDialog extends Dialog {
    Button okButton;
    Button cancelButton;

    LinearLayout timeLayout;

    DatePicker startPicker;
    DatePicker endPicker;

    Context context;

    View contentView;

    OnTimeRangeListener listener;

    public TimeRangeDialog(Context context) {
        super(context, android.R.style.Theme_Dialog);
        this.context = context;
        // Without times, the start picker uses its default view and the end picker uses its offset
        // view.
        init(null, null);
    }

    public TimeRangeDialog(Context context, String startTime, String endTime) {
        super(context, android.R.style.Theme_Dialog);
        this.context = context;
        init(startTime, endTime);
    }

    void init(String startTime, String endTime) {
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_time_range, null);
        timeLayout = (LinearLayout)contentView.findViewById(R.id.dtr_timeLayout);
		okButton = (Button)contentView.findViewById(R.id.dtr_okBtn);
		cancelButton = (Button)contentView.findViewById(R.id.dtr_cancelBtn);
        setContentView(contentView);
        Window window = getWindow();
        window.setLayout(getWindow().getWindowManager().getDefaultDisplay().getWidth() * 5 / 6, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawable(new BitmapDrawable());
        // Outside taps do not close the dialog, so only the two buttons end it.
        setCanceledOnTouchOutside(false);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    // The separators make the returned string fit the yyyy-MM-dd HH:mm pattern
                    // parsed below. The same strings are passed to the listener.
                    String start =  startPicker.getSelectedTime("-", "-", " ",":","","");
                    String end = endPicker.getSelectedTime("-", "-", " ",":","","");
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date startDate = null;
                    Date endDate = null;
                    try {
                        startDate = format.parse(start);
                        endDate = format.parse(end);
                        // Equal times pass. Only an end strictly earlier than the start is
                        // refused.
                        if(endDate.compareTo(startDate) < 0){
                            // keep the dialog open so the range can be corrected
                            CommonUtil.showToast(context, "结束时间不能小于开始时间");
                            return;
                        } else {
                            listener.onRangeSelected(start, end, startDate, endDate);
                        }
                    } catch (ParseException e) {
                        // If either string fails to parse, the error is printed, the listener is
                        // not called and the dialog still closes.
                        e.printStackTrace();
                    }
                }
                dismiss();
            }
        });

        // The pickers are created after the OK handler that reads them. This works because that
        // handler runs only on a later tap.
        startPicker = new DatePicker(context);
        endPicker = new DatePicker(context);
        // One params object is shared by both labels, with 10 dp margins on the top, bottom and
        // left, for example 30 pixels at density 3.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin =(int) (context.getResources().getDisplayMetrics().density * 10);
        params.bottomMargin = params.topMargin;
        params.leftMargin = params.topMargin;
        TextView startTextView = new TextView(context);
        startTextView.setTextColor(Color.BLACK);
        startTextView.setText("开始时间");
        TextView endTextView = new TextView(context);
        endTextView.setTextColor(Color.BLACK);
        endTextView.setText("结束时间");
        startTextView.setLayoutParams(params);
        endTextView.setLayoutParams(params);
        timeLayout.addView(startTextView);
        // A non-empty time string is passed to the picker to preset it. An empty or null string
        // falls back to the default view, and for the end picker to createViewWithOffset(1).
        timeLayout.addView(StringUtils.isEmpty(startTime) ? startPicker.createDefaultView() : startPicker.createViewForTime(startTime));
        timeLayout.addView(endTextView);
        timeLayout.addView(StringUtils.isEmpty(endTime) ? endPicker.createViewWithOffset(1) : endPicker.createViewForTime(endTime));

    }

    public void setListener(OnTimeRangeListener listener) {
        this.listener = listener;
    }

    public interface OnTimeRangeListener {
        void onRangeSelected(String start, String end, Date startDate, Date endDate);
    }
}
