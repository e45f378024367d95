/*
 * Renders homework ClassMessages as rounded cards grouped under date headers. For each row,
 * splitDateTime turns addtime into a date label with the weekday and a time with an AM or PM
 * suffix. findDateIndex scans the list from the top, so a header appears only on the first row
 * that carries each date. The subject icon is picked from keywords in the decoded title. Deletion
 * reuses ClassNoticeAdapter's listener interface behind a confirm dialog, and removeMessage
 * changes the data.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.torsalix.school.util.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.util.CollectionUtils;

@Controller(idFormat = "hi_?", layoutId = R.layout.homework_item)
public class HomeworkListAdapter extends ZWBaseAdapter {

	@AutoInject
	MyApplication app;
	@AutoInject
	UserSession appRunData;

	/**
	 * fullFormat must match the addtime text; otherwise splitDateTime falls back to the raw
	 * string.
	 */
	SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),dateFormat = new SimpleDateFormat("yyyy-MM-dd"),timeFormat = new SimpleDateFormat("HH:mm");

	ClassNoticeAdapter.OnItemDeleteListener deleteListener;

	@Override
	public void optView(ZWHolderBo bo, Object item, int index) {
		bindItem((IndexHolder) bo, (ClassMessage) item, index);
	};

	public HomeworkListAdapter(Context ctx, List<ClassMessage> dataSource) {
		super(ctx, IndexHolder.class, dataSource);
	}

	public void removeMessage(ClassMessage message) {
		this.dataSource.remove(message);
		this.notifyDataSetChanged();
	}

	class IndexHolder extends ZWHolderBo {
		TextView contentView, timeView, typeTextView, classView,dateView,authorView,deleteView;
		ImageView typeImgView;
		LinearLayout container;
		RelativeLayout bottomLayout;
	}

	// Position of the first message on the given date; the date header is shown only there
	private int findDateIndex(String date){
		// If no message matches, the result equals the list size, which is never a valid position,
		// so no header is shown. Each call rescans the list, so one bind costs time linear in the
		// list length.
		int res = 0;
		for(ClassMessage m: (List<ClassMessage>) dataSource){
			String[] dt = splitDateTime(m.getAddtime());
			if(date.equals(dt[0])){
				break;
			}
			res++;
		}
		return res;
	}

	public void bindItem(final IndexHolder holder, final ClassMessage message, final int position) {

		float radius = (app.density * 10);

		holder.container.setBackground(CommonUtil.createGradientDrawable(Color.parseColor("#e9f4fb"), radius));
		holder.bottomLayout.setBackground(CommonUtil.createGradientDrawable(Color.parseColor("#dbeffa"), 0,radius,0,radius));

		String[] dt = splitDateTime(message.getAddtime());
		// For example, if rows 0 and 1 share a date and row 2 has the next date, only rows 0 and 2
		// show a header.
		if(findDateIndex(dt[0])==position){
			holder.dateView.setVisibility(View.VISIBLE);
			holder.dateView.setText(dt[0]);
		}else{
			holder.dateView.setVisibility(View.GONE);
		}
		holder.timeView.setText(dt[1]);

		String typeText = CommonUtil.decode(message.getTitle());
		holder.typeTextView.setText(typeText);

		// The checks run in order, so a title that contains both 英语 and 数学 gets the English icon.
		if(typeText.contains("英语")){
			holder.typeImgView.setImageResource(R.mipmap.icon_homework_english);
		}else if(typeText.contains("语文")){
			holder.typeImgView.setImageResource(R.mipmap.icon_homework_chinese);
		}else if(typeText.contains("数学")){
			holder.typeImgView.setImageResource(R.mipmap.icon_homework_math);
		}else{
			holder.typeImgView.setImageResource(R.mipmap.icon_homework_other);
		}

		holder.contentView.setText(CommonUtil.decode(message.getNotice()));

		if (!CollectionUtils.isEmpty(message.getClassList())) {
			holder.classView.setText(String.format("%s%s", message.getClassList().get(0).getName(), message.getClassList().size() > 1 ? "..." : ""));
		} else {
			holder.classView.setText("");
		}
		holder.authorView.setText(String.format("发布人：%s",message.getAddusername()));

		// The listener is set again on every bind because cards are reused, and it captures this
		// bind's position; with no listener, confirming does nothing.
		holder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialog confirmDialog = new ConfirmDialog(holder.classView.getContext());
				confirmDialog.setMessage("确认删除此项？");
				confirmDialog.setConfirmListener(new ConfirmDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						if (deleteListener != null)
							deleteListener.onItemDelete(position);
					}
				});
				confirmDialog.show();
			}
		});
	}

	public String[] splitDateTime(String dateTime){
		try {
			Date date = fullFormat.parse(dateTime);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(date.getTime());
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is passed as-is to getWeek.
			int week = cal.get(Calendar.DAY_OF_WEEK);
			String[] dt = {dateFormat.format(date) + " | " + CommonUtil.getWeek(week),
					timeFormat.format(date) + (cal.get(Calendar.HOUR_OF_DAY) >= 12 ? "PM" : "AM")};
			return dt;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// On a parse failure the raw text becomes the date label and the time is empty.
		return new String[]{dateTime,""};

	}

	public void setDeleteListener(ClassNoticeAdapter.OnItemDeleteListener listener) {
		this.deleteListener = listener;
	}
}
