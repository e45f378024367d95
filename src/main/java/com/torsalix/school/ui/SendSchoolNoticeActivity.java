/*
 * Edits and publishes a free-text school notice that is valid for a chosen time window. initialize
 * sets the window from now to the same time tomorrow and shows its length in days. Tapping
 * setTimeView opens a TimeRangeDialog, whose selection replaces beginTime and endTime and redraws
 * the label. publish sends the encoded text and the two time strings through SchoolApi; on success
 * it posts a refresh event on the bus and closes. The bus registration made in initialize is
 * paired with the unregister in onDestroy.
 */
package com.torsalix.school.ui;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.torsalix.school.entity.SchoolNotice;
import com.torsalix.school.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

@Controller(layoutId = R.layout.schoolnotice_edit, idFormat = "he_?")
public class SendSchoolNoticeActivity extends AudioActivity {
    @AutoInject(clickSelector = "OnClick")
    ImageButton backBtn;

    @AutoInject(clickSelector = "OnClick")
    TextView setTimeView,expireView;

    @AutoInject(clickSelector = "OnClick")
    Button okBtn;

    @AutoInject
    EditText editView;

    @AutoInject
    TextView helloView;

    @AutoInject
    TextView timeView;

    /**
     * Created on the first tap of setTimeView and reused afterwards, so later taps reopen the same
     * dialog with the same listener.
     */
    TimeRangeDialog pickerDialog;

    @AutoInject
    MyApplication app;

    @AutoInject
    ZWEventBus bus;

    final int defaultFirst = 1;
    final int defaultSecond = 2;

    /**
     * These hold the window sent with the notice. initialize fills them in yyyy-MM-dd HH:mm form,
     * and the dialog later replaces them with the strings it supplies.
     */
    String beginTime = "", endTime = "";

    @AutoInject
    SchoolApi rest;

    @AutoInject
    UserSession appRunData;


    @Override
    protected void addListener() {

    }

    @Override
    protected void initialize() {
        setBar(Color.parseColor("#5b5564b5"), this);
        // Must stay paired with the unregister in onDestroy so the bus releases this activity.
        bus.register(this);

        helloView.setText("校园通知");


        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Calendar cal = Calendar.getInstance();
        Date begin, end;
        begin = cal.getTime();
        // Adding one to DATE lets Calendar roll over month ends, so the 31st becomes the 1st of
        // the next month. The time of day is kept, so the default window normally spans 24 hours
        // and shows as 1 day.
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
        end = cal.getTime();
        beginTime = simple.format(begin);
        endTime = simple.format(end);
        // The day count comes from the Date objects, while the begin string is only shown in the
        // label's suffix.
        showExpireRange(begin, end, beginTime);
    }

    public void hideKeyboard(View v){
        CommonUtil.hideKeyboard(this);
    }

    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == okBtn) {
                publish(okBtn);
            } else if (v == backBtn) {
                SendSchoolNoticeActivity.this.finish();
            } else if (v == setTimeView) {
                if (pickerDialog == null) {
                    pickerDialog = new TimeRangeDialog(SendSchoolNoticeActivity.this);
                    pickerDialog.setListener(new TimeRangeDialog.OnTimeRangeListener() {
                        @Override
                        public void onRangeSelected(String strBegin, String strEnd, Date begin, Date end) {
                            beginTime = strBegin;
                            endTime = strEnd;
                            // The strings are stored for publish, while the Dates are used only to
                            // recompute the day count shown.
                            showExpireRange(begin, end, strBegin);
                        }
                    });
                }
                pickerDialog.show();
            }
        }
    };

    private void showExpireRange(Date start, Date end, String beginTime) {
        // The suffix is the day unit, three spaces, then the start time, so the label reads "有效期：
        // 1 天   " followed by the begin time.
        String suffix = " 天" + "   " + beginTime;

        // whole days between start and end
        setExpireText("有效期： ", (int) ((end.getTime() - start.getTime()) / 1000 / 3600 / 24), suffix);
    }

    /**
     * Only the number between pre and post is made white and 2.5 times larger. For example,
     * with a 5-character pre and days = 12, the span covers indices 5..7.
     */
    private void setExpireText(String pre, int days, String post) {
        SpannableString ss;
        ss = new SpannableString(pre + days + post);
        // The end index equals pre.length() plus the number of digits, so a negative count would
        // also colour its minus sign.
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), pre.length(), ss.length() - post.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(2.5f), pre.length(), ss.length() - post.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        expireView.setText(ss);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    void publish(final View v){
        // Empty text returns here before the button is disabled, so nothing has to be re-enabled.
        if (StringUtils.isEmpty(editView.getText().toString())) {
            CommonUtil.showToast(this, "请先添加点东西吧！");
            return;
        }


        // The button is disabled to block repeat taps while the request runs. Both callbacks
        // enable it again, and publish is only called with okBtn, so v and okBtn are the same
        // view.
        v.setEnabled(false);

        SchoolNotice schoolNotice = new SchoolNotice();

        schoolNotice.setBegintime(beginTime);
        schoolNotice.setEndtime(endTime);
        // Only the notice text goes through CommonUtil.encode; the time strings are sent as they
        // are.
        schoolNotice.setNotice(CommonUtil.encode(editView.getText().toString()));
        rest.submitSchoolNotice(this, schoolNotice, new DialogLoadingHandler<BaseObjResult<String>>("正在发布") {

            @Override
            public void postResult(ZWResult<BaseObjResult<String>> response) {
                if (response.bodyObj.isSuccess()) {
                    // The event name string is posted before closing, and subscribers must match
                    // this exact string to receive it.
                    bus.post("EVENT_REFRESH_CLASSMANAGE");
                    finish();
                } else {
                    // On failure the screen stays open with the text intact, so the user can
                    // retry.
                    CommonUtil.showToast(SendSchoolNoticeActivity.this, response.bodyObj.getMsg());
                }

                okBtn.setEnabled(true);
            }

            @Override
            public void postError(ZWResult<BaseObjResult<String>> response, Exception e) {
                v.setEnabled(true);
            }
        });
    }
}
