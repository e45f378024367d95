/*
 * Shows school notices with a title, a read count over the student count, and a relative add time.
 * The ZWBaseAdapter base is given the MsgHolder class and the notice list. It calls optView for
 * each row, which casts the holder and the item and hands them to bindNotice. Tapping the count
 * opens one of two read screens, chosen by the signed-in user's head-teacher value, and passes the
 * notice guid.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWBaseAdapter;
import cn.quanelia.base.ui.ZWHolderBo;

import com.torsalix.publicschool.R;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.entity.SchoolNotice;
import com.torsalix.school.ui.ReadStateActivity;
import com.torsalix.school.ui.ReadSumActivity;
import com.torsalix.school.util.DateFormatDaysAgo;

import java.util.List;

@Controller(layoutId = R.layout.safe_edunotice_item, idFormat = "mi_?")
public class SafeNoticeAdapter extends ZWBaseAdapter {

    @AutoInject
    UserSession appRunData;

    class MsgHolder extends ZWHolderBo {
        TextView titleView;
        TextView percentView;
        TextView timeView;
    }

    public SafeNoticeAdapter(Context ctx, List<SchoolNotice> dataSource) {
        super(ctx, MsgHolder.class, dataSource);
    }

    @Override
    public void optView(ZWHolderBo zwHolderBo, Object bean, int position) {
        MsgHolder msgHolder = (MsgHolder) zwHolderBo;
        final SchoolNotice notice = (SchoolNotice) bean;
        bindNotice(msgHolder, notice, position);
    }


    public void bindNotice(MsgHolder msgHolder, final SchoolNotice notice, int position) {
        msgHolder.titleView.setText(notice.getTitle());
        // Shown as read count slash student count, for example 12/40.
        msgHolder.percentView.setText(String.format("%s/%s", notice.getReadcnt(), notice.getStucnt()));
        msgHolder.timeView.setText(DateFormatDaysAgo.formatAgo(notice.getAddtime()));

        // Set again on every bind and bound to this row's notice, so a recycled row opens the
        // notice it now shows.
        msgHolder.percentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Any head-teacher value above 0 selects the first screen; 0 or below selects the
                // second.
                if (appRunData.getUser().getHeadteacher() > 0) {
                    //班主任：查看已读/未读状态
                    intent.setClass(ctx, ReadStateActivity.class);
                }else {
                    //普通教师：查看阅读统计
                    intent.setClass(ctx, ReadSumActivity.class);
                }

                // Both screens receive the notice guid under the key "guid".
                intent.putExtra("guid", notice.getGuid());
                ctx.startActivity(intent);
            }
        });

    }
}
