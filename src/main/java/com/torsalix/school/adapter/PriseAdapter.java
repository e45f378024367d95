/*
 * Fills a praise grid. Each PriseInfo becomes a cell with its decoded title, its score and its
 * icon. getCount adds one trailing cell that acts as an add button, with a fixed label, no score
 * and the add icon. Every cell gets the same width, worked out from the screen width and density
 * held by the injected application.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWBaseAdapter;
import cn.quanelia.base.ui.ZWHolderBo;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.entity.PriseInfo;
import com.torsalix.school.util.CommonUtil;

import java.util.List;

@Controller(idFormat = "ip_?", layoutId = R.layout.item_prise_grid)
public class PriseAdapter extends ZWBaseAdapter {
    @AutoInject
    MyApplication app;

    @Override
    public void optView(ZWHolderBo holderBo, Object bo, int i) {
        bindView((PriseHolder) holderBo, (PriseInfo) bo, i);
    }

    public PriseAdapter(Context context, List<PriseInfo> list) {
        super(context, PriseHolder.class, list);
    }

    // one extra cell at the end for the "add" item
    @Override
    public int getCount() {
        // bindView treats the extra position, getCount() - 1, as the add cell, so no data item is
        // read there.
        return super.getCount() + 1;
    }

    public void bindView(final PriseHolder holder, PriseInfo bo, int i) {
        if (i == getCount() - 1) {
            // Width is 6/21 of the screen width minus 20 density units. A screen 1080 wide at
            // density 3 gives about 308 - 60 = 248 px; the height wraps the content.
            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams((int) (app.screenWidth * 6 / 21 - app.density * 20), ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.container.setLayoutParams(mainLayoutParams);
            holder.nameView.setText("添加");
            holder.scoreView.setVisibility(View.GONE);
            // The add icon comes from the display options, because no url is given.
            CommonUtil.displayImage("", holder.iconView, MyApplication.createDisplayOptions(R.mipmap.icon_additem));
        } else {
            // Visibility is set back on because a recycled add cell may have hidden the score
            // view.
            holder.scoreView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams((int) (app.screenWidth * 6 / 21 - app.density * 20), ViewGroup.LayoutParams.WRAP_CONTENT);
            holder.container.setLayoutParams(mainLayoutParams);
            holder.nameView.setText(CommonUtil.decode(bo.getTitle()));
            // A whole score drops its .0, so a score printed as 5.0 shows as 5.
            holder.scoreView.setText(String.valueOf(bo.getScore()).replaceAll("\\.0", ""));
            CommonUtil.displayImage(bo.getIcon(), holder.iconView);
        }

    }

    class PriseHolder extends ZWHolderBo {
        RelativeLayout container;
        ImageView iconView;
        TextView nameView;
        TextView scoreView;
    }
}
