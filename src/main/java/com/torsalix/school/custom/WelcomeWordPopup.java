/*
 * Popup grid of check boxes for picking welcome phrases. The constructor runs initView to build a
 * two-column GridLayout with its boxes, then sets the grid as the popup content. Each box reports
 * its checked state and label to the optional CheckListener on click. clearChecks unchecks them
 * all.
 */
package com.torsalix.school.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.quanelia.base.ui.ZWCustomView;
import cn.quanelia.base.ui.inject.Injector;

import com.torsalix.publicschool.R;

/**
 * 欢迎词选择弹出框
 */
public class WelcomeWordPopup extends PopupWindow implements ZWCustomView {

    GridLayout gridLayout;

    CheckListener listener;

    Context context;

    /**
     * initView has to run first, because it creates the gridLayout that the following calls
     * measure and show.
     */
    public WelcomeWordPopup(Context context) {
        this.context = context;
        initView();
        gridLayout.measure(0, 0);
        Injector.instance().injectValue(context, this);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        // The popup takes no focus and outside taps do not close it, so the caller has to dismiss
        // it.
        setFocusable(false);
        setContentView(gridLayout);
        setAnimationStyle(R.style.MulitDialog);

    }

    @Override
    public View getRootView() {
        return gridLayout;
    }


    void initView() {
        gridLayout = new GridLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Two columns, so boxes fill left then right, row by row.
        gridLayout.setColumnCount(2);
        gridLayout.setLayoutParams(layoutParams);

        // The loop bound sets how many boxes are built; a bound of 1 builds a single box.
        for (int i = 0; i < 1; i++) {
            GridLayout.LayoutParams checkParams = new GridLayout.LayoutParams();
            checkParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            checkParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // every second column gets a left margin
            if (((i + 1) % 2) == 0) {
                // For example, at i = 1 a box in the second column gets a 20 dp left margin, which
                // is 40 px at density 2.
                checkParams.leftMargin = (int) (context.getResources().getDisplayMetrics().density * 20);
            }
            final CheckBox checkBox = new CheckBox(context);
            int padding = (int) (context.getResources().getDisplayMetrics().density * 10);
            checkBox.setPadding(padding, padding, padding, padding);
            checkBox.setText("欢迎词");
            // Semi-transparent white text, with alpha 0x8e.
            checkBox.setTextColor(Color.parseColor("#8effffff"));
            checkBox.setBackgroundColor(Color.TRANSPARENT);
            checkBox.setButtonDrawable(R.drawable.btn_homenotice);
            checkBox.setLayoutParams(checkParams);
            // Runs after the box has toggled, so isChecked is the new state.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCheckedChange(checkBox.isChecked(), checkBox.getText().toString());
                    }
                }
            });
            gridLayout.addView(checkBox);
        }
    }

    /**
     * Unchecks every child. setChecked does not trigger the click listener, so the listener is not
     * told.
     */
    public void clearChecks() {
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            CheckBox button = (CheckBox) gridLayout.getChildAt(i);
            System.out.println(button.getText().toString());
            button.setChecked(false);
        }
    }

    public interface CheckListener {
        void onCheckedChange(boolean isChecked, String text);
    }


    public void setListener(CheckListener listener) {
        this.listener = listener;
    }


}
