/*
 * Shows one leave request passed in as the "info" extra and lets the user adjust its start and end
 * times before closing the leave or cancelling it. initialize fills the views from that LeaveInfo
 * and wires the two bottom buttons, and addListener builds the start and end time pickers. Every
 * picker change writes the new time and its 上午/下午 tag back into the same LeaveInfo. It then calls
 * refreshTimeViews, which recomputes the day count through calculateDays. The confirm button sends
 * that edited LeaveInfo to finishLeave, and the delete button goes through a confirm dialog to
 * cancelLeave; both set RESULT_OK and close on success.
 */
package com.torsalix.school.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.util.rest.ZWResult;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.custom.ConfirmDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.LeaveInfo;
import com.torsalix.school.entity.LeaveReasonInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * 假条详情
 */
@Controller(layoutId = R.layout.activity_leave_detail, idFormat = "ald_?")
public class LeaveDetailActivity extends BaseActivity {

    @AutoInject
    TextView nameView;
    @AutoInject
    TextView timeView;
    @AutoInject
    ImageView headView;
    @AutoInject
    TextView typeView;
    @AutoInject
    TextView reasonView;
    @AutoInject
    TextView sTimeView;
    @AutoInject
    TextView eTimeView;
    @AutoInject
    TextView stateView;
    @AutoInject
    View lineView;
    @AutoInject
    TextView daysView;
    @AutoInject
    TextView deleteView;
    @AutoInject
    TextView okView;
    LeaveInfo leaveInfo;
    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject
    MyApplication app;
    @AutoInject
    SchoolApi requestMain;
    /**
     * Same pattern both for parsing the incoming start/end strings and for formatting picker
     * choices back into LeaveInfo, so the stored strings keep one shape.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Current start and end moments, shared by the pickers (as their initial position) and by
     * calculateDays.
     */
    Date startDate, endDate;
    /**
     * Filled in addListener with index 0 = 上午 and index 1 = 下午, matching the hour split in the
     * picker callbacks.
     */
    List<String> periodNames = new ArrayList<>();
    TimePickerView startPicker, endPicker;

