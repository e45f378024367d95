/*
 * Shows the score choices as round cells. The cell at selectedIndex is a red oval with white text;
 * the others are white with black text. The selection can be set by position or by matching score
 * text, every change redraws the list, and getSelectedScore reads the chosen value back.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWBaseAdapter;
import cn.quanelia.base.ui.ZWHolderBo;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;

import java.util.List;

@Controller(idFormat = "ips_?", layoutId = R.layout.item_prise_score)
public class PriseScoreAdapter extends ZWBaseAdapter {
    @AutoInject
    MyApplication app;
    /**
     * Defaults to the first score in the list.
     */
    int selectedIndex = 0;

    @Override
    public void optView(ZWHolderBo holderBo, Object bo, int i) {
        bindView((PriseHolder) holderBo, (String) bo, i);
    }

    public PriseScoreAdapter(Context context, List<String> list) {
        super(context, PriseHolder.class, list);
    }


    public void bindView(final PriseHolder holder, String bo, int i) {
        holder.scoreView.setText(bo);
        if (selectedIndex == i) {
            holder.scoreView.setTextColor(Color.WHITE);
            holder.mainLayout.setBackgroundResource(R.drawable.red_oval);
        } else {
            holder.scoreView.setTextColor(Color.BLACK);
            holder.mainLayout.setBackgroundResource(R.drawable.white_oval);
        }
    }

    public String selectPosition(int i) {
        selectedIndex = i;
        notifyDataSetChanged();
        // Returns the value now selected, so a caller gets the new score in the same call.
        return getSelectedScore();
    }

    public String getSelectedScore() {
        int i = 0;
        for (String score : (List<String>) dataSource) {
            if (i == selectedIndex) {
                return score;
            }
            i++;
        }
        // When the index lies past the end, the first item is returned; for example, index 7 on a
        // five-item list gives item 0.
        return (String) getItem(0);
    }

    public void selectScore(String score) {
        int i = 0;
        for (String item : (List<String>) dataSource) {
            // The first equal item wins. A score that is not in the list leaves the selection
            // unchanged.
            if (item.equals(score)) {
                selectPosition(i);
                break;
            }
            i++;
        }
    }

    class PriseHolder extends ZWHolderBo {
        RelativeLayout mainLayout;
        TextView scoreView;
    }
}
