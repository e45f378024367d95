/*
 * Lists videos with a decoded title and the adding user's name. optView casts each row's holder
 * and item and passes them to bindVideo. Every row reports view type 1, whoever added it. The time
 * view is never written during binding.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWBaseAdapter;
import cn.quanelia.base.ui.ZWHolderBo;

import com.torsalix.publicschool.R;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.entity.WKVideoInfo;
import com.torsalix.school.util.CommonUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

@Controller(layoutId = R.layout.class_msg_item, idFormat = "mi_?")
public class WKVideoAdapter extends ZWBaseAdapter {

    @AutoInject
    UserSession appRunData;

    class MsgHolder extends ZWHolderBo {
        TextView titleView;
        TextView fromView;
        TextView timeView;

    }

    public WKVideoAdapter(Context ctx, List<WKVideoInfo> dataSource) {
        super(ctx, MsgHolder.class, dataSource);
    }

    @Override
    public void optView(ZWHolderBo zwHolderBo, Object bean, int position) {
        MsgHolder msgHolder = (MsgHolder) zwHolderBo;
        WKVideoInfo viewGroup = (WKVideoInfo) bean;
        bindVideo(msgHolder, viewGroup, position);
    }

    public void removeVideo(WKVideoInfo msg) {
        // Removes msg from dataSource and redraws. A video not in the list leaves it unchanged.
        dataSource.remove(msg);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, regardless of the item.
        return 1;
    }

    public void bindVideo(MsgHolder msgHolder, final WKVideoInfo video, int position) {
        // Only the title and the source line are set. Fields are trimmed to empty so a null value
        // prints as nothing.
        msgHolder.titleView.setText(CommonUtil.decode(StringUtils.trimToEmpty(video.getTitle())));
        msgHolder.fromView.setText("来源：" + StringUtils.trimToEmpty(video.getAddusername()));

    }
}
