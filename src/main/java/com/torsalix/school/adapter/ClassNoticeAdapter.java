/*
 * Binds ClassMessage notices into rows of the notice_item layout. ZWBaseAdapter creates an
 * IndexHolder per row and calls optView, which casts and forwards to bindItem. The notice text has
 * face codes replaced by FaceItem and is then rendered as HTML, with imageGetter resolving each
 * image source as a drawable resource id. Deletion takes two steps: the arrow opens a confirm
 * dialog, and confirming hands the row position to the registered OnItemDeleteListener. The list
 * itself only changes when removeMessage is called.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.ZWBaseAdapter;
import cn.quanelia.base.ui.ZWHolderBo;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.custom.ConfirmDialog;
import com.torsalix.school.entity.ClassMessage;
import com.torsalix.school.ui.chat.FaceItem;
import com.torsalix.school.util.CommonUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

@Controller(idFormat = "hi_?", layoutId = R.layout.notice_item)
public class ClassNoticeAdapter extends ZWBaseAdapter {

	@AutoInject
	MyApplication app;
	@AutoInject
	UserSession appRunData;

	OnItemDeleteListener listener;

	@Override
	public void optView(ZWHolderBo bo, Object item, int index) {
		bindItem((IndexHolder) bo, (ClassMessage) item, index);
	};

	/**
	 * Any source that is not an integer, or that names no resource, yields null, so Html shows no
	 * picture for that tag.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
        public Drawable getDrawable(String source) {
            try {
                int id = Integer.parseInt(source);
                // 根据id从资源文件中获取图片对象
                Drawable d = ctx.getResources().getDrawable(id);
                // Halves the drawn size; for example, a 48x48 face is drawn at 24x24.
                d.setBounds(0, 0, d.getMinimumWidth()/2, d.getMinimumHeight()/2);
                return d;
            } catch (NumberFormatException e) {
                return null;
            } catch (android.content.res.Resources.NotFoundException e) {
                return null;
            }
        }
	};

	public ClassNoticeAdapter(Context ctx, List<ClassMessage> dataSource) {
		super(ctx, IndexHolder.class, dataSource);
	}

	public void removeMessage(ClassMessage message) {
		this.dataSource.remove(message);
		this.notifyDataSetChanged();
	}

	class IndexHolder extends ZWHolderBo {
		TextView contentView, timeView, typeTextView, classView,readStateView;
		ImageView rightArrow;
	}

	// 1 for messages added by the current user, 0 otherwise
	@Override
	public int getItemViewType(int position) {
		ClassMessage message = (ClassMessage) getItem(position);
		String currentId = appRunData.getCurrentUser().getId();
		// StringUtils.equals is null-safe, so a message with no adduser and a user with no id also
		// count as type 1.
		if (StringUtils.equals(currentId, message.getAdduser())) {
			return 1;
		}
		return 0;

	}

	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType returns, here 0 and 1.
		return 2;
	}

	public void bindItem(final IndexHolder holder, final ClassMessage message, final int position) {

		holder.contentView.setText(
			Html.fromHtml(
			FaceItem.replaceFacesWithImages(
			ctx, message.getNotice(), MyApplication.getChatFaces(ctx))
				, imageGetter, null)
		);

		// Only messages with issingle equal to 1 show a read counter.
		boolean isDirect = message.getIssingle() == 1;
		if(isDirect){
			holder.readStateView.setVisibility(View.VISIBLE);
			// When at least every recipient has read it, the label reads "已读" in green on a
			// background of -1, which is opaque white.
			if (message.getTotalcnt() <= message.getReadcnt()) {
				holder.readStateView.setText("已读");
				holder.readStateView.setTextColor(Color.parseColor("#43CD80"));
				holder.readStateView.setBackgroundColor(-1);
			} else {
				// Otherwise it shows read/total, e.g. 3 of 10 read gives "3/10", on a pink rounded
				// background with a 5dp radius scaled by density.
				holder.readStateView.setBackground(CommonUtil.createGradientDrawable(Color.parseColor("#fde9e8"), 5 * app.density));
				holder.readStateView.setText(String.format("%d/%d",message.getReadcnt(), message.getTotalcnt()));
				holder.readStateView.setTextColor(ctx.getResources().getColor(R.color.app_red));
			}
		}else{
			// INVISIBLE keeps the label's space, so the row layout does not shift between types.
			holder.readStateView.setVisibility(View.INVISIBLE);
		}
		// Only 0 counts as a class notice; every other issingle value gets the parent label and
		// icon.
		holder.typeTextView.setText(message.getIssingle() == 0 ? "班级通知" : "家长通知");
		holder.typeTextView.setCompoundDrawables(CommonUtil.getDrawable(ctx,message.getIssingle() == 0 ? R.mipmap.icon_notice_class : R.mipmap.icon_notice_parent), null, null, null);
		holder.timeView.setTextColor(ctx.getResources().getColor(R.color.main_timecolor));

		if (StringUtils.isNotEmpty(message.getAddtime())) {
			holder.timeView.setText(CommonUtil.formatDayForTime(message.getAddtime(), "HH:mm"));
		} else {
			holder.timeView.setText("");
		}

		if (!CollectionUtils.isEmpty(message.getClassList())) {
			// Shows the first class name and adds "..." when there are more; for example, classes
			// "1班" and "2班" give "1班...".
			holder.classView.setText(String.format("%s%s", message.getClassList().get(0).getName(), message.getClassList().size() > 1 ? "..." : ""));
		} else {
			holder.classView.setText("");
		}

		// The click listener is set again on every bind because rows are reused, and it captures
		// this bind's position.
		holder.rightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog confirmDialog = new ConfirmDialog(holder.classView.getContext());
				confirmDialog.setMessage("确认删除此项？");
				confirmDialog.setConfirmListener(new ConfirmDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						// With no listener registered, confirming does nothing.
						if(listener!=null)
							listener.onItemDelete(position);
					}
				});
				confirmDialog.show();
			}
		});
	}

	public void setDeleteListener(OnItemDeleteListener listener) {
		this.listener = listener;
	}

	public interface OnItemDeleteListener{
		public void onItemDelete(int position);
	}
}
