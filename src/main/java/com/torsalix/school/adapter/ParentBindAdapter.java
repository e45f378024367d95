/*
 * Lists the parents bound to a student. Each row loads the parent's avatar, with the student head
 * icon as the fallback, and shows a label that joins the name and the nickname with a possessive
 * particle.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWBaseAdapter;
import cn.quanelia.base.ui.ZWHolderBo;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.entity.ParentBindInfo;
import com.torsalix.school.util.CommonUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

@Controller(idFormat = "ip_?", layoutId = R.layout.item_parent_list)
public class ParentBindAdapter extends ZWBaseAdapter {
    @AutoInject
    MyApplication app;

    @Override
    public void optView(ZWHolderBo holderBo, Object bo, int i) {
        bindView((PriseHolder) holderBo, (ParentBindInfo) bo, i);
    }

    public ParentBindAdapter(Context context, List<ParentBindInfo> list) {
        super(context, PriseHolder.class, list);
    }

    public void bindView(final PriseHolder holder, ParentBindInfo bo, int i) {
        // The display options supply the student head icon for rows whose imgurl gives no image.
        CommonUtil.displayImage(bo.getImgurl(), holder.iconView, MyApplication.createDisplayOptions(R.mipmap.icon_student_reg_head));
        // trimToEmpty keeps a missing part from printing as null, so name X with no nickname gives
        // X的.
        holder.nameView.setText(StringUtils.trimToEmpty(bo.getName()) + "的" + StringUtils.trimToEmpty(bo.getNickname()));
    }

    class PriseHolder extends ZWHolderBo {
        ImageView iconView;
        TextView nameView;
    }
}
