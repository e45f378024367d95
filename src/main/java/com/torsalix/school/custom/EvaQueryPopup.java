/*
 * Drop-down list of query options, one centred text row per string. The constructor inflates a
 * LinearLayout root, injects the application object, sets up the popup window and adds a clickable
 * TextView for each item. A click passes the raw item to the optional SelectListener and closes
 * the popup. highlight recolours the rows to mark the current choice.
 */
package com.torsalix.school.custom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.ui.ZWCustomView;
import cn.quanelia.base.ui.inject.Injector;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.util.CommonUtil;

import java.util.List;

/**
 * 评论查询弹出层
 */
public class EvaQueryPopup extends PopupWindow implements ZWCustomView {
    View rootView;

    SelectListener listener;
    @AutoInject
    MyApplication app;

    /**
     * The root layout must be a LinearLayout, because rows are added to it and read back from it
     * through a cast. An empty list gives an empty popup.
     */
    public EvaQueryPopup(Context context, int width, final List<String> list) {
        rootView = LayoutInflater.from(context).inflate(R.layout.pop_eva_query, null);
        rootView.measure(0, 0);
        Injector.instance().injectValue(context, this);
        setWidth(width);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // Outside touches are allowed and the popup takes focus, so a tap outside closes it.
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setContentView(rootView);
        setAnimationStyle(R.style.MulitDialog);
        // 8 dp of padding in pixels, for example 16 px at density 2.
        int padding = (int) (context.getResources().getDisplayMetrics().density * 8);
        for (final String item : list) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16f);
            textView.setPadding(padding, padding, padding, padding);
            // The row shows the decoded text, while the click still passes the original item.
            textView.setText(CommonUtil.decode(item));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener is read at click time, so setListener may be called after
                        // construction.
                        listener.onSelect(item);
                    }
                    dismiss();
                }
            });
            ((LinearLayout) rootView).addView(textView);
        }
    }

    /**
     * Compares each row's shown text with name, so name has to be in decoded form to match. The
     * matching row turns eva_blue and every other row personal_black. Calling it again moves the
     * highlight.
     */
    public void highlight(String name) {
        int themeColor = rootView.getContext().getResources().getColor(R.color.eva_blue);
        int normalColor = rootView.getContext().getResources().getColor(R.color.personal_black);
        for (int i = 0; i < ((LinearLayout) rootView).getChildCount(); i++) {
            TextView textView = (TextView) ((LinearLayout) rootView).getChildAt(i);
            if (textView.getText().equals(name)) {
                textView.setTextColor(themeColor);
            } else {
                textView.setTextColor(normalColor);
            }
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public interface SelectListener {
        void onSelect(String item);
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }
}
