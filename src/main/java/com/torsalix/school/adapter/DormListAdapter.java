/*
 * Shows DormInfo entries as rows of the item_dorm layout, each showing only the dorm name.
 * ZWBaseAdapter creates a DormHolder per row and calls optView, which casts and forwards to
 * bindItem.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.widget.TextView;

import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWBaseAdapter;
import cn.quanelia.base.ui.ZWHolderBo;

import com.torsalix.publicschool.R;
import com.torsalix.school.entity.DormInfo;

import java.util.List;

@Controller(idFormat = "id_?", layoutId = R.layout.item_dorm)
public class DormListAdapter extends ZWBaseAdapter {

	@Override
	public void optView(ZWHolderBo bo, Object item, int index) {
		bindItem((DormHolder) bo, (DormInfo) item,index);
	};

	public DormListAdapter(Context ctx, List<DormInfo> dataSource) {
		super(ctx, DormHolder.class, dataSource);
	}

	class DormHolder extends ZWHolderBo {
		TextView dormView;
	}

	public void bindItem(DormHolder holder, DormInfo dorm,int index) {

		holder.dormView.setText((dorm.getName()));
	}

}
