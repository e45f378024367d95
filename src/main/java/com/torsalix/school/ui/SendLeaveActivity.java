/*
 * Lets the signed-in head teacher post today's dismissal notice for their class to the school
 * displays. When the screen opens and the user's headteacher value is above zero, the class's
 * students are loaded and groupByRemark adds one checkbox per distinct remark to groupLayout.
 * send() later reads the ticked boxes' tags, joins them into the notice text and submits it. The
 * checkboxes in groupLayout are what carries the data from loading to sending.
 */
package com.torsalix.school.ui;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.SchoolNotice;
import com.torsalix.school.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@Controller(layoutId = R.layout.activity_send_leave, idFormat = "asl_?")
public class SendLeaveActivity extends BaseActivity {
    /**
     * Clicks on either view go to the OnClick field named in clickSelector, but only sendView
     * triggers an action.
     */
    @AutoInject(clickSelector = "OnClick")
    TextView sendView, tipView;

    @AutoInject
    SchoolApi requestMain;

    @AutoInject
    UserSession appRunData;

    @AutoInject
    LinearLayout groupLayout;

    @Override
    protected void addListener() {

    }

    @Override
    protected void initialize() {
        setStatus(getResources().getColor(R.color.bar_bg_color), false);

        SpannableString ss;
        ss = new SpannableString("发送「放学通知」至校门LED显示");
        // The span runs from index 3 to 7, end exclusive, so it colours the four characters inside
        // the corner brackets.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#c4342b")), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sendView.setText(ss);

        ss = new SpannableString("通过添加学生备注快速选择留校学生");
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#c4342b")), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The first span covers indices 4 to 7 and the second runs from 12 to the end, so the last
        // four characters are coloured too.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#c4342b")), 12, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(ss);

        // A value of zero or less skips loading, so groupLayout stays empty and send() reports
        // that no student stays.
        if (appRunData.getUser().getHeadteacher() > 0) {
            requestMain.loadEvaStudents(SendLeaveActivity.this, String.valueOf(appRunData.getUser().getHeadteacher()), 0, new DialogLoadingHandler<BaseObjResult<List<EvaStudentInfo>>>() {
                @Override
                public void postResult(ZWResult<BaseObjResult<List<EvaStudentInfo>>> response) {
                    // The loaded list goes straight to groupByRemark, which fills groupLayout with
                    // the choices that send() reads.
                    groupByRemark(response.bodyObj.getData());
                }
            });
        }

    }

    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == sendView){
                send();
            }
        }
    };

    /**
     * The class's dismissal notice on the school's displays for today; the students of the ticked
     * groups stay at school, and with no group ticked nobody stays.
     */
    void send() {
        List<String> stay = new ArrayList<>();
        // Every child is cast to CheckBox, so groupLayout must hold nothing else. Each tag is one
        // group's names, already joined.
        for (int i = 0; i < groupLayout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) groupLayout.getChildAt(i);
            if (checkBox.isChecked()) {
                stay.add((String) checkBox.getTag());
            }
        }
        // Begin and end below cover the current local date from 00:00 to 23:59.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        SchoolNotice schoolNotice = new SchoolNotice();
        schoolNotice.setBegintime(today + " 00:00");
        schoolNotice.setEndtime(today + " 23:59");
        // The text is the class name followed by either the no-one-stays phrase or the joined
        // list. Ticked tags "A、B" and "C" give "A、B、C" because each tag is already joined.
        schoolNotice.setNotice(CommonUtil.encode(appRunData.getUser().getHeaderClassName() + "已放学，"
                + (stay.isEmpty() ? "无学生留校" : "留校学生：" + StringUtils.join(stay, "、"))));
        requestMain.submitSchoolNotice(this, schoolNotice, new DialogLoadingHandler<BaseObjResult<String>>("正在发送") {
            @Override
            public void postResult(ZWResult<BaseObjResult<String>> response) {
                // The server's message is shown on both outcomes, and only success closes the
                // screen.
                CommonUtil.showToast(SendLeaveActivity.this, response.bodyObj.getMsg());
                if (response.bodyObj.isSuccess()) {
                    finish();
                }
            }
        });
    }

    void groupByRemark(List<EvaStudentInfo> list) {
        // HashMap keeps no order, so the rows appear in no fixed order of remarks.
        HashMap<String, List<EvaStudentInfo>> group = new HashMap<>();

        for (EvaStudentInfo info : list) {
            // Students whose remark is null or empty join no group and so can never be picked as
            // staying.
            if(StringUtils.isNotEmpty(info.getRemark())){
                if(group.get(info.getRemark()) == null){
                    group.put(info.getRemark(), new ArrayList<EvaStudentInfo>());
                }
                group.get(info.getRemark()).add(info);
            }
        }

        // one row per group: its remark and its students' names; the tag keeps the names for send()
        for (String key : group.keySet()) {
            List<String> names = new ArrayList<>();
            for (EvaStudentInfo info : group.get(key)) {
                names.add(info.getName());
            }
            String joined = StringUtils.join(names, "、");
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(key + "：" + joined);
            // The visible text includes the remark, while the tag holds only the names, so send()
            // lists names without remarks.
            checkBox.setTag(joined);
            groupLayout.addView(checkBox);
        }
    }

}
