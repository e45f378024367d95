/*
 * Shows one day's attendance for one class. The calendar picks the date, chips built from the
 * school tree pick the class, and three tabs switch the list between leave records, arrivals and
 * absences. A change of date, class or tab goes through refresh, which reloads the active list and
 * the sign-in counters for the current classId and date. refresh does nothing until a class is
 * chosen, so the first leaf class in the tree is selected automatically once the tree arrives.
 * Leave rows can be cancelled in place from a delete dialog, which removes the row without
 * reloading the counters.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.custom.CircleProgressBar;
import com.torsalix.school.custom.DeleteDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.FaceInfo;
import com.torsalix.school.entity.LeaveInfo;
import com.torsalix.school.entity.SchoolTreeInfo;
import com.torsalix.school.entity.SignCntInfo;
import com.torsalix.school.util.CommonUtil;
import com.necer.ncalendar.calendar.NCalendar;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.activity_leave, idFormat = "al_?")
public class LeaveActivity extends BaseActivity {

    @AutoInject
    UserSession appRunData;
    @AutoInject
    MyApplication app;
    @AutoInject(idFormat = "ftl_?")
    TextView titleView;
    @AutoInject(idFormat = "ftl_?")
    ImageButton backBtn;


    @AutoInject
    CircleProgressBar progressBar;  //图形控件
    @AutoInject
    NCalendar ncalendar;
    @AutoInject
    LinearLayout weekLayout;
    @AutoInject
    TextView arriveView;
    @AutoInject
    TextView leaveView;
    @AutoInject
    TextView unArriveView;
    @AutoInject
    TextView totalView;
    @AutoInject(clickSelector = "OnClick")
    LinearLayout arriveLayout;
    @AutoInject(clickSelector = "OnClick")
    LinearLayout leaveLayout;
    @AutoInject(clickSelector = "OnClick")
    LinearLayout unArriveLayout;
    @AutoInject
    NestedScrollView recyclerView;
    @AutoInject
    LinearLayout container;

    @AutoInject
    View bar0View;
    @AutoInject
    View bar1View;
    @AutoInject
    View bar2View;

    @AutoInject(clickSelector = "OnClick")
    LinearLayout classLayout;

    @AutoInject
    SchoolApi requestMain;

    @AutoInject
    TextView tipView;
    @AutoInject
    TextView subTitleView;

    @AutoInject(idFormat = "ftl_?")
    TextView okView;

    /**
     * Tab indicator colours: every bar is reset to grayColor on refresh, and only the active tab's
     * bar is painted blueColor.
     */
    int grayColor = Color.parseColor("#eeeeee");
    int blueColor = Color.parseColor("#3388ff");

    int tabIndex = 0; //0:请假  1:已到 2:未到

    /**
     * An empty classId means no class is chosen yet, and refresh returns early until selectClass
     * sets it.
     */
    String classId = "";
    /**
     * Holds the calendar date in yyyy-MM-dd form. It is sent as the date for the sign-count query.
     */
    String selectedDate = "";
    String className = "";

    @Override
    protected void initialize() {
        setStatus(-1, true);

        // The back button and the title share one listener, so tapping either one closes the
        // screen.
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LeaveActivity.this.finish();
            }
        };

        backBtn.setOnClickListener(backListener);

        titleView.setOnClickListener(backListener);

        okView.setVisibility(View.VISIBLE);
        okView.setText("查看统计表");
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LeaveActivity.this, SignAccountActivity.class);
                // Uses the selected class when there is one. Otherwise it falls back to the user's
                // head-teacher class id and header class name, so the statistics screen still gets
                // a class before any chip is chosen.
                intent.putExtra("classid", StringUtils.isEmpty(classId) ? String.valueOf(appRunData.getUser().getHeadteacher()) : classId);
                intent.putExtra("classname", StringUtils.isEmpty(className) ? String.valueOf(appRunData.getUser().getHeaderClassName()) : className);
                startActivity(intent);


            }
        });

        okView.setTextColor(getResources().getColor(R.color.eva_blue));

        // Each date change writes the same yyyy-MM-dd string into selectedDate and into the title.
        // The list queries in refresh read the date back from the title text.
        ncalendar.setOnCalendarChangedListener(new com.necer.ncalendar.listener.OnCalendarChangedListener() {
            @Override
            public void onCalendarChanged(DateTime dateTime) {

                String s = dateTime.toString("yyyy-MM-dd");

                selectedDate = s;

                titleView.setText(s);

                refresh();
            }

        });

        // Moves the calendar to today. Any refresh this causes before a class is chosen returns
        // early.
        ncalendar.toToday();

        // Weekday headers run Sunday first. Each one gets zero width and weight 1, so the seven
        // split the row equally.
        String[] weeks = new String[]{"日", "一", "二", "三", "四", "五", "六"};

        for (String s :
                weeks) {

            TextView textView = new TextView(LeaveActivity.this);
            textView.setText(s);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.parseColor("#3388ff"));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            textView.setLayoutParams(params);
            weekLayout.addView(textView);
        }

        // Walks the tree three levels deep: grade, then class, then leaf. Only leaf nodes become
        // selectable chips, and nodes with no children are skipped.
        requestMain.loadSchoolTree(this, new DialogLoadingHandler<List<SchoolTreeInfo>>() {
            @Override
            public void postResult(ZWResult<List<SchoolTreeInfo>> result) {

                for (SchoolTreeInfo gradeInfo : result.bodyObj) {

                    if (CollectionUtils.isEmpty(gradeInfo.getChildren())) {
                        continue;
                    }
                    for (SchoolTreeInfo classInfo : gradeInfo.getChildren()) {

                        if (CollectionUtils.isEmpty(classInfo.getChildren())) {
                            continue;
                        }
                        for (final SchoolTreeInfo studentInfo : classInfo.getChildren()) {

                            // Inflated with a null parent, so the layout params are set explicitly
                            // below.
                            View view = LayoutInflater.from(LeaveActivity.this).inflate(R.layout.leave_class_item, null);

                            TextView gradeView = (TextView) view.findViewById(R.id.lci_classView);
                            TextView classView = (TextView) view.findViewById(R.id.lci_gradeView);
                            View lineView = view.findViewById(R.id.lci_lineView);

                            // The chip's lci_classView holds the leaf name and its lci_gradeView
                            // holds the parent's name. selectClass finds the chosen chip by
                            // comparing these same two texts.
                            gradeView.setText(StringUtils.trimToEmpty(studentInfo.getName()));
                            classView.setText(StringUtils.trimToEmpty(classInfo.getName()));

                            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            // Converts a 10 dp left margin to pixels, for example 10 × 3.0 density
                            // = 30 px.
                            params1.leftMargin = (int) (10 * app.density);

                            view.setLayoutParams(params1);

                            classLayout.addView(view);

                            // Only the first leaf reached while classId is still empty is
                            // auto-selected. selectClass fills classId, so the later leaves skip
                            // this call.
                            if (StringUtils.isEmpty(classId)) {

                                selectClass(studentInfo.getId(), classInfo.getName(), studentInfo.getName());
                            }

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    selectClass(studentInfo.getId(), classInfo.getName(), studentInfo.getName());

                                }
                            });
                        }
                    }

                }

            }
        });


        // Starting target for the ring. A successful sign-count response replaces it with the real
        // ratio.
        progressBar.setTargetPercent((float) (4.3));

        // Limits the selectable range from a fixed start up to today, using the same yyyy-MM-dd
        // format as selectedDate.
        ncalendar.setDateInterval("2018-01-01", CommonUtil.getNowTime("yyyy-MM-dd"));


    }

    @Override
    protected void addListener() {


    }

    /**
     * Stores the id and a display name made by concatenating the parent name and the leaf name
     * with no separator, so "A" and "B" give "AB". It then recolours every chip: the one whose two
     * texts match gets the red line and background, and all others get gray. Last it calls refresh
     * so the list and counters follow the new class.
     */
    void selectClass(String classId, String gradeName, String classname) {
        className = gradeName + classname;
        this.classId = classId;

        for (int i = 0; i < classLayout.getChildCount(); i++) {
            View view = classLayout.getChildAt(i);

            TextView gradeView = (TextView) view.findViewById(R.id.lci_classView);
            TextView classView = (TextView) view.findViewById(R.id.lci_gradeView);
            View lineView = view.findViewById(R.id.lci_lineView);

            // The match is on displayed text, compared in the same field order that the tree
            // callback used when it filled the chip.
            if (gradeView.getText().toString().equals(classname) && classView.getText().toString().equals(gradeName)) {
                lineView.setBackgroundColor(Color.parseColor("#fa8b8e"));
                classView.setBackgroundColor(Color.parseColor("#ff4c55"));
            } else {
                lineView.setBackgroundColor(Color.parseColor("#acacac"));
                classView.setBackgroundColor(Color.parseColor("#8a8a8a"));
            }

        }

        // Reloads data for the new class using the current date and tab.
        refresh();

    }

    /**
     * Reloads the active tab's list and the counters for classId and the current date. It is
     * called after a date change, a class change or a tab click.
     */
    void refresh() {

        // Calendar events that arrive before the school tree loads land here and do nothing.
        if (StringUtils.isEmpty(classId)) {
            return;
        }

        // The subtitle shows the date, two spaces, then the class name.
        subTitleView.setText(String.format("%s  %s", selectedDate, className));

        // Clears all three bars first so exactly one of them is blue after the switch below.
        bar1View.setBackgroundColor(grayColor);
        bar2View.setBackgroundColor(grayColor);
        bar0View.setBackgroundColor(grayColor);

        switch (tabIndex) {
            case 0:
                tipView.setText("请假信息");
                bar0View.setBackgroundColor(blueColor);

                // The date comes from the title text, which the calendar listener keeps equal to
                // selectedDate.
                requestMain.loadLeaveInfos(this, classId, titleView.getText().toString(), new DialogLoadingHandler<List<LeaveInfo>>() {
                    @Override
                    public void postResult(ZWResult<List<LeaveInfo>> result) {

                        showLeaves(result.bodyObj);
                    }
                });

                break;
            case 1:

                tipView.setText("已到信息");
                bar1View.setBackgroundColor(blueColor);

                // Arrivals and absences both come back as FaceInfo lists, so both tabs render
                // through showArrivals.
                requestMain.loadArrivals(this, classId, titleView.getText().toString(), new DialogLoadingHandler<BaseObjResult<List<FaceInfo>>>() {
                    @Override
                    public void postResult(ZWResult<BaseObjResult<List<FaceInfo>>> result) {

                        showArrivals(result.bodyObj.getData());
                    }
                });

                break;
            case 2:

                tipView.setText("未到信息");

                bar2View.setBackgroundColor(blueColor);

                // Absences use the same row layout as arrivals. Rows without a sign time hide
                // their time line.
                requestMain.loadAbsences(this, classId, titleView.getText().toString(), new DialogLoadingHandler<BaseObjResult<List<FaceInfo>>>() {
                    @Override
                    public void postResult(ZWResult<BaseObjResult<List<FaceInfo>>> result) {

                        showArrivals(result.bodyObj.getData());
                    }
                });

                break;
        }

        // Counters load on every refresh whatever the tab. This query uses selectedDate directly.
        requestMain.loadSignCount(this, classId, selectedDate, new DialogLoadingHandler<BaseObjResult<SignCntInfo>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<SignCntInfo>> result) {

                // When the response has no data, the previous counters and ring value stay on
                // screen.
                if (result.bodyObj.getData() != null) {
                    arriveView.setText(String.valueOf(result.bodyObj.getData().getSigncnt()));
                    totalView.setText(String.valueOf(result.bodyObj.getData().getTotalcnt()));
                    // Not-arrived is derived as total minus signed, for example 24 − 18 = 6.
                    unArriveView.setText(String.valueOf(result.bodyObj.getData().getTotalcnt() - result.bodyObj.getData().getSigncnt()));
                    leaveView.setText(String.valueOf(result.bodyObj.getData().getLeavecnt()));

                    // Sign-in ratio as a percent, for example 18 × 100 / 24 = 75.0.
                    progressBar.setTargetPercent(result.bodyObj.getData().getSigncnt() * 100.0F / result.bodyObj.getData().getTotalcnt());
                }
            }
        });

    }

    /**
     * Named in the clickSelector of the three tab layouts and of classLayout. A click on any other
     * view leaves tabIndex unchanged but still triggers a refresh.
     */
    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view == arriveLayout) {
                tabIndex = 1;
            } else if (view == unArriveLayout) {
                tabIndex = 2;
            } else if (view == leaveLayout) {
                tabIndex = 0;
            }

            refresh();

        }
    };


    /**
     * Rebuilds the list from scratch. Each leave becomes an item row followed by a thin separator,
     * and the row's flag sets its colour, its text prefix and which cancel call the delete icon
     * uses.
     */
    void showLeaves(List<LeaveInfo> list) {

        container.removeAllViews();

        int redColor = Color.parseColor("#ff0000");
        int blueColor = Color.parseColor("#3388ff");

        // A null or empty list leaves the container empty.
        if (!CollectionUtils.isEmpty(list)) {

            for (final LeaveInfo leaveInfo : list) {

                // separator line shown below each item
                final View view2 = new View(LeaveActivity.this);


                // The separator is 1 px tall and full width, with margins scaled by density.
                view2.setBackgroundColor(Color.parseColor("#22000000"));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.topMargin = (int) (app.density * 5);
                params.bottomMargin = (int) (app.density * 10);
                params.leftMargin = (int) (app.density * 20);
                params.rightMargin = (int) (app.density * 10);

                view2.setLayoutParams(params);


                final View itemView = getLayoutInflater().inflate(R.layout.leave_item, null);

                View lineView = itemView.findViewById(R.id.li_lineView);
                TextView nameView = (TextView) itemView.findViewById(R.id.li_nameView);
                TextView reasonView = (TextView) itemView.findViewById(R.id.li_reasonView);
                ImageView delView = (ImageView) itemView.findViewById(R.id.li_delView);
                TextView timeView = (TextView) itemView.findViewById(R.id.li_timeView);

                nameView.setText(leaveInfo.getStuname());

                // The time line is filled only when addtime is present, reformatted to yyyy-MM-dd
                // HH:mm.
                if (StringUtils.isNotEmpty(leaveInfo.getAddtime())) {
                    timeView.setText(CommonUtil.formatDayForTime(StringUtils.trimToEmpty(leaveInfo.getAddtime()), "yyyy-MM-dd HH:mm"));
                }

                StringBuffer reason = new StringBuffer();
                // A "halfway" row gets a red line and a fixed prefix, and its delete icon cancels
                // through cancelHalfway.
                if ("halfway".equals(leaveInfo.getFlag())) {

                    lineView.setBackgroundColor(redColor);
                    reason.append("中途离校：");
                    delView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // A new dialog is made on each tap. The cancel request is sent only
                            // from onDelete, after the user confirms.
                            final DeleteDialog dialog = new DeleteDialog(LeaveActivity.this);

                            dialog.setListener(new DeleteDialog.DeleteListener() {
                                @Override
                                public void onDelete() {

                                    // Halfway entries are cancelled through cancelHalfway, leave
                                    // entries through cancelLeave. On success only this row and
                                    // its separator are removed; the counters are not reloaded.
                                    requestMain.cancelHalfway(LeaveActivity.this, leaveInfo.getGuid(), new DialogLoadingHandler<BaseObjResult<String>>("正在取消") {

                                        @Override
                                        public void postResult(ZWResult<BaseObjResult<String>> result) {

                                            if (result.bodyObj.isSuccess()) {
                                                container.removeView(itemView);
                                                container.removeView(view2);
                                            }

                                        }
                                    });


                                }
                            });

                            dialog.show();


                        }
                    });

                } else if ("leave".equals(leaveInfo.getFlag())) {

                    // A "leave" row gets a blue line and its type as the prefix, followed by a
                    // full-width colon. A row with any other flag gets neither a prefix nor a
                    // delete action.
                    lineView.setBackgroundColor(blueColor);

                    reason.append(String.format("%s：", leaveInfo.getType()));

                    delView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            final DeleteDialog dialog = new DeleteDialog(LeaveActivity.this);

                            dialog.setListener(new DeleteDialog.DeleteListener() {
                                @Override
                                public void onDelete() {
                                    // Same in-place removal as the halfway branch, but it calls
                                    // cancelLeave with this row's guid.
                                    requestMain.cancelLeave(LeaveActivity.this, leaveInfo.getGuid(), new DialogLoadingHandler<BaseObjResult<String>>("正在取消") {

                                        @Override
                                        public void postResult(ZWResult<BaseObjResult<String>> result) {

                                            if (result.bodyObj.isSuccess()) {
                                                container.removeView(itemView);
                                                container.removeView(view2);
                                            }

                                        }
                                    });

                                }
                            });

                            dialog.show();

                        }
                    });

                }
                // With no reason list, the text is just the prefix plus the remark.
                if (CollectionUtils.isEmpty(leaveInfo.getReasonList())) {
                    reason.append(leaveInfo.getRemark());
                } else {

                    // Reason names are joined with "、" and no trailing separator. For example,
                    // reasons X and Y on a leave of type T start as "T：X、Y".
                    for (int i = 0; i < leaveInfo.getReasonList().size(); i++) {
                        reason.append(leaveInfo.getReasonList().get(i).getName());
                        if (i != leaveInfo.getReasonList().size() - 1) {
                            reason.append("、");
                        }
                    }

                    reason.append("\n");

                    // Each flag counts as yes only when it equals 1. For isHoispital 1,
                    // isContagion 0 and isHome 1, the second line reads "已就医—在家休息". Any isHome
                    // other than 1 appends the in-hospital text instead.
                    reason.append((leaveInfo.getIsHoispital() == 1) ? "已就医" : "未就医");
                    reason.append((leaveInfo.getIsContagion() == 1) ? "—传染病" : "");
                    reason.append((leaveInfo.getIsHome() == 1) ? "—在家休息" : "—住院治疗");

                    // A non-empty remark is added on its own third line.
                    if (StringUtils.isNotEmpty(leaveInfo.getRemark())) {
                        reason.append("\n");
                        reason.append(leaveInfo.getRemark());
                    }
                }

                reasonView.setText(reason.toString());

                // The item row is added before its separator. The delete callback removes the two
                // views it captured as a pair.
                container.addView(itemView);

                container.addView(view2);

            }
        }
    }

    /**
     * Rebuilds the list for the arrival or absence tab, one row per FaceInfo with its photo, name
     * and sign times, each followed by the same separator style as showLeaves.
     */
    void showArrivals(List<FaceInfo> list) {

        container.removeAllViews();

        int redColor = Color.parseColor("#ff0000");
        int blueColor = Color.parseColor("#3388ff");

        // A null or empty list leaves the container empty.
        if (!CollectionUtils.isEmpty(list)) {

            for (FaceInfo leaveInfo : list) {

                View itemView = getLayoutInflater().inflate(R.layout.arrive_item, null);


                ImageView iconView = (ImageView) itemView.findViewById(R.id.ai_iconView);
                TextView nameView = (TextView) itemView.findViewById(R.id.ai_nameView);
                TextView timeView = (TextView) itemView.findViewById(R.id.ai_timeView);

                // Loads the face image into the row's icon, with the default head icon as the
                // fallback.
                ImageLoader.getInstance().displayImage(leaveInfo.getFaceimg(), iconView, MyApplication.createDisplayOptions(R.mipmap.icon_student_reg_head));

                nameView.setText(leaveInfo.getName());

                // With only a sign time the row shows sign-in alone. With both times it shows
                // sign-in, four spaces, then sign-out. With no sign time the time line is hidden.
                if (StringUtils.isNotEmpty(leaveInfo.getSigntime())) {
                    if (StringUtils.isEmpty(leaveInfo.getBacktime())) {
                        timeView.setText("签到：" + leaveInfo.getSigntime());
                    } else {
                        timeView.setText("签到：" + leaveInfo.getSigntime() + "    签退：" + leaveInfo.getBacktime());
                    }
                } else {
                    timeView.setVisibility(View.GONE);
                }

                container.addView(itemView);


                View view = new View(LeaveActivity.this);


                view.setBackgroundColor(Color.parseColor("#22000000"));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                params.topMargin = (int) (app.density * 5);
                params.bottomMargin = (int) (app.density * 10);
                params.leftMargin = (int) (app.density * 20);
                params.rightMargin = (int) (app.density * 10);

                view.setLayoutParams(params);

                container.addView(view);

            }
        }
    }
}
