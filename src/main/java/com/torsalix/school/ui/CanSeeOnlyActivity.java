/*
 * An Android screen where the user picks which leaf classes of a school tree a notice is visible
 * to, chooses between a screen mode and a family mode, sets a time range, and may pick specific
 * students in one class. initialize reads the launching intent's extras, sets defaults and loads
 * the tree asynchronously. buildTree then renders that tree as nested checkbox rows, pre-checking
 * ids from classId and selectedIds. On OK, collectSelected joins the checked leaves into id and
 * name strings and returns them in the launching intent. studentsByClass, classId and selectedIds
 * are shared state that lets the tree be torn down and rebuilt after the student picker returns,
 * without losing the checks.
 */
package com.torsalix.school.ui;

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
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

@Controller(idFormat = "ac_?", layoutId = R.layout.activity_cansee_only)
public class CanSeeOnlyActivity extends BaseActivity {

    @AutoInject
    LinearLayout classLayout;
    @AutoInject(clickSelector = "OnClick")
    TextView expireView;
    @AutoInject(clickSelector = "OnClick")
    TextView chooseView;
    @AutoInject(clickSelector = "OnClick")
    TextView okView;
    @AutoInject
    CheckBox familyChx;
    @AutoInject
    CheckBox screenChx;
    @AutoInject
    LinearLayout expireLayout;
    @AutoInject(clickSelector = "OnClick")
    TextView noticeTipView;

    @AutoInject
    SchoolApi requestMain;

    final int initialMode = 1;
    String startTime = "";
    String endTime = "";

    List<SchoolTreeInfo> schoolTree;
    TimeRangeDialog dateDialog;
    /**
     * Filled only in onActivityResult with the checked leaf ids, each followed by a comma, so
     * buildTree can restore those checks after a rebuild.
     */
    StringBuffer selectedIds = new StringBuffer();

    @Override
    protected void initialize() {
        setStatus(Color.parseColor("#ffed5d"), true);

        chooseView.getPaint().setUnderlineText(true);

        getIntent().getBooleanExtra("enable", true);
        // The two mode checkboxes start as opposites, and the expiry row is shown only in screen
        // mode, matching what the listeners in addListener keep up later.
        boolean screenX = getIntent().getBooleanExtra("screen", true);
        classId = getIntent().getStringExtra("classid");

        screenChx.setChecked(screenX);
        familyChx.setChecked(!screenX);
        expireLayout.setVisibility(screenX ? View.VISIBLE : View.GONE);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();
        Date d1 = calendar.getTime();
        // The default range runs from now to 23:59 today. This is always under one day, so
        // showExpireDays shows 0 for it.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 0);
        Date d2 = calendar.getTime();
        startTime = sdf.format(d1);
        endTime = sdf.format(d2);

        showExpireDays(d1, d2, startTime);

        // A caller may pass students already chosen for one class; seeding the map lets that
        // class's @ label show the count once the tree is built.
        String atClassId = getIntent().getStringExtra("atClassId");
        ArrayList<EvaStudentInfo> atStudents = (ArrayList<EvaStudentInfo>) getIntent().getSerializableExtra("list");
        if (StringUtils.isNotEmpty(atClassId) && !CollectionUtils.isEmpty(atStudents)) {
            if (studentsByClass == null) {
                studentsByClass = new HashMap<>();
            }
            studentsByClass.put(atClassId, atStudents);
        }

        // The tree arrives asynchronously. If OK is pressed before it loads, classLayout has no
        // rows, ids stays empty, and the toast is shown instead of a result.
        requestMain.loadSchoolTree(this, new DialogLoadingHandler<List<SchoolTreeInfo>>() {
            @Override
            public void postResult(ZWResult<List<SchoolTreeInfo>> result) {
                schoolTree = result.bodyObj;
                buildTree(classLayout, schoolTree, 0);
            }
        });

        noticeTipView.setVisibility(getIntent().getBooleanExtra("showAt", false) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void addListener() {

        // Each mode listener sets the other checkbox to the opposite value. CompoundButton only
        // notifies on a real change, so the pair settles after one round instead of looping.
        screenChx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                familyChx.setChecked(!isChecked);
                if (isChecked) {
                    expireLayout.setVisibility(View.VISIBLE);
                    noticeTipView.setText("@指定学生可见，则学生需要刷卡或刷脸后阅读通知，老师可收到阅读回执");
                } else {
                    expireLayout.setVisibility(View.GONE);
                    noticeTipView.setText("@可全部或指定学生家长，老师可收到阅读回执。");
                }
            }
        });

