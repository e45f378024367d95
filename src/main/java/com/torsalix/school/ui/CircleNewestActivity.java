/*
 * Shows the session user's latest circle replies as a list of rows, and tapping a row opens the
 * related post in CircleDetailActivity. On start it loads the replies and adds one inflated row
 * plus a thin divider per reply to container. Once the rows are built, it asks the server to clear
 * the messages and then posts an empty BaseObjResult on the bus.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.circle.CircleReplyInfo;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.util.CommonUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

@Controller(idFormat = "acn_?", layoutId = R.layout.activity_circle_newest)
public class CircleNewestActivity extends BaseActivity {

	@AutoInject(clickSelector="OnClick")
	ImageButton backBtn;

	@AutoInject
	SchoolApi rest;

	@AutoInject
	LinearLayout container;

	@AutoInject
	MyApplication app;
	@AutoInject
	UserSession appRunData;

	@AutoInject
	ZWEventBus bus;

	@Override
	protected void initialize() {
		setStatus(-1, true);
		// Rows are built inside the callback, so the container stays empty until the load returns.
		rest.loadCircleReplies(this, appRunData.getUser().getGuid(), new DialogLoadingHandler<List<CircleReplyInfo>>() {
			@Override
			public void postResult(ZWResult<List<CircleReplyInfo>> result) {
				for (final CircleReplyInfo replyInfo : result.bodyObj) {
					View replyView = LayoutInflater.from(CircleNewestActivity.this)
							.inflate(R.layout.circle_newest_item, null);
					ImageView headView = (ImageView) replyView.findViewById(R.id.cni_headView);
					TextView nameView = (TextView) replyView.findViewById(R.id.cni_nameTv);
					TextView contentView = (TextView) replyView.findViewById(R.id.cni_contentTv);
					TextView timeView = (TextView) replyView.findViewById(R.id.cni_timeTv);
					TextView sourceView = (TextView) replyView.findViewById(R.id.cni_sourceTv);

					ImageLoader.getInstance().displayImage(
							replyInfo.headpic, headView,
							MyApplication.createDisplayOptions(R.mipmap.icon_student_reg_head));
					nameView.setText(CommonUtil.decode(replyInfo.addname));
					// An empty comment shows a like icon at the left of the content view instead
					// of text.
					if (StringUtils.isEmpty(replyInfo.comment)) {
						contentView.setCompoundDrawables(
								CommonUtil.getDrawable(CircleNewestActivity.this, R.mipmap.icon_zan),
								null, null, null);
					} else {
						contentView.setText(CommonUtil.decode(replyInfo.comment));
					}
					timeView.setText(replyInfo.addtime);
					sourceView.setText(CommonUtil.decode(replyInfo.msgContent));

					container.addView(replyView);

					// A one-pixel gray divider with 2 dp above and below is added after every row,
					// including the last one.
					View divier = new View(CircleNewestActivity.this);
					divier.setBackgroundColor(Color.parseColor("#dddddd"));
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							1);
					llp.topMargin = (int) (2 * app.density);
					llp.bottomMargin = (int) (2 * app.density);
					divier.setLayoutParams(llp);
					container.addView(divier);

					replyView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(CircleNewestActivity.this, CircleDetailActivity.class);
							// Each row opens the detail of its own post through the final loop
							// variable it captures.
							intent.putExtra("guid", replyInfo.c_c_guid);
							startActivity(intent);
						}
					});
				}

				// Clearing is requested only from inside the load callback, after all rows have
				// been added.
				rest.clearCircleMessages(CircleNewestActivity.this, appRunData.getUser().getGuid(),
						new DialogLoadingHandler<BaseObjResult<String>>() {
							@Override
							public void postResult(ZWResult<BaseObjResult<String>> result) {
								// An empty BaseObjResult is posted on the bus once the clear
								// request returns a result.
								bus.post(new BaseObjResult());
							}
						});
			}
		});

	}

	/**
	 * Only backBtn uses this listener, so any click closes the screen.
	 */
	View.OnClickListener OnClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void addListener() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
