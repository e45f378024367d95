/*
 * Lets the user choose which classes can see an item by building a checkable tree from the school
 * hierarchy fetched through SchoolApi, alongside screen and family options and a start-to-end time
 * range. Checking a branch cascades to every checkbox beneath it, and only checked leaves are
 * collected. A leaf class can open ChooseStudentActivity to pick individual students, and the
 * returned list is kept per class id in selectedStudents before the tree is rebuilt. On confirm,
 * the ids, names, flags, times and chosen students go back on the launching intent.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.custom.TreeLineLayout;
import com.torsalix.school.custom.TimeRangeDialog;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.SchoolTreeInfo;
import com.torsalix.school.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

/*可见范围选择*/
@Controller(idFormat = "ac_?", layoutId = R.layout.activity_cansee)
public class CanSeeActivity extends BaseActivity {
    @AutoInject
    LinearLayout classLayout;
    @AutoInject
    CheckBox screenChx, familyChx;
    @AutoInject(clickSelector = "OnClick")
    TextView expireView, okView, noticeTipView, chooseView;
    @AutoInject
    LinearLayout expireLayout;
    @AutoInject
    View lineView;
    @AutoInject
    SchoolApi requestMain;

    /**
     * Times use the yyyy-MM-dd HH:mm pattern set in initialize. classId holds the incoming classid
     * extra, which is used to pre-check matching nodes.
     */
    String startTime = "", endTime = "", classId;
    /**
     * Holds the ids of leaves that were checked before a rebuild, so addTreeItems can restore
     * their checks. It is only filled in onActivityResult.
     */
    StringBuffer checkedIds = new StringBuffer();
    TimeRangeDialog timeRangeDialog;
    List<SchoolTreeInfo> schoolTree;
    /**
     * Request code that onActivityResult matches to recognise results from ChooseStudentActivity.
     */
    final int chooseStudentRequestCode = 1;

    //保存已选学生：<班级,学生列表>
    Map<String, ArrayList<EvaStudentInfo>> selectedStudents;