    @Override
    protected void initialize() {
        setStatus(-1, true);
        titleFragment.setTitle("手工销假");
        titleFragment.getBackView().setVisibility(View.GONE);

        // The single LeaveInfo every method reads and mutates; the edited object is what
        // finishLeave later submits.
        leaveInfo = (LeaveInfo) getIntent().getSerializableExtra("info");

        nameView.setText(String.format("%s的请假", leaveInfo.getStuname()));
        timeView.setText(leaveInfo.getAddtime());

        lineView.setBackground(CommonUtil.createGradientDrawable(Color.parseColor("#f7d65c"), 10 * app.density));

        ImageLoader.getInstance().displayImage(leaveInfo.getFaceimg(), headView, MyApplication.createRoundedDisplayOptions(R.mipmap.pic_zw, (int) (5 * app.density)));

        typeView.setText(leaveInfo.getType());

        // A 事假 shows only its type; every other type gets its reasons and medical status appended.
        if (!"事假".equals(leaveInfo.getType())) {
            typeView.append("：");
            if (!CollectionUtils.isEmpty(leaveInfo.getReasonList())) {
                for (LeaveReasonInfo reason : leaveInfo.getReasonList()) {
                    typeView.append(reason.getName());
                    typeView.append("，");
                }
                // Drops the trailing "，" left after the last reason; this runs only when at least
                // one reason was appended, so there is always a comma to remove.
                typeView.getEditableText().delete(typeView.length() - 1, typeView.length());
            }

            typeView.append("\n");

            // These three appends build one status line, e.g. flags 1, 1, 0 give "已就医—传染病—住院治疗".
            typeView.append(leaveInfo.getIsHoispital() == 1 ? "已就医" : "未就医");
            typeView.append(leaveInfo.getIsContagion() == 1 ? "—传染病" : "");
            typeView.append(leaveInfo.getIsHome() == 1 ? "—在家休息" : "—住院治疗");
        }
        reasonView.setText(CommonUtil.decode(leaveInfo.getRemark()));

        try {
            // If parsing fails, the exception is only printed and the date that failed keeps its
            // previous value.
            startDate = dateFormat.parse(leaveInfo.getStarttime());
            endDate = dateFormat.parse(leaveInfo.getEndtime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run after the dates are parsed, because calculateDays reads startDate and endDate.
        refreshTimeViews();

        // An isconfirm of 1 means approved and is drawn in green; any other value is drawn in red
        // as not approved.
        stateView.setText(leaveInfo.getIsconfirm() == 1 ? "已审批" : "未审批");
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(6 * app.density);
        if (leaveInfo.getIsconfirm() == 1) {
            bg.setColor(Color.parseColor("#1931C218"));
            bg.setStroke(1, Color.parseColor("#31C218"));
            stateView.setTextColor(Color.parseColor("#31C218"));
        } else {
            bg.setColor(Color.parseColor("#19F9757B"));
            bg.setStroke(1, Color.parseColor("#F9757B"));
            stateView.setTextColor(Color.parseColor("#F9757B"));
        }
        stateView.setBackground(bg);

        okView.setBackground(CommonUtil.createGradientDrawable(Color.parseColor("#f7d65c"), 6 * app.density));
        deleteView.setBackground(CommonUtil.createGradientDrawable(Color.parseColor("#e87c7e"), 6 * app.density));

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteLeave(leaveInfo.getGuid());
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on calculateDays writing a negative count such as "-0.5 天". A count of
                // exactly zero shows "0.0 天" and is blocked as well.
                if (daysView.getText().toString().contains("-") || daysView.getText().toString().startsWith("0.0 ")) {
                    showTopMessage(LeaveDetailActivity.this, "开始日期要早于结束日期");
                    return;
                }
                // Submits leaveInfo including any picker edits to times, tags and the days string
                // written by calculateDays.
                requestMain.finishLeave(LeaveDetailActivity.this, leaveInfo, new DialogLoadingHandler<BaseObjResult<String>>() {
                    @Override
                    public void postResult(ZWResult<BaseObjResult<String>> response) {
                        if (response.bodyObj.isSuccess()) {
                            CommonUtil.showToast(LeaveDetailActivity.this, "销假成功");
                            // RESULT_OK tells the calling screen that the leave changed.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showTopMessage(LeaveDetailActivity.this, response.bodyObj.getMsg());
                        }
                    }
                });
            }
        });
    }


    @Override
    protected void addListener() {

        periodNames.add("上午");
        periodNames.add("下午");

        TimePickerBuilder builder = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                int hour = date.getHours();
                // Hours 0–11 map to 上午 and 12–23 to 下午, e.g. a 13:30 pick becomes 下午.
                int periodIndex = hour < 12 ? 0 : 1;

                leaveInfo.setStarttag(periodNames.get(periodIndex));

                startDate = date;

                leaveInfo.setStarttime(dateFormat.format(startDate));

                refreshTimeViews();
            }
        });
        // The last flag is false, so the seconds column is hidden and the user picks year through
        // minute.
        builder.setType(new boolean[]{true, true, true, true, true, false});
        startPicker = builder.build();

        TimePickerBuilder builder2 = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                endDate = date;

                int hour = date.getHours();
                int periodIndex = hour < 12 ? 0 : 1;
                leaveInfo.setEndtag(periodNames.get(periodIndex));

                leaveInfo.setEndtime(dateFormat.format(endDate));

                refreshTimeViews();
            }
        });
        builder2.setType(new boolean[]{true, true, true, true, true, false});
        endPicker = builder2.build();

        sTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // Opens the picker at the currently chosen start rather than at the present time.
                calendar.setTime(startDate);
                startPicker.setDate(calendar);
                startPicker.show();

            }
        });
        eTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(endDate);
                endPicker.setDate(calendar);
                endPicker.show();
            }
        });
    }

    /**
     * Redraws both time labels and then recalculates the day count, so it is the one step each
     * time change goes through.
     */
    private void refreshTimeViews() {
        sTimeView.setText(String.format("%s %s", leaveInfo.getStarttime(), leaveInfo.getStarttag()));
        eTimeView.setText(String.format("%s %s", leaveInfo.getEndtime(), leaveInfo.getEndtag()));

        daysView.setText(leaveInfo.getDays());

        calculateDays();
    }

    /**
     * Cancels the leave only after the user confirms in a ConfirmDialog; on success it closes with
     * RESULT_OK like the confirm path.
     */
    private void deleteLeave(final String guid) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                requestMain.cancelLeave(LeaveDetailActivity.this, guid, new DialogLoadingHandler<BaseObjResult<String>>("正在取消") {
                    @Override
                    public void postResult(ZWResult<BaseObjResult<String>> response) {
                        if (response.bodyObj.isSuccess()) {
                            CommonUtil.showToast(LeaveDetailActivity.this, "删除成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showTopMessage(LeaveDetailActivity.this, response.bodyObj.getMsg());
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * 上下午 各占0.5天
     */
    private double calculateDays() {
        DecimalFormat df = new DecimalFormat("0.0");
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        // Both moments are moved to midnight of their day, so the base count depends only on the
        // dates and the tags supply the half days.
        calendar1.setTime(startDate);
        calendar2.setTime(endDate);

        calendar1.set(Calendar.HOUR_OF_DAY, 0);
        calendar1.set(Calendar.MINUTE, 0);
        calendar1.set(Calendar.SECOND, 0);
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.set(Calendar.MINUTE, 0);
        calendar2.set(Calendar.SECOND, 0);

        double days = CommonUtil.daysBetween(calendar1.getTime(), calendar2.getTime());

        // Same tag on both ends adds half a day; 上午 to 下午 adds a full day; 下午 to 上午 adds nothing.
        // If daysBetween gives 2, these yield 2.5, 3.0 and 2.0.
        if (leaveInfo.getStarttag().equals(leaveInfo.getEndtag())) {
            days += 1 / (double) 2;
        } else {
            if ("上午".equals(leaveInfo.getStarttag()) && "下午".equals(leaveInfo.getEndtag())) {
                days += 1;
            }
        }

        // Zero or negative counts only show a warning here; the confirm button is what blocks
        // submission.
        if (days <= 0)
            showTopMessage(LeaveDetailActivity.this, "开始日期要早于结束日期");

        String daysStr = df.format(days);
        daysView.setText(String.format("%s 天", daysStr));

        // Stores the one-decimal string, e.g. "2.5", which is what finishLeave submits.
        leaveInfo.setDays(daysStr);

        return days;
    }
}
