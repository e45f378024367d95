/*
 * Shows one day's temperature check records for a class or the whole school, grouped by hour, and
 * lets the user export them to a spreadsheet or edit and delete today's entries. loadRecords
 * fetches the list into students and gives each record an hour label; refreshDateTabs builds one
 * tab per label and calls filterByDate, which renders the matching rows through addStudentView.
 * The shared state is the students list plus the row views, each tagged with its record's guid: a
 * delete removes both, and an edit returned from SARSDetailActivity is merged into the list, sent
 * to the server, then redrawn by refreshStudentView. The title's OK button writes the loaded list,
 * either all rows or only abnormal ones, to an .xls file and offers it through a share chooser.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.custom.ListDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.DialogStringItem;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.LeaveReasonInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.ExcelUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.activity_sarsrecord, idFormat = "as_?")
public class SARSRecordActivity extends BaseActivity {
    /**
     * Request code for SARSDetailActivity; onActivityResult acts only on results carrying this
     * code with RESULT_OK.
     */
    private static final int REQUEST_EDIT_CODE = 2;
    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject
    TextView titleView;
    @AutoInject
    LinearLayout queryLayout, container;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    MyApplication app;
    /**
     * Export choice dialog, built once on the first export click and reused afterwards.
     */
    ListDialog dialog;
    // 学生记录的操作框（修改/删除）
    ListDialog operateDialog;

    /**
     * currentDate is today as yyyy-MM-dd, fixed when the screen opens and used to decide which
     * rows can be edited; displayDate is the MM-dd part of the last requested date, shown in the
     * title.
     */
    String displayDate, currentDate;
    /**
     * 本次查询的所有学生信息
     */
    List<EvaStudentInfo> students;
    /**
     * Built lazily on the first title click and kept for later clicks.
     */
    TimePickerView timePicker;
    /**
     * Turns a picked date into the yyyy-MM-dd form that loadRecords sends and slices.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void initialize() {
        // The OK view in the title bar becomes the export button, replacing the right image.
        setStatus(-1, true);
        titleFragment.getRightImageView().setVisibility(View.GONE);
        titleFragment.getOkView().setVisibility(View.VISIBLE);
        titleFragment.getOkView().setText("导出统计表");
        titleFragment.getOkView().getPaint().setFakeBoldText(true);
        titleFragment.getOkView().setTextColor(Color.parseColor("#FD8956"));

        currentDate = CommonUtil.getNowTime("yyyy-MM-dd");
        // The query is asynchronous, so the title set just below shows the bare date until the
        // result arrives and adds the count.
        loadRecords(currentDate);
        // Keeps everything after the first hyphen, so a value of form yyyy-MM-dd becomes MM-dd.
        displayDate = currentDate.substring(currentDate.indexOf("-") + 1);
        titleView.setText(displayDate);
    }


    /**
     * Fetches the records for date, using the ispic and classid extras of the launching intent; a
     * missing classid is sent as an empty string.
     */
    private void loadRecords(String date) {
        // Set before the request so every later count header shows the date that was asked for,
        // not the previous one.
        displayDate = date.substring(date.indexOf("-") + 1);
        requestMain.queryTemperatureRecords(this, getIntent().getStringExtra("ispic"), StringUtils.trimToEmpty(getIntent().getStringExtra("classid")), date, new DialogLoadingHandler<List<EvaStudentInfo>>("正在查询") {

            @Override
            public void postResult(ZWResult<List<EvaStudentInfo>> result) {
                // Replaces the whole list, so the tabs, the export and the edit lookup all work on
                // this query's result from now on.
                students = result.bodyObj;
                showRecordCount(students.size());
                if (!CollectionUtils.isEmpty(result.bodyObj)) {
                    for (EvaStudentInfo info : result.bodyObj) {
                        info.setExtend(CommonUtil.formatDayForTime(info.getAddtime(), "HH点"));
                    }
                }
                // Rebuilds the hour tabs and renders all rows, which also overwrites the count
                // shown just above with the count from filterByDate.
                refreshDateTabs();
            }
        });
    }

    /**
     * Writes "<displayDate> 共<count>条" into the title; for example, a count of 12 shows "MM-dd
     * 共12条".
     */
    private void showRecordCount(int count) {
        titleView.setText(displayDate);
        titleView.append(" 共");
        titleView.append(String.valueOf(count));
        titleView.append("条");
    }

    @Override
    protected void addListener() {
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (timePicker == null) {
                    timePicker = new TimePickerBuilder(SARSRecordActivity.this,
                            new OnTimeSelectListener() {

                                @Override
                                public void onTimeSelect(Date date, View view) {
                                    // Picking a date reloads everything for that day; the picker
                                    // instance and this callback stay the same across clicks.
                                    loadRecords(dateFormat.format(date));
                                }
                            }).build();
                }
                timePicker.show();
            }
        });
        titleFragment.getOkView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks the list from the last query, so an empty or absent result blocks the
                // export before any dialog appears.
                if (CollectionUtils.isEmpty(students)) {
                    CommonUtil.showToast(SARSRecordActivity.this, "无可导出数据");
                    return;
                }

                if (dialog == null) {
                    dialog = new ListDialog(SARSRecordActivity.this);
                    List<DialogStringItem> items = new ArrayList<DialogStringItem>();
                    items.add(new DialogStringItem("全部数据导出"));
                    items.add(new DialogStringItem("异常数据导出", Color.parseColor("#ff2020")));
                    dialog.setItems(items);
                    dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Position 1 is the abnormal-only export and position 0 the full
                            // export; the choice sets both the title suffix and the row filter
                            // below.
                            String flagName = (position == 1) ? "（异常）" : "（全部）";
                            String className = getIntent().getStringExtra("classname");
                            // Without a classname extra the title names the whole school instead
                            // of a class.
                            String title = String.format("%s健康检查%s统计表", className == null ? "全校人脸" : className, flagName);
                            // The millisecond timestamp in the name keeps repeated exports in the
                            // temp directory from overwriting one another.
                            String fileName = AppConfig.getTempDir() + String.format("%s_%s.xls", title, String.valueOf(System.currentTimeMillis()));
                            // 头信息
                            List<DialogStringItem> head = new ArrayList<DialogStringItem>();
                            List<List<DialogStringItem>> list = new ArrayList<List<DialogStringItem>>();
                            head.add(new DialogStringItem("姓名"));
                            head.add(new DialogStringItem("学号"));
                            head.add(new DialogStringItem("体温"));
                            head.add(new DialogStringItem("症状"));
                            head.add(new DialogStringItem("备注"));
                            head.add(new DialogStringItem("检查时间"));
                            // The header is row 0; its size, six, later sets the sheet's column
                            // count, so every data row adds exactly six cells in the same order.
                            list.add(head);
                            for (EvaStudentInfo info : students) {
                                // Only the abnormal export drops rows: a record is skipped when it
                                // has no reasons and a temperature at or below 37.3. For example,
                                // "36.8" with no reasons is skipped, "37.5" is kept, and an
                                // unparsable temperature counts as 0, so it is kept only when it
                                // has reasons.
                                if (!(position == 1 && CollectionUtils.isEmpty(info.getReasonList()) && NumberUtils.toFloat(info.getTemperature(), 0) <= 37.3f)) {
                                    // 处理是否红色显示
                                    int nRedColor = (NumberUtils.toFloat(info.getTemperature(), 0) > 37.3f) ? 1 : 0;
                                    List<DialogStringItem> lib = new ArrayList<DialogStringItem>();
                                    lib.add(new DialogStringItem(info.getName(),
                                            0));
                                    lib.add(new DialogStringItem(StringUtils
                                            .trimToEmpty(info.getStucode()), 0));
                                    lib.add(new DialogStringItem(
                                            info.getTemperature(), nRedColor));
                                    // 解析原因
                                    if (!CollectionUtils.isEmpty(info.getReasonList())) {
                                        // 原因拼接
                                        StringBuffer sb = new StringBuffer();
                                        // Reason names are joined with a full-width comma, for
                                        // example A and B become "A，B".
                                        for (LeaveReasonInfo reason : info.getReasonList()) {
                                            if (sb.length() > 0) {
                                                sb.append("，");
                                            }
                                            sb.append(reason.getName());
                                        }
                                        lib.add(new DialogStringItem(
                                                sb.toString(), 0));
                                    } else {
                                        // An empty cell keeps the column positions aligned when
                                        // there are no reasons.
                                        lib.add(new DialogStringItem("", 0));
                                    }
                                    // 备注处理
                                    lib.add(new DialogStringItem(CommonUtil
                                            .decode(StringUtils
                                                    .trimToEmpty(info
                                                            .getRemark())),
                                            0));
                                    // The check time cell shows the record's add time as MM-dd
                                    // HH:mm.
                                    lib.add(new DialogStringItem(CommonUtil
                                            .formatDayForTime(info
                                                            .getAddtime(),
                                                    "MM-dd HH:mm"),
                                            0));
                                    list.add(lib);
                                }
                            }

                            // A size of one means only the header is present, so the abnormal
                            // filter left nothing to write.
                            if (list.size() == 1) {
                                CommonUtil.showToast(SARSRecordActivity.this, "无可导出数据");
                                return;
                            }
                            // The file has to be set up with title and column count before the
                            // rows are written into it.
                            ExcelUtil.initExcel(fileName, title, list.get(0).size());
                            ExcelUtil.writeObjListToExcelByRedColor(list, fileName, SARSRecordActivity.this);
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.SEND");
                            intent.addCategory("android.intent.category.DEFAULT");
                            File file = new File(fileName);
                            // The file goes out as a stream URI built by CommonUtil.getFileUri,
                            // and the read grant below lets the receiving app open it.
                            intent.putExtra(Intent.EXTRA_STREAM, CommonUtil.getFileUri(SARSRecordActivity.this, file));
                            intent.setType("application/vnd.ms-excel");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                // The chooser call is wrapped so a failure to start it only logs
                                // and leaves the screen open.
                                SARSRecordActivity.this.startActivity(Intent.createChooser(intent, title));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
                dialog.show();
            }
        });
    }

    /**
     * Rebuilds the hour filter tabs from the current students list, then selects the first tab.
     */
    private void refreshDateTabs() {
        queryLayout.removeAllViews();
        // 获取若干时间段
        List<String> hours = new ArrayList<String>();
        // The all-day tab always comes first, even for an empty result.
        hours.add("全天");// 默认选中
        if (!CollectionUtils.isEmpty(students)) {
            for (EvaStudentInfo info : students) {
                // Labels are added in order of first appearance without duplicates; for example,
                // extends "08点", "08点", "14点" give tabs 全天, 08点, 14点.
                if (!hours.contains(info.getExtend())) {
                    hours.add(info.getExtend());
                }
            }
        }
        // 添加查询项

        for (int i = 0; i < hours.size(); i++) {
            String tabDate = hours.get(i);
            final TextView tab = new TextView(this);
            tab.setText(tabDate);
            tab.setTextColor(Color.BLACK);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(12);
            // Sizes are in dp, turned into pixels with the screen density; at density 2 the
            // padding is 16 by 6 pixels.
            int pad8 = (int) (app.density * 8);
            int pad3 = (int) (app.density * 3);
            tab.setPadding(pad8, pad3, pad8, pad3);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = (int) (app.density * 5);
            lp.rightMargin = lp.leftMargin;
            tab.setLayoutParams(lp);
            // 设置背景
            GradientDrawable selectDrawable = new GradientDrawable();
            selectDrawable.setColor(Color.parseColor("#f89162"));
            selectDrawable.setCornerRadius(app.density * 15);
            GradientDrawable normalDrawable = new GradientDrawable();
            normalDrawable.setColor(Color.parseColor("#eeeeee"));
            normalDrawable.setCornerRadius(app.density * 15);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_selected}, selectDrawable);
            // The empty state set is the fallback and has to be added after the selected state,
            // because StateListDrawable uses the first state that matches.
            background.addState(new int[]{}, normalDrawable);
            tab.setBackground(background);
            queryLayout.addView(tab);
            tab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tab click filters by the tab's own text, which is the same hour label
                    // stored in each record's extend.
                    filterByDate(tab.getText().toString());
                }
            });
        }
        // 选中第一个 触发事件
        filterByDate(hours.get(0));
    }

    /**
     * Draws the rows whose hour label equals date, or all rows for 全天, and shows how many matched.
     */
    private void filterByDate(String date) {
        container.removeAllViews();
        // 选中对应的查询项
        int nCount = 0;
        for (int i = 0; i < queryLayout.getChildCount(); i++) {
            TextView view = (TextView) queryLayout.getChildAt(i);
            if (view.getText().toString().equals(date)) {
                // The selected state switches the tab's drawable to orange, and the line below
                // switches its text to white.
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
            view.setTextColor(view.isSelected() ? Color.WHITE : Color.BLACK);
        }
        // 显示学生信息
        for (EvaStudentInfo info : students) {
            // Each match is posted with no delay, so rows are added in list order after the
            // current message finishes and without animation.
            if (date.equals(info.getExtend()) || date.equals("全天")) {
                nCount++;
                addStudentView(info, 0);
            }
        }
        // 统计数
        showRecordCount(nCount);
    }

    /**
     * Inflates one record row and adds it to the end of the container after delay milliseconds; a
     * delay of 0 adds it without the slide-in animation.
     */
    private void addStudentView(final EvaStudentInfo student, final long delay) {
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                View v = LayoutInflater.from(SARSRecordActivity.this).inflate(R.layout.speak_sars_item, null);
                // The guid tag is how removeStudentView and refreshStudentView find this row
                // again.
                v.setTag(student.getGuid());
                ImageView headView = (ImageView) v.findViewById(R.id.cfi_headView);
                TextView nameView = (TextView) v.findViewById(R.id.cfi_nameView);
                ImageView delView = (ImageView) v.findViewById(R.id.cfi_delView);
                TextView classView = (TextView) v.findViewById(R.id.cfi_classView);
                TextView temperatureView = (TextView) v.findViewById(R.id.cfi_temperatureView);
                TextView illnessView = (TextView) v.findViewById(R.id.cfi_illnessView);

                delView.setVisibility(View.INVISIBLE);
                v.setTag(student.getGuid());
                if (StringUtils.isNotEmpty(student.getRemark())) {
                    // The decoded remark comes first and reason names are appended after it with
                    // no separator.
                    illnessView.setText(CommonUtil.decode(student.getRemark()));
                }
                for (LeaveReasonInfo info : student.getReasonList()) {
                    illnessView.append(info.getName());
                }
                // The ellipsis marks a row with neither remark nor reasons.
                if (illnessView.getText().toString().isEmpty()) {
                    illnessView.setText("...");
                }

                temperatureView.setTextSize(16);
                if (!StringUtils.isEmpty(student.getTemperature())) {
                    temperatureView.setText(String.format("%s  ℃", student.getTemperature()));
                    // An unparsable temperature counts as 0, so it is drawn grey; only values
                    // above 37.3 are drawn in orange.
                    if (NumberUtils.toDouble(student.getTemperature(), 0) > 37.3) {
                        temperatureView.setTextColor(Color.parseColor("#f89162"));
                    } else {
                        temperatureView.setTextColor(Color.parseColor("#999999"));
                    }
                } else {
                    temperatureView.setText("");
                }
                classView.setText(student.getClassname());
                ImageLoader.getInstance().displayImage(student.getFaceimg(), headView,
                        MyApplication.createRoundedDisplayOptions(R.mipmap.icon_student_reg_head, (int) (app.density * 10)));
                nameView.setText(student.getName());
                container.addView(v, container.getChildCount());
                // 注册编辑事件
                if (student.getAddtime().contains(currentDate)) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog and its items are created once, but the listener below is
                            // set again on every click so it acts on the student of the tapped
                            // row.
                            if (operateDialog == null) {
                                // 创建一个提示框
                                operateDialog = new ListDialog(SARSRecordActivity.this);
                                operateDialog.setTitleText("请选择操作");
                                List<DialogStringItem> items = new ArrayList<DialogStringItem>();
                                DialogStringItem edit = new DialogStringItem("修改", Color.BLACK);
                                DialogStringItem del = new DialogStringItem("删除", Color.RED);
                                items.add(edit);
                                items.add(del);
                                operateDialog.setItems(items);
                            }

                            operateDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
                                    if (position == 0) {
                                        Intent intent = new Intent(SARSRecordActivity.this, SARSDetailActivity.class);
                                        intent.putExtra("info", student);
                                        // The result comes back through onActivityResult under
                                        // REQUEST_EDIT_CODE.
                                        startActivityForResult(intent, REQUEST_EDIT_CODE);
                                    } else if (position == 1) {
                                        // 进行删除
                                        requestMain.deleteTemperatureRecord(SARSRecordActivity.this, student.getGuid(), new DialogLoadingHandler<BaseObjResult<String>>() {
                                            @Override
                                            public void postError(ZWResult<BaseObjResult<String>> result, Exception error) {
                                                showTopMessage(SARSRecordActivity.this, "网络不给力哦");
                                            }

                                            @Override
                                            public void postResult(ZWResult<BaseObjResult<String>> result) {
                                                // Only a successful delete changes the list and the
                                                // view; the server message is shown either way.
                                                if (result.bodyObj.isSuccess()) {
                                                    students.remove(student);
                                                    removeStudentView(student.getGuid());
                                                    // The count is taken from the rows on screen, so
                                                    // under an hour tab it counts only that tab's
                                                    // remaining rows.
                                                    showRecordCount(container.getChildCount());
                                                }
                                                showTopMessage(SARSRecordActivity.this, result.bodyObj.getMsg());
                                            }
                                        });
                                    }
                                }
                            });
                            operateDialog.show();
                        }
                    });
                }

                if (delay != 0) {
                    // Slides the row in from one full width to the right over 400 ms.
                    TranslateAnimation animation = new TranslateAnimation(
                            Animation.RELATIVE_TO_SELF, 1f,
                            Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                            0);
                    animation.setDuration(400);
                    v.startAnimation(animation);
                }
            }
        }, delay);
    }

    /**
     * Removes the first row tagged with guid; stopping there also avoids walking a list that just
     * shrank.
     */
    private void removeStudentView(String guid) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            if (guid.equals(v.getTag())) {
                container.removeView(v);
                break;
            }
        }
    }

    /**
     * Redraws the row of the record whose guid matches result, after the edit has been saved on
     * the server.
     */
    private void refreshStudentView(EvaStudentInfo result) {
        for (EvaStudentInfo info : students) {
            if (result.getGuid().equals(info.getGuid())) {
                // An empty temperature in result leaves the stored one unchanged.
                if (StringUtils.isNotEmpty(result.getTemperature())) {
                    info.setTemperature(result.getTemperature());
                }
                for (int i = 0; i < container.getChildCount(); i++) {
                    View v = container.getChildAt(i);
                    if (info.getGuid().equals(v.getTag())) {
                        TextView temperatureView = (TextView) v.findViewById(R.id.cfi_temperatureView);
                        TextView illnessView = (TextView) v.findViewById(R.id.cfi_illnessView);
                        if (!StringUtils.isEmpty(info.getTemperature())) {
                            if (NumberUtils.toDouble(info.getTemperature(), 0) > 37.3) {
                                temperatureView.setTextColor(Color.parseColor("#f89162"));
                            } else {
                                temperatureView.setTextColor(Color.parseColor("#999999"));
                            }
                            temperatureView.setText(info.getTemperature() + " ℃");
                            temperatureView.setTextSize(16);
                        } else {
                            // A row without a temperature shows a smaller prompt text instead of a
                            // reading.
                            temperatureView.setTextSize(12);
                            temperatureView.setText("点击选择症状");
                        }
                        illnessView.setText("");
                        if (!CollectionUtils.isEmpty(result.getReasonList())) {
                            for (LeaveReasonInfo reason : result.getReasonList()) {
                                illnessView.append(reason.getName());
                                // Every reason is followed by a comma; when there is no remark,
                                // the last character is cut off below, so A and B give "A，B，" and
                                // then "A，B".
                                illnessView.append("，");
                            }
                        }
                        if (StringUtils.isNotEmpty(info.getRemark())) {
                            if (!illnessView.getText().toString().isEmpty()) {
                                illnessView.append(CommonUtil.decode(info.getRemark()));
                            } else {
                                illnessView.setText(CommonUtil.decode(info.getRemark()));
                            }
                        } else {
                            if (!illnessView.getText().toString().isEmpty()) {
                                illnessView.setText(illnessView.getText().subSequence(0, illnessView.length() - 1));
                            }
                        }
                        if (illnessView.getText().toString().isEmpty()) {
                            illnessView.setText("...");
                        }
                    }
                }
                // Guids are matched once, so the search stops after the first matching record.
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_EDIT_CODE) {
            // The edited record comes back under the "result" extra and is matched to the list by
            // guid.
            EvaStudentInfo student = (EvaStudentInfo) data.getSerializableExtra("result");
            for (final EvaStudentInfo info : students) {
                if (info.getGuid().equals(student.getGuid())) {
                    // Temperature, reasons and remark are copied onto the list's own object, so
                    // the export and later redraws see the edit even before the server answers.
                    info.setTemperature(student.getTemperature());
                    info.setReasonList(student.getReasonList());
                    info.setRemark(student.getRemark());
                    // 更新
                    List<Map<String, String>> response = new ArrayList<Map<String, String>>();
                    Map<String, String> re = new HashMap<String, String>();
                    re.put("name", info.getName());
                    re.put("remark", info.getRemark());
                    re.put("temperature", info.getTemperature());
                    re.put("stuguid", info.getGuid());
                    StringBuffer reasonName = new StringBuffer();
                    if (!CollectionUtils.isEmpty(info.getReasonList())) {
                        for (LeaveReasonInfo reason : info.getReasonList()) {
                            if (reasonName.length() > 0) {
                                reasonName.append(",");
                            }
                            // Reasons are sent as their guids joined with plain commas, for
                            // example "g1,g2"; the reason key is left out when the list is empty.
                            reasonName.append(reason.getGuid());
                        }
                        re.put("reason", reasonName.toString());
                    }
                    response.add(re);
                    requestMain.updateTemperatureRecord(this, info.getGuid(), String.valueOf(info.getIspic()), StringUtils.trimToEmpty(getIntent().getStringExtra("classid")), JSON.toJSONString(response), new DialogLoadingHandler<BaseObjResult<String>>("正在更新") {

                        @Override
                        public void postResult(ZWResult<BaseObjResult<String>> result) {
                            if (result.bodyObj.isSuccess()) {
                                // info is final so this callback can redraw the same record once
                                // the server confirms the update.
                                refreshStudentView(info);
                            }
                            showTopMessage(SARSRecordActivity.this, result.bodyObj.getMsg());
                        }

                        @Override
                        public void postError(ZWResult<BaseObjResult<String>> result, Exception error) {
                            showTopMessage(SARSRecordActivity.this, "网络不给力哦");
                        }
                    });
                    // Only the first record with a matching guid is updated and sent.
                    break;
                }
            }
        }
    }
}
