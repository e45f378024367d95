/*
 * Binds repair requests through ZWBaseAdapter: the base class is given MsgHolder and the list, and
 * optView copies the address, request text and time of each FixRegDto into the holder's text
 * views, unchanged.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWBaseAdapter;
import cn.quanelia.base.ui.ZWHolderBo;

import com.torsalix.publicschool.R;
import com.torsalix.school.entity.FixRegDto;

import java.util.List;

/**
 * One repair request a row: address, description and when it was made.
 */
@Controller(idFormat = "fi_?", layoutId = R.layout.fixrecord_item)
public class FixRecordAdapter extends ZWBaseAdapter {

    public FixRecordAdapter(Context context, List<FixRegDto> list) {
        super(context, MsgHolder.class, list);
    }

    @Override
    public void optView(ZWHolderBo holderBo, Object bo, int i) {
        MsgHolder holder = (MsgHolder) holderBo;
        // The cast relies on the list holding only FixRegDto, as the constructor's type requires.
        FixRegDto dto = (FixRegDto) bo;
        holder.addressView.setText(dto.getAddress());
        holder.contentView.setText(dto.getApplycontext());
        holder.timeView.setText(dto.getAddtime());
    }

    class MsgHolder extends ZWHolderBo {
        TextView addressView;
        TextView contentView;
        TextView timeView;
    }
}
