/*
 * Lists welcome entries with decoded content as the title, the adding user's name and an end time.
 * optView casts each row and passes it to bindWelcome. Rows are split into two view types by
 * whether the signed-in user added the entry, but both types are bound the same way. removeWelcome
 * deletes an entry and refreshes the list.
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
import com.torsalix.school.entity.Welcome;
import com.torsalix.school.util.CommonUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

@Controller(layoutId = R.layout.class_msg_item, idFormat = "mi_?")
public class WelcomeAdapter extends ZWBaseAdapter {

    @AutoInject
    UserSession appRunData;

    class MsgHolder extends ZWHolderBo {
        TextView titleView;
        TextView fromView;
        TextView timeView;

    }

    public WelcomeAdapter(Context ctx, List<Welcome> dataSource) {
        super(ctx, MsgHolder.class, dataSource);
    }

    @Override
    public void optView(ZWHolderBo zwHolderBo, Object bean, int position) {
        MsgHolder msgHolder = (MsgHolder) zwHolderBo;
        Welcome viewGroup = (Welcome) bean;
        bindWelcome(msgHolder, viewGroup, position);
    }

    public void removeWelcome(Welcome msg) {
        // Removes msg from dataSource and redraws. An entry not in the list leaves it unchanged.
        dataSource.remove(msg);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Two row types, matching the 0 and 1 that getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Welcome vg = (Welcome) getItem(position);
        // Type 1 applies only when the adding user is non-empty and equals the current user's id.
        // Otherwise the type is 0.
        if (StringUtils.isNotEmpty(vg.getAdduser())){
            if (StringUtils.equals(appRunData.getUser().getId(), vg.getAdduser())){
                return 1;
            }
        }
        return 0;
    }

    public void bindWelcome(MsgHolder msgHolder, final Welcome notice, int position) {
        // The content, not a title field, fills the title view. Each field is trimmed to empty so
        // a null value prints as nothing.
        msgHolder.titleView.setText(CommonUtil.decode(StringUtils.trimToEmpty(notice.getContent())));
        msgHolder.fromView.setText("来源：" + StringUtils.trimToEmpty(notice.getAddusername()));
        msgHolder.timeView.setText("到期时间：" + StringUtils.trimToEmpty(notice.getEndtime()));

    }
}
