/*
 * Shows a grid of praise icons in which the cell at selectedIndex carries a checked circle and
 * every other cell an unchecked one. selectPosition moves the mark and redraws the grid.
 * getSelectedIcon reads the icon of the marked item back from the list.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWBaseAdapter;
import cn.quanelia.base.ui.ZWHolderBo;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.entity.PriseInfo;
import com.torsalix.school.util.CommonUtil;

import java.util.List;

@Controller(idFormat = "ip_?", layoutId = R.layout.item_priseicon_grid)
public class PriseIconAdapter extends ZWBaseAdapter {
    @AutoInject
    MyApplication app;
    /**
     * Starts at 0, so the first icon is preselected; setting it does no range check.
     */
    int selectedIndex = 0;

    @Override
    public void optView(ZWHolderBo holderBo, Object bo, int i) {
        bindView((PriseHolder) holderBo, (PriseInfo) bo, i);
    }

    public PriseIconAdapter(Context context, List<PriseInfo> list) {
        super(context, PriseHolder.class, list);
    }


    public void bindView(final PriseHolder holder, PriseInfo bo, int i) {
        // Uses the same cell width formula as the praise grid, 6/21 of the screen width minus 20
        // density units.
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams((int) (app.screenWidth * 6 / 21 - app.density * 20), ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.container.setLayoutParams(mainLayoutParams);
        CommonUtil.displayImage(bo.getIcon(), holder.iconView);
        if (i == selectedIndex) {
            holder.scoreView.setImageResource(R.mipmap.ico_check_circle);
        } else {
            holder.scoreView.setImageResource(R.mipmap.ico_uncheck_circle);
        }
    }

    public void selectPosition(int i) {
        selectedIndex = i;
        notifyDataSetChanged();
    }

    /**
     * Walks the list to the selected position. An index past the end returns an empty string.
     */
    public String getSelectedIcon() {
        int i = 0;
        String icon = "";
        for (PriseInfo bo : (List<PriseInfo>) dataSource) {
            if (i == selectedIndex) {
                icon = bo.getIcon();
                break;
            }
            i++;
        }
        return icon;
    }

    class PriseHolder extends ZWHolderBo {
        RelativeLayout container;
        ImageView iconView;
        ImageView scoreView;
    }
}
