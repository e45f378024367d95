/*
 * Lists the readers of a message, each row showing the reader's name and a read or unread label in
 * its own colour.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWBaseAdapter;
import cn.quanelia.base.ui.ZWHolderBo;

import com.torsalix.publicschool.R;
import com.torsalix.school.entity.ReaderState;

import java.text.NumberFormat;
import java.util.List;

@Controller(idFormat = "ri_?", layoutId = R.layout.reader_item)
public class ReaderListAdapter extends ZWBaseAdapter {
    /**
     * Red is used for unread rows and green for read rows.
     */
    int unreadColor = Color.parseColor("#CD0000");
    int readColor = Color.parseColor("#458B00");
    NumberFormat percentFormat = NumberFormat.getNumberInstance();

    @Override
    public void optView(ZWHolderBo holderBo, Object bo, int i) {
        bindView((MsgHolder) holderBo, (ReaderState) bo, i);

    }

    public ReaderListAdapter(Context context, List<ReaderState> list) {
        super(context, MsgHolder.class, list);
        percentFormat.setMaximumFractionDigits(2);
    }

    public void bindView(final MsgHolder holder, ReaderState bo, int i) {
        holder.nameView.setText(bo.name);
        // Only the exact text 0 in cnt means unread, shown in red. Any other value, including an
        // empty one, counts as read and is shown in green.
        holder.stateView.setText("0".equals(bo.cnt) ? "未读" : "已读");
        holder.stateView.setTextColor("0".equals(bo.cnt) ? unreadColor : readColor);
    }

    class MsgHolder extends ZWHolderBo {
        TextView nameView;
        TextView stateView;
    }
}
