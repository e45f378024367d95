/*
 * Composes a welcome message with its text, a validity window, a background colour from four
 * swatches, a no-share flag and a target display, then sends it as a Welcome through
 * SchoolApi.submitWelcome. beginTime and endTime hold the formatted strings that are submitted,
 * while expireView shows the window's whole-day length. initialize sets a one-day default and the
 * TimeRangeDialog listener replaces it. bgColorIndex follows swatch taps, displayId comes back
 * from SchoolTreeActivity, and a successful send posts EVENT_REFRESH_CLASSMANAGE and finishes.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.custom.TimeRangeDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.ClassInfo;
import com.torsalix.school.entity.Welcome;
import com.torsalix.school.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

@Controller(layoutId = R.layout.welcome_edit, idFormat = "he_?")
public class SendWelcomeActivity extends AudioActivity {
	@AutoInject
	MyApplication app;
	@AutoInject
	SchoolApi rest;
	@AutoInject
	ZWEventBus bus;
	@AutoInject
	UserSession appRunData;
	@AutoInject
	EditText editView;
	@AutoInject
	CheckBox unShareChx;
	@AutoInject
	TextView helloView;
	@AutoInject(clickSelector = "OnClick")
	TextView expireView;
	@AutoInject(clickSelector = "OnClick")
	Button okBtn;
	@AutoInject(clickSelector = "OnClick")
	TextView chooseDisplayView;
	@AutoInject(clickSelector = "OnClick")
	ImageButton backBtn;
	@AutoInject(clickSelector = "OnClick")
	TextView setTimeView;
	@AutoInject
	LinearLayout colorLayout;
	/**
	 * Formatted as yyyy-MM-dd HH:mm and sent exactly as stored.
	 */
	String beginTime = "", endTime = "";
	TimeRangeDialog dateDialog;
	String displayId;
	final int displayRequestCode = 1, colorRequestCode = 2;
	ClassInfo classInfo;
	/**
	 * Index of the chosen swatch as a string; the default "0" matches the swatch that initialize
	 * draws with a white frame.
	 */
	String bgColorIndex = "0";
	String draftText, draftTitle;

	@Override
	protected void addListener() {

	}

	@Override
	protected void initialize() {
		setBar(Color.parseColor("#5b5564b5"), this);
		bus.register(this);
		helloView.setText("欢迎词");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar calendar = Calendar.getInstance();
		Date begin = calendar.getTime();
		// Adds one day through the lenient Calendar, so the 31st of a month rolls to the 1st of
		// the next.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
		Date end = calendar.getTime();
		beginTime = format.format(begin);
		endTime = format.format(end);
		// The default window is exactly 24 hours, so the count shows 1.
		showValidity(begin, end, beginTime);

		String[] colors = new String[] { "#EC5763", "#FF0A27", "#5F8ED3", "#FF9A3B" };
		for (int i = 0; i < colors.length; i++) {
			final int color = Color.parseColor(colors[i]);
			RelativeLayout layout = new RelativeLayout(this);
			// Pre-frames the first swatch to agree with bgColorIndex starting at "0".
			if (i == 0) {
				layout.setBackgroundColor(Color.WHITE);
			}
			// The cast applies to density before the multiply: at density 2.75 the padding is 2*3
			// = 6 px, while the side w is (int)(82.5) = 82 px.
			int p = (int) app.density * 3;
			int w = (int) (30 * app.density);
			// The padding leaves a ring of the wrapper's own background around the inner colour
			// view, which is how the selection frame shows.
			layout.setPadding(p, p, p, p);
			View view = new View(this);
			view.setBackgroundColor(color);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
			lp.leftMargin = (int) (15 * app.density);
			lp.rightMargin = (int) (15 * app.density);
			layout.setLayoutParams(lp);
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			layout.addView(view);
			colorLayout.addView(layout);
			// Each listener keeps its own copy of i, which is also the value stored as the
			// background colour.
			final int index = i;
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					selectColor(index);
				}
			});
		}
	}

	/**
	 * Children of colorLayout are the wrappers, so only their frames change and the inner colour
	 * views keep their colours.
	 */
	void selectColor(int index) {
		bgColorIndex = String.valueOf(index);
		for (int i = 0; i < colorLayout.getChildCount(); i++) {
			View view = colorLayout.getChildAt(i);
			if (i == index) {
				view.setBackgroundColor(Color.WHITE);
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	private void showValidity(Date begin, Date end, String time) {
		String suffix = " 天   " + time;
		// The day count is truncated: a 36 hour window gives 129600000 ms / 1000 / 3600 / 24 = 1.
		setExpireText("有效期： ", (int) ((end.getTime() - begin.getTime()) / 1000 / 3600 / 24), suffix);
	}

	/**
	 * Both spans cover only the digits between pre and post, making the count white and 2.5 times
	 * larger than the rest.
	 */
	private void setExpireText(String pre, int count, String post) {
		SpannableString s = new SpannableString(pre + count + post);
		s.setSpan(new ForegroundColorSpan(Color.WHITE), pre.length(), s.length() - post.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		s.setSpan(new RelativeSizeSpan(2.5f), pre.length(), s.length() - post.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		expireView.setText(s);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}

	void onSubmit(final View view) {
		if (StringUtils.isEmpty(editView.getText().toString())) {
			CommonUtil.showToast(this, "请先添加点东西吧！");
			return;
		}
		if (StringUtils.isEmpty(displayId)) {
			CommonUtil.showToast(this, "请选择显示屏！");
			return;
		}
		// okBtn is disabled here and re-enabled in both callbacks of sendWelcome.
		view.setEnabled(false);
		sendWelcome();
	}

	void sendWelcome() {
		Welcome welcome = new Welcome();
		welcome.setBegintime(beginTime);
		welcome.setEndtime(endTime);
		welcome.setClassid(displayId);
		welcome.setBgcolor(bgColorIndex);
		welcome.setContent(CommonUtil.encode(editView.getText().toString()));
		// The checkbox maps to "1" when ticked and "0" otherwise.
		welcome.setUnshared(unShareChx.isChecked() ? "1" : "0");
		rest.submitWelcome(this, welcome, new DialogLoadingHandler<BaseObjResult<String>>("正在发布") {

			@Override
			public void postResult(ZWResult<BaseObjResult<String>> response) {
				if (response.bodyObj.isSuccess()) {
					bus.post("EVENT_REFRESH_CLASSMANAGE");
					finish();
				} else {
					CommonUtil.showToast(SendWelcomeActivity.this, response.bodyObj.getMsg());
				}
				// Re-enabled after either outcome so a refused send can be retried.
				okBtn.setEnabled(true);
			}

			@Override
			public void postError(ZWResult<BaseObjResult<String>> response, Exception ex) {
				okBtn.setEnabled(true);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == displayRequestCode && resultCode == Activity.RESULT_OK) {
			displayId = data.getStringExtra("display");
		}
	}

	View.OnClickListener OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == okBtn) {
				onSubmit(okBtn);
			} else if (v == backBtn) {
				finish();
			} else if (v == setTimeView) {
				// The dialog is built once; its listener overwrites the strings that will be sent
				// and refreshes the day count.
				if (dateDialog == null) {
					dateDialog = new TimeRangeDialog(SendWelcomeActivity.this);
					dateDialog.setListener(new TimeRangeDialog.OnTimeRangeListener() {

						@Override
						public void onRangeSelected(String begin, String end, Date beginDate, Date endDate) {
							beginTime = begin;
							endTime = end;
							showValidity(beginDate, endDate, begin);
						}
					});
				}
				dateDialog.show();
			} else if (v == chooseDisplayView) {
				Intent i = new Intent(SendWelcomeActivity.this, SchoolTreeActivity.class);
				i.putExtra("display", displayId);
				startActivityForResult(i, displayRequestCode);
			}

		}
	};

	public void hideKeyboard(View view) {
		CommonUtil.hideKeyboard(this);
	}
}
