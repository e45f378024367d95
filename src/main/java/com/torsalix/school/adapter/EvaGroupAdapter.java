/*
 * Shows evaluation groups through ZWBaseAdapter: the constructor hands GroupHolder and the list to
 * the base class, and optView gets a holder, an element and a position and fills the holder's
 * three text views. The reported count is one more than the list, so a trailing row can serve as
 * the add-group entry.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWBaseAdapter;
import cn.quanelia.base.ui.ZWHolderBo;

import com.torsalix.publicschool.R;
import com.torsalix.school.entity.EvaGroupInfo;

import java.util.List;

/**
 * The evaluation groups of a class with their member count and scores; the last row adds a group.
 */
@Controller(idFormat = "ieg_?", layoutId = R.layout.item_evagroup)
public class EvaGroupAdapter extends ZWBaseAdapter {

    public EvaGroupAdapter(Context context, List<EvaGroupInfo> list) {
        super(context, GroupHolder.class, list);
    }

    // one extra row at the end for "add group"
    @Override
    public int getCount() {
        // For three groups the adapter reports four rows, and position 3 is the add-group row.
        return super.getCount() + 1;
    }

    @Override
    public void optView(ZWHolderBo holderBo, Object bo, int i) {
        GroupHolder holder = (GroupHolder) holderBo;
        EvaGroupInfo info = (EvaGroupInfo) bo;
        // The last position is the extra row; its count and score are cleared so a recycled group
        // row leaves nothing behind.
        if (i == getCount() - 1) {
            holder.nameView.setText("+ 添加小组");
            holder.cntView.setText("");
            holder.scoreView.setText("");
        } else {
            holder.nameView.setText(info.getGroupname());
            holder.cntView.setText(String.format("%d人", info.getCnt()));
            // Formats first, then strips ".0": an increase of 3.0 and a decrease of 1.5 give "+3.0
            // | 1.5", shown as "+3 | 1.5".
            holder.scoreView.setText(String.format("+%.1f | %.1f", info.getIncr(), info.getDescr()).replaceAll("\\.0", ""));
        }
    }

    class GroupHolder extends ZWHolderBo {
        TextView nameView;
        TextView cntView;
        TextView scoreView;
    }
}