    @Override
    protected void initialize() {
        setStatus(Color.parseColor("#ffed5d"), true);
        chooseView.getPaint().setUnderlineText(true);
        // Both extras default to true, so a caller that passes neither gets an enabled, checked
        // screen option.
        boolean screenEnable = getIntent().getBooleanExtra("enable", true);
        boolean screenChecked = getIntent().getBooleanExtra("screen", true);
        classId = getIntent().getStringExtra("classid");
        screenChx.setChecked(screenChecked);
        screenChx.setEnabled(screenEnable);
        familyChx.setChecked(true);

        // The expiry row and its divider follow the screen option, matching what the screenChx
        // listener does on later changes.
        expireLayout.setVisibility(screenChecked ? View.VISIBLE : View.GONE);
        lineView.setVisibility(screenChecked ? View.VISIBLE : View.GONE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        // The start is captured before the calendar is moved, so startTime is now and endTime is
        // 23:59 today. For example, opened at 10:30 the range is 10:30 to 23:59, and the day count
        // shown is 0.
        Date date = calendar.getTime();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        Date date2 = calendar.getTime();
        startTime = format.format(date);
        endTime = format.format(date2);
        showExpireDays(date, date2, startTime);
        //设置@的初始化
        String atClassId = getIntent().getStringExtra("atClassId");
        ArrayList<EvaStudentInfo> infos = (ArrayList<EvaStudentInfo>) getIntent().getSerializableExtra("list");
        // A preselected student list is only kept when it comes with its class id, so
        // selectedStudents stays null when either one is missing.
        if (StringUtils.isNotEmpty(atClassId) && !CollectionUtils.isEmpty(infos)) {
            if (selectedStudents == null) selectedStudents = new HashMap<>();
            selectedStudents.put(atClassId, infos);
        }
        //请求网络填充数据
        requestMain.loadSchoolTree(this, new DialogLoadingHandler<List<SchoolTreeInfo>>() {
            @Override
            public void postResult(ZWResult<List<SchoolTreeInfo>> result) {
                schoolTree = result.bodyObj;
                // The tree is built only after the load returns. schoolTree is kept so that
                // onActivityResult can rebuild from it.
                addTreeItems(classLayout, schoolTree, 0);
            }
        });
        // The notice tip shows only when the caller asks for it; here showAt defaults to false.
        noticeTipView.setVisibility(getIntent().getBooleanExtra("showAt", false) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void addListener() {
        screenChx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lineView.setVisibility(View.VISIBLE);
                    expireLayout.setVisibility(View.VISIBLE);
                } else {
                    lineView.setVisibility(View.GONE);
                    expireLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == chooseView) {
                // The dialog is created once, seeded with the current range, and reused on later
                // taps.
                if (timeRangeDialog == null) {
                    timeRangeDialog = new TimeRangeDialog(CanSeeActivity.this, startTime, endTime);
                    timeRangeDialog.setListener(new TimeRangeDialog.OnTimeRangeListener() {
                        @Override
                        public void onRangeSelected(String startTim, String endTime, Date start, Date end) {
                            startTime = startTim;
                            CanSeeActivity.this.endTime = endTime;
                            //显示天数
                            showExpireDays(start, end, startTim);
                        }
                    });
                }
                timeRangeDialog.show();
            } else if (v == okView) {
                StringBuffer ids = new StringBuffer();
                StringBuffer names = new StringBuffer();
                // Only checked leaves are collected, each followed by a comma, so the trailing
                // comma is cut below. For ids 12 and 15 the buffer holds 12,15, and the extra
                // becomes 12,15.
                collectCheckedItems(classLayout, ids, names);
                if (ids.length() > 0) {
                    // The launching intent is reused as the result, so every extra it arrived with
                    // goes back along with the new ones.
                    Intent intent = getIntent();
                    intent.putExtra("display", ids.substring(0, ids.length() - 1));
                    intent.putExtra("displayname", names.substring(0, names.length() - 1));
                    intent.putExtra("screen", screenChx.isChecked());
                    intent.putExtra("family", familyChx.isChecked());
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("endTime", endTime);
                    if (!CollectionUtils.isEmpty(selectedStudents)) {
                        // Each pass overwrites the same two extras, so only the last map entry is
                        // returned. The at-view guard opens the chooser only when the map is empty
                        // or already holds that class.
                        for (String classId : selectedStudents.keySet()) {
                            intent.putExtra("list", selectedStudents.get(classId));
                            intent.putExtra("atClassId", classId);
                        }
                    } else {
                        // Clearing these matters because the reused intent may still carry the
                        // list and atClassId it was started with.
                        intent.removeExtra("list");
                        intent.removeExtra("atClassId");
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    CommonUtil.showToast(CanSeeActivity.this, "指定班级必须选择");
                }
            }
        }
    };

    private void showExpireDays(Date start, Date end, String startTim) {
        // Counts whole days between the two dates, truncated by integer division; 36 hours gives
        // 1, and anything under 24 hours gives 0.
        int count = (int) (((end.getTime() - start.getTime()) / 1000) / 3600 / 24);
        expireView.setText(count + " 天");
    }

    /**
     * Inflates one TreeLineLayout row per node into parentView and recurses into a nested vertical
     * LinearLayout for nodes that have children. Each row keeps its SchoolTreeInfo in treeInfo,
     * which collectCheckedItems reads back. level is 0 for the root call.
     */
    void addTreeItems(LinearLayout parentView, List<SchoolTreeInfo> list, int level) {
        final int childLevel = level + 1;
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            final SchoolTreeInfo info = list.get(i);
            LayoutInflater inflater = LayoutInflater.from(this);
            TreeLineLayout item = (TreeLineLayout) inflater.inflate(R.layout.tree_cansee_item, null);
            final CheckBox checkBox = (CheckBox) item.findViewById(R.id.ti_chooseChx);
            checkBox.setButtonDrawable(R.drawable.chx_class_check2);
            final TextView nameView = (TextView) item.findViewById(R.id.ti_nameView);
            final TextView atView = (TextView) item.findViewById(R.id.ti_atView);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            final ImageButton expandButton = (ImageButton) item.findViewById(R.id.ti_expandBtn);
            atView.setVisibility(View.INVISIBLE);
            nameView.setText(info.getText());
            parentView.addView(item);
            //点击checkbox
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the name behaves like tapping the checkbox, so the change listener
                    // runs.
                    checkBox.performClick();
                }
            };
            nameView.setOnClickListener(click);
            item.treeInfo = info;
            //设置默认选中
            if (CommonUtil.containsId(classId, info.getId())
                    || CommonUtil.containsId(checkedIds.toString(), info.getId())) {
                        // The default check is applied before any change listener is attached, so
                        // it does not cascade; each child gets its own default from the same test.
                        checkBox.setChecked(true);
                    }
            //添加子树
            if (!CollectionUtils.isEmpty(info.getChildren())) {
                final LinearLayout childLayout = new LinearLayout(this);
                //拦截点击
                childLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1, -2);
                // Children are indented 10 dp from their parent row. Because each level nests
                // inside the previous childLayout, the indent accumulates with depth.
                llp.setMargins((int) (getResources().getDisplayMetrics().density * 10), 0, 0, 0);
                childLayout.setOrientation(LinearLayout.VERTICAL);
                childLayout.setLayoutParams(llp);
                item.addView(childLayout);

                addTreeItems(childLayout, info.getChildren(), childLevel);
                //折叠/展开;第二层除第一个外默认折叠
                if (childLevel == 2 && index != 0) {
                    // The root call gives top-level rows childLevel 1, and their children are
                    // built with childLevel 2. This collapses the subtree of every second-level
                    // row except the first sibling in each list.
                    childLayout.setVisibility(View.GONE);
                    expandButton.setImageResource(R.mipmap.ico_blue_arrow_up);
                }
                expandButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isShown reads the state before the toggle, while the icon is chosen
                        // after it: a down arrow when expanded, an up arrow when collapsed.
                        childLayout.setVisibility(childLayout.isShown() ? View.GONE : View.VISIBLE);
                        expandButton.setImageResource(childLayout.isShown() ? R.mipmap.ico_blue_arrow_down : R.mipmap.ico_blue_arrow_up);
                    }
                });
                //树结点选择
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Setting a child's check fires that child's own listener, so nested
                        // branches cascade further and leaves update their at-view.
                        setCheckedRecursive(childLayout, isChecked);
                    }
                });
            } else {//没有子树
                expandButton.setVisibility(View.INVISIBLE);
                // A leaf shows how many students were picked for its class id, and falls back to
                // the prompt when none are recorded.
                if (!CollectionUtils.isEmpty(selectedStudents) && !CollectionUtils.isEmpty(selectedStudents.get(info.getId())))
                    atView.setText("已选" + selectedStudents.get(info.getId()).size() + "人");
                else
                    atView.setText("@指定学生");
                // The at-view starts visible only on a leaf that is pre-checked, and only when the
                // caller set showAt.
                if ((CommonUtil.containsId(classId, info.getId())
                        || CommonUtil.containsId(checkedIds.toString(), info.getId()))
                        && getIntent().getBooleanExtra("showAt", false)) {
                            atView.setVisibility(View.VISIBLE);
                        }

                atView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Students may be picked for one class only. The chooser opens when
                        // nothing is selected yet or when this class already owns the selection.
                        if (CollectionUtils.isEmpty(selectedStudents) || selectedStudents.keySet().contains(info.getId())) {
                            Intent intent = new Intent(CanSeeActivity.this, ChooseStudentActivity.class);
                            intent.putExtra("classid", info.getId());
                            if (!CollectionUtils.isEmpty(selectedStudents))
                                for (String classId : selectedStudents.keySet()) {
                                    // Passes the existing selection as the list extra; given the
                                    // guard above, it can only belong to this class.
                                    intent.putExtra("list", selectedStudents.get(classId));
                                }
                            startActivityForResult(intent, chooseStudentRequestCode);
                        } else {
                            CommonUtil.showToast(CanSeeActivity.this, "只能选择一个班级的学生");
                        }

                    }
                });
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Here showAt defaults to true, so without the extra the at-view follows
                        // the checkbox.
                        if (getIntent().getBooleanExtra("showAt", true))
                            atView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                        // Unchecking a leaf discards any students picked for its class and resets
                        // its label.
                        if (!isChecked && selectedStudents != null && selectedStudents.remove(info.getId()) != null)
                            atView.setText("@指定学生");
                    }
                });
            }
        }
    }

    //递归设置所有子选择框的状态
    void setCheckedRecursive(ViewGroup viewGroup, boolean checked) {
        // Reaches checkboxes inside collapsed layouts too, because it walks the view hierarchy
        // rather than only what is visible.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View item = viewGroup.getChildAt(i);
            if (item instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) item;
                checkBox.setChecked(checked);
            } else if (item instanceof ViewGroup) {
                setCheckedRecursive((ViewGroup) item, checked);
            }
        }
    }

    /**
     * Appends the id and name of every checked leaf to the two buffers, each followed by a comma.
     * Branch rows are never added themselves, only searched through their children, and plain
     * ViewGroups such as the child layouts are descended into as well.
     */
    void collectCheckedItems(ViewGroup viewGroup, StringBuffer ids, StringBuffer names) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View item = viewGroup.getChildAt(i);
            if (item instanceof TreeLineLayout) {
                TreeLineLayout treeItem = (TreeLineLayout) item;
                if (!CollectionUtils.isEmpty(treeItem.treeInfo.getChildren()))
                    collectCheckedItems((ViewGroup) item, ids, names);//递归子树
                else {
                    //收集叶子
                    CheckBox checkBox = (CheckBox) item.findViewById(R.id.ti_chooseChx);
                    if (checkBox.isChecked()) {
                        ids.append(treeItem.treeInfo.getId() + ",");
                        names.append(treeItem.treeInfo.getName() + ",");
                    }
                }
            } else if (item instanceof ViewGroup) {
                collectCheckedItems((ViewGroup) item, ids, names);
            }
        }
    }

    public void clickScreenView(View v) {
        // performClick toggles the checkbox, which runs its change listener as if the box itself
        // had been tapped.
        screenChx.performClick();
    }

    public void clickFamilyView(View v) {
        familyChx.performClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == chooseStudentRequestCode && resultCode == RESULT_OK) {
            if (selectedStudents == null) selectedStudents = new HashMap<>();
            ArrayList<EvaStudentInfo> infos = (ArrayList<EvaStudentInfo>) data.getSerializableExtra("list");
            String classId = data.getStringExtra("classid");
            selectedStudents.put(classId, infos);
            //重新选择一次
            checkedIds.setLength(0);
            collectCheckedItems(classLayout, checkedIds,new StringBuffer());
            classLayout.removeAllViews();
            // Rebuilding refreshes every leaf's count label from selectedStudents, and it relies
            // on schoolTree already being loaded.
            addTreeItems(classLayout, schoolTree, 0);
        }
    }
}
