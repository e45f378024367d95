/*
 * Lists school notices. Each row shows the notice title, a source line with a fixed prefix before
 * the school name, and the add time formatted to a yyyy-MM-dd date.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWBaseAdapter;
import cn.quanelia.base.ui.ZWHolderBo;

import com.torsalix.publicschool.R;
import com.torsalix.school.entity.SchoolNotice;
import com.torsalix.school.util.CommonUtil;

import java.util.List;

@Controller(idFormat = "mi_?", layoutId = R.layout.msg_item)
public class MsgAdapter extends ZWBaseAdapter {
    @Override
    public void optView(ZWHolderBo holderBo, Object bo, int i) {
        // The base adapter hands over each row's holder and item; the casts assume the list holds
        // only SchoolNotice items.
        bindView((MsgHolder) holderBo, (SchoolNotice) bo, i);

    }

    public MsgAdapter(Context context, List<SchoolNotice> list) {
        super(context, MsgHolder.class, list);
    }


    public void bindView(final MsgHolder holder, SchoolNotice bo, int i) {
        holder.titleView.setText(bo.getTitle());
        holder.fromView.setText("来源："+bo.getSchoolname());
        // Only the day is shown; CommonUtil formats addtime with the given pattern.
        holder.timeView.setText(CommonUtil.formatDayForTime(bo.getAddtime(), "yyyy-MM-dd"));

    }

    class MsgHolder extends ZWHolderBo {
        TextView titleView;
        TextView fromView;
        TextView timeView;
    }
}