        familyChx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                screenChx.setChecked(!isChecked);
            }
        });

    }

    /**
     * Only updates the strings sent back on OK; the dialog itself is created once, lazily, with
     * the times current at first open.
     */
    TimeRangeDialog.OnTimeRangeListener rangeListener = new TimeRangeDialog.OnTimeRangeListener() {
        @Override
        public void onRangeSelected(String start, String end, Date dd1, Date dd2) {
            startTime = start;
            endTime = end;
            showExpireDays(dd1, dd2, start);
        }
    };

    private void showExpireDays(Date dd1, Date dd2, String startTime) {
        // Whole days by integer division of the millisecond gap, truncated. For example, 10:00 to
        // 23:59 on the same day is 13h59m, which gives 0; a span of 36 hours gives 1.
        int days = (int) ((dd2.getTime() - dd1.getTime()) / 1000 / 3600 / 24);
        expireView.setText(days + " 天");
    }

    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view == chooseView) {
                if (dateDialog == null) {
                    // The dialog is built once and reused, so later opens keep its own last state
                    // rather than re-reading startTime and endTime.
                    dateDialog = new TimeRangeDialog(CanSeeOnlyActivity.this, startTime, endTime);
                    dateDialog.setListener(rangeListener);
                }
                dateDialog.show();
            } else if (view == okView) {
                StringBuffer ids = new StringBuffer();
                StringBuffer names = new StringBuffer();
                collectSelected(classLayout, ids, names);
                if (ids.length() > 0) {

                    Intent it = getIntent();
                    // Both buffers end with a comma from collectSelected, so the last character is
                    // dropped; for example, "12,15," becomes "12,15". The names buffer grows in
                    // step with ids, so it is non-empty here too.
                    it.putExtra("display", ids.substring(0, ids.length() - 1));
                    it.putExtra("displayname", names.substring(0, names.length() - 1));
                    it.putExtra("screen", screenChx.isChecked());
                    it.putExtra("family", familyChx.isChecked());
                    it.putExtra("startTime", startTime);
                    it.putExtra("endTime", endTime);

                    // The picker refuses a second class, so one key is expected. Each pass
                    // overwrites the same two extras, so with several keys the last one iterated
                    // would be sent.
                    if (!CollectionUtils.isEmpty(studentsByClass)) {
                        Set<String> ids2 = studentsByClass.keySet();
                        for (String id : ids2) {
                            it.putExtra("list", studentsByClass.get(id));
                            it.putExtra("atClassId", id);
                        }
                    } else {
                        // The result reuses the launching intent, so student extras it came with
                        // are stripped when no students remain chosen.
                        it.removeExtra("list");
                        it.removeExtra("atClassId");
                    }
                    setResult(RESULT_OK, it);
                    finish();
                } else {
                    CommonUtil.showToast(CanSeeOnlyActivity.this, "指定班级必须选择");
                }
            }
        }
    };

    /**
     * Comma-separated ids of classes checked when the screen opens, taken from the "classid"
     * extra; onActivityResult clears it so only selectedIds drives rebuilds.
     */
    String classId;

    void buildTree(final LinearLayout parent, List<SchoolTreeInfo> children, int depth) {

        // depth is the level of the nodes in children, and d2 is the level of their own children;
        // roots are level 0.
        final int d2 = depth + 1;
        for (int i = 0; i < children.size(); i++) {
            final SchoolTreeInfo ti = children.get(i);
            LayoutInflater inflate = LayoutInflater.from(this);

            final TreeLineLayout ll_root = (TreeLineLayout) inflate.inflate(R.layout.tree_cansee_item, null);
            final CheckBox chx = (CheckBox) ll_root.findViewById(R.id.ti_chooseChx);
            chx.setButtonDrawable(R.drawable.chx_class_check2);
            TextView tv = (TextView) ll_root.findViewById(R.id.ti_nameView);
            final TextView atView = (TextView) ll_root.findViewById(R.id.ti_atView);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            final ImageButton ibt = (ImageButton) ll_root.findViewById(R.id.ti_expandBtn);
            atView.setVisibility(View.INVISIBLE);

            tv.setText(ti.getText());
            parent.addView(ll_root);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chx.performClick();
                }
            });

            ll_root.treeInfo = ti;
            // This runs before any checkbox listener is attached, so pre-checking a node does not
            // cascade to its children or toggle its @ view. selectedIds holds ids each followed by
            // a comma, and both sources are matched as whole comma-separated ids.
            if (CommonUtil.containsId(classId, ti.getId()) || CommonUtil.containsId(selectedIds.toString(), ti.getId())) {
                chx.setChecked(true);
            }

            if (!CollectionUtils.isEmpty(ti.getChildren())) {
                final LinearLayout ll_sub = new LinearLayout(CanSeeOnlyActivity.this);
                // A click listener makes the child container clickable, so taps in its empty space
                // stop here and do nothing.
                ll_sub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                float density = getResources().getDisplayMetrics().density;
                // Each nesting level is indented by 10dp; at density 2.0 that is 20 px.
                params.setMargins((int) (10 * density), 0, 0, 0);
                ll_sub.setOrientation(LinearLayout.VERTICAL);
                ll_sub.setLayoutParams(params);

                ll_root.addView(ll_sub);

                buildTree(ll_sub, ti.getChildren(), d2);

                // Second-level groups start collapsed except the first sibling under each parent.
                // This runs after the recursive build, so the hidden subtree is already filled.
                if (d2 == 2 && i != 0) {
                    ll_sub.setVisibility(View.GONE);
                    ibt.setImageResource(R.mipmap.ico_blue_arrow_up);
                }

                ibt.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // isShown reflects the visibility just set, so the arrow icon follows the
                        // new state.
                        ll_sub.setVisibility(ll_sub.isShown() ? View.GONE : View.VISIBLE);
                        ibt.setImageResource(ll_sub.isShown() ? R.mipmap.ico_blue_arrow_down : R.mipmap.ico_blue_arrow_up);
                    }
                });

                chx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Cascades to every checkbox in the subtree, which fires the leaf
                        // listeners below for the @ view and student removal.
                        setAllChecked(ll_sub, isChecked);
                    }
                });

            } else {
                ibt.setVisibility(View.INVISIBLE);

                // A leaf with chosen students shows their count instead of the prompt; for
                // example, 3 students gives "已选3人".
                if (CollectionUtils.isEmpty(studentsByClass) || CollectionUtils.isEmpty(studentsByClass.get(ti.getId()))) {
                    atView.setText("@指定学生");
                } else {
                    int size = studentsByClass.get(ti.getId()).size();
                    atView.setText("已选" + size + "人");
                }

                // Pre-checked leaves get their @ view here because the checkbox listener is
                // attached later and does not fire for the pre-check.
                if ((CommonUtil.containsId(classId, ti.getId()) || CommonUtil.containsId(selectedIds.toString(), ti.getId())) && getIntent().getBooleanExtra("showAt", false)) {
                    atView.setVisibility(View.VISIBLE);
                }

                atView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Students may be chosen for only one class. A different class is refused
                        // while the map holds another entry, which keeps studentsByClass at one
                        // entry in practice.
                        if (!CollectionUtils.isEmpty(studentsByClass) && !studentsByClass.keySet().contains(ti.getId())) {
                            CommonUtil.showToast(CanSeeOnlyActivity.this, "只能选择一个班级的学生");
                            return;
                        }
                        Intent it = new Intent(CanSeeOnlyActivity.this, ChooseStudentActivity.class);
                        it.putExtra("classid", ti.getId());
                        if (!CollectionUtils.isEmpty(studentsByClass)) {
                            Set<String> keys = studentsByClass.keySet();
                            for (String key : keys) {
                                it.putExtra("list", studentsByClass.get(key));
                            }
                        }
                        // Request code 1 is the one onActivityResult handles.
                        startActivityForResult(it, 1);
                    }
                });

                chx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Here a missing "showAt" extra counts as true, while the other two reads
                        // of it default to false.
                        if (getIntent().getBooleanExtra("showAt", true)) {
                            atView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                        }
                        // Unchecking a leaf drops that class's chosen students and resets its
                        // label, so OK will not send students for an unchecked class.
                        if (!isChecked && studentsByClass != null && studentsByClass.remove(ti.getId()) != null) {
                            atView.setText("@指定学生");
                        }
                    }
                });
            }
        }
    }

    /**
     * Recurses through every nested ViewGroup and sets each CheckBox found, including those of
     * inner parent rows, whose own listeners cascade again.
     */
    void setAllChecked(ViewGroup parent, boolean checked) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof CheckBox) {
                ((CheckBox) v).setChecked(checked);
            } else if (v instanceof ViewGroup) {
                setAllChecked((ViewGroup) v, checked);
            }
        }
    }

    void collectSelected(ViewGroup parent, StringBuffer ids, StringBuffer names) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            // Rows with children are recursed into, through their inner container, and only leaf
            // rows add to the result, so a parent's own checkbox is never collected.
            if (v instanceof TreeLineLayout) {
                TreeLineLayout ll_root = (TreeLineLayout) v;
                if (!CollectionUtils.isEmpty(ll_root.treeInfo.getChildren())) {
                    collectSelected((ViewGroup) v, ids, names);
                } else {
                    CheckBox chx = (CheckBox) v.findViewById(R.id.ti_chooseChx);
                    if (chx.isChecked()) {
                        ids.append(ll_root.treeInfo.getId() + ",");
                        names.append(ll_root.treeInfo.getName() + ",");
                    }
                }
            } else if (v instanceof ViewGroup) {
                collectSelected((ViewGroup) v, ids, names);
            }
        }
    }

    /**
     * Tapping a mode label toggles its checkbox, which in turn triggers the mutual-exclusion
     * listeners.
     */
    public void clickScreenView(View view) {
        screenChx.performClick();
    }

    public void clickFamilyView(View view) {
        familyChx.performClick();
    }

    /**
     * Maps a class id to the students chosen in it.
     */
    Map<String, ArrayList<EvaStudentInfo>> studentsByClass;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (studentsByClass == null) {
                studentsByClass = new HashMap<>();
            }
            // Stored under the class id the picker returns, replacing any earlier list for that
            // class.
            ArrayList<EvaStudentInfo> list = (ArrayList<EvaStudentInfo>) data.getSerializableExtra("list");
            String classId = data.getStringExtra("classid");
            studentsByClass.put(classId, list);
            // The current checks must be read before removeAllViews discards the rows. Clearing
            // classId ensures that only these captured ids are re-checked, so initial selections
            // the user has since unchecked are not restored.
            selectedIds.setLength(0);
            collectSelected(classLayout, selectedIds, new StringBuffer());
            this.classId = null;
            classLayout.removeAllViews();
            // Rebuilding refreshes every leaf's @ label from studentsByClass, which is how the new
            // count appears.
            buildTree(classLayout, schoolTree, 0);
        }
    }
}
