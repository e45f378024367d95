/*
 * Lists school notices with a decoded title, the school name and an end time. optView casts each
 * row and binds it through bindNotice. getItemViewType splits rows into two types: notices added
 * by the signed-in user and all others. Both types are bound the same way. removeNotice deletes an
 * item from the data list and refreshes.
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
import com.torsalix.school.entity.SchoolNotice;
import com.torsalix.school.util.CommonUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

@Controller(layoutId = R.layout.class_msg_item, idFormat = "mi_?")
public class SchoolNoticeAdapter extends ZWBaseAdapter {

    @AutoInject
    UserSession appRunData;

    class MsgHolder extends ZWHolderBo {
        TextView titleView;
        TextView fromView;
        TextView timeView;

    }

    public SchoolNoticeAdapter(Context ctx, List<SchoolNotice> dataSource) {
        super(ctx, MsgHolder.class, dataSource);
    }

    @Override
    public void optView(ZWHolderBo zwHolderBo, Object bean, int position) {
        MsgHolder msgHolder = (MsgHolder) zwHolderBo;
        SchoolNotice viewGroup = (SchoolNotice) bean;
        bindNotice(msgHolder, viewGroup, position);
    }

    public void removeNotice(SchoolNotice msg) {
        // Removes msg from dataSource and redraws. A notice not in the list leaves it unchanged.
        dataSource.remove(msg);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two row types, matching the 0 and 1 returned below. The list view needs every type value
        // to be below this count.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        SchoolNotice vg = (SchoolNotice) getItem(position);
        // Type 1 applies only when the notice has a non-empty adding user equal to the current
        // user's id. A missing or different author gives 0.
        if (StringUtils.isNotEmpty(vg.getAdduser())){
            if (StringUtils.equals(appRunData.getUser().getId(), vg.getAdduser())){
                return 1;
            }
        }
        return 0;
    }

    public void bindNotice(MsgHolder msgHolder, final SchoolNotice notice, int position) {
        // Each field is trimmed to empty, so a null value prints as nothing after its label
        // prefix.
        msgHolder.titleView.setText(CommonUtil.decode(StringUtils.trimToEmpty(notice.getNotice())));
        msgHolder.fromView.setText("来源：" + StringUtils.trimToEmpty(notice.getSchoolname()));
        msgHolder.timeView.setText("到期时间：" + StringUtils.trimToEmpty(notice.getEndtime()));

    }
}
