// Stand-in for the Android-PickerView library (com.bigkoo.pickerview, not served): a dialog holding the
// picker and a confirm button; confirming calls returnData(), which reports the choice.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public abstract class BasePickerView {
    protected final Context context;
    protected final LinearLayout contentContainer;
    protected final Button confirmView;
    private final Dialog dialog;

    protected BasePickerView(Context context) {
        this.context = context;
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        confirmView = new Button(context);
        confirmView.setText("确定");
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });
        // Only a confirm button is added; the library's picker also has a cancel button and a
        // title bar.
        contentContainer.addView(confirmView);
        dialog = new Dialog(context);
        dialog.setContentView(contentContainer);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public abstract void returnData();
}
