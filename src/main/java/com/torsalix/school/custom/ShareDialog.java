/*
 * Shows a bottom sheet with four share targets, each a label with an icon above it. It reports the
 * tapped target by index to a caller-set listener and then dismisses. The constructor sets the
 * window to full width at the bottom of the screen. buildItems then adds one text view per target
 * to the grid.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsalix.publicschool.R;
import com.torsalix.school.util.CommonUtil;

public class ShareDialog extends Dialog {
    AdapterView.OnItemClickListener itemClickListener;
    private GridLayout gridLayout;
    /**
     * iconRes and labels are parallel arrays: index i pairs an icon with a label and is the
     * position reported on click. Both arrays must keep the same length and order.
     */
    int[] iconRes = {R.mipmap.icon_wx, R.mipmap.icon_wxfriend, R.mipmap.icon_qq, R.mipmap.icon_qqzone};
    String[] labels = {"微信好友", "朋友圈", "QQ", "QQ空间"};
    DisplayMetrics metrics;
    public ShareDialog(Context context) {
        //参数为当前使用的样式名称
        super(context, android.R.style.Theme_Dialog);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.share_dialog, null);
        gridLayout = (GridLayout) v.findViewById(R.id.sd_gridLayout);
        metrics = getContext().getResources().getDisplayMetrics();
        setContentView(v);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        window.setWindowAnimations(R.style.share_dialog);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAttributes(params);

        buildItems();
    }

    void buildItems() {
        // The loop bound comes from iconRes, so labels must have at least as many entries or
        // labels[i] throws.
        for(int i=0; i<iconRes.length; i++) {
            final int index = i;
            final TextView item = new TextView(getContext());
            // Each item takes a quarter of the screen width, for example 1080 / 4 = 270 pixels, so
            // four fit in one row.
            item.setLayoutParams(new LinearLayout.LayoutParams(metrics.widthPixels / 4, ViewGroup.LayoutParams.WRAP_CONTENT));
            item.setCompoundDrawables(null, CommonUtil.getDrawable(getContext(), iconRes[i]), null, null);
            item.setCompoundDrawablePadding((int) (metrics.density * 8));
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setText(labels[i]);
            item.setTextColor(Color.parseColor("#50000000"));
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            gridLayout.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        // Reuses the AdapterView listener type with no parent and id 0. Only the
                        // position index, 0 to 3, identifies the target.
                        itemClickListener.onItemClick(null, item, index, 0);
                    }
                    dismiss();
                }
            });
        }
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
