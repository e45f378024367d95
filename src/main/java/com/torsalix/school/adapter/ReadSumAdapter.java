/*
 * Shows read statistics per class. Each ReadCountInfo row lists the class name, the notice count,
 * how many should read, how many have read, and the read share as a percentage.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWBaseAdapter;
import cn.quanelia.base.ui.ZWHolderBo;

import com.torsalix.publicschool.R;
import com.torsalix.school.entity.ReadCountInfo;

import java.text.NumberFormat;
import java.util.List;

@Controller(idFormat = "rshf_?", layoutId = R.layout.read_sum_header_floatingbar)
public class ReadSumAdapter extends ZWBaseAdapter {
    /**
     * Number format for the default locale, limited to two fraction digits in the constructor.
     */
    NumberFormat percentFormat = NumberFormat.getNumberInstance();

    @Override
    public void optView(ZWHolderBo holderBo, Object bo, int i) {
        bindView((MsgHolder) holderBo, (ReadCountInfo) bo, i);

    }

    public ReadSumAdapter(Context context, List<ReadCountInfo> list) {
        super(context, MsgHolder.class, list);
        percentFormat.setMaximumFractionDigits(2);
    }

    public void bindView(final MsgHolder holder, ReadCountInfo bo, int i) {
        holder.classView.setText(bo.classname);
        holder.noticeView.setText(bo.tcnt);
        holder.shouldReadView.setText(bo.stucnt);
        holder.hasReadView.setText(bo.hascnt);
        // hascnt and stucnt are parsed as floats, so 7 of 9 gives 77.777…, which is formatted as
        // 77.78 with a percent sign after it.
        holder.readPercentView.setText(percentFormat.format((Float.valueOf(bo.hascnt) / Float.valueOf(bo.stucnt)) * 100) + "%");

    }

    class MsgHolder extends ZWHolderBo {
        TextView classView;
        TextView noticeView;
        TextView shouldReadView;
        TextView hasReadView;
        TextView readPercentView;
    }
}
