/*
 * Lets the user pick classes from a school's grade and class tree and hands the picks back to the
 * caller. initialize turns the ids in the incoming "display" extra into selectedIds and requests
 * the tree for the "schoolid" extra. buildTree then inflates one checkbox row per node and nests
 * each node's children in an indented container. Tapping the action view runs collectChecked over
 * the rows and returns the checked leaf items under "display"; the back view just closes.
 */
package com.torsalix.school.ui;

import android.content.Intent;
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
import com.torsalix.school.entity.SchoolTreeInfo;
import com.torsalix.school.util.DebugUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.school_tree, idFormat = "st_?")
public class ChooseGradeClassActivity extends BaseActivity {

    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    LinearLayout contentLayout;
    /**
     * Ids of the items passed in, each followed by a comma, e.g. "3,12,"; buildTree matches rows
     * against it so those rows start checked.
     */
    StringBuffer selectedIds;

    @AutoInject(idFormat = "tl_?", clickSelector = "OnClick")
    TextView actionView;
    @AutoInject(idFormat = "tl_?", clickSelector = "OnClick")
    ImageButton backView;
    @AutoInject(idFormat = "tl_?", clickSelector = "OnClick")
    TextView titleView;

    View.OnClickListener OnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v == actionView) {

                ArrayList<SchoolTreeInfo> choosed = new ArrayList<SchoolTreeInfo>();
                collectChecked(contentLayout, choosed);
                // The result is set only when at least one leaf is checked; otherwise the activity
                // finishes without setResult, so the caller gets Android's default
                // RESULT_CANCELED.
                if (choosed.size() > 0) {

                    // Reuses the launching intent, so the returned "display" extra replaces the
                    // list that came in and the original "schoolid" travels back with it.
                    Intent i = getIntent();
                    i.putExtra("display", choosed);

                    setResult(RESULT_OK, i);
                }

                finish();

            } else if (v == backView) {
                finish();
            }

        }
    };

    @Override
    protected void initialize() {

        setStatus(-1, true);

        titleView.setText("班级选择");
        actionView.setVisibility(View.VISIBLE);

        @SuppressWarnings("unchecked")
        List<SchoolTreeInfo> choosed = (List<SchoolTreeInfo>) getIntent().getSerializableExtra(
                "display");
        // Filled before the tree request is sent because buildTree reads it while creating rows; a
        // missing extra leaves it empty and nothing is prechecked.
        selectedIds = new StringBuffer();
        if (choosed != null) {
            for (SchoolTreeInfo ch : choosed)
                selectedIds.append(ch.getId()).append(",");
        }

        requestMain.getSchoolTree(this, getIntent().getStringExtra("schoolid"),
                new DialogLoadingHandler<List<SchoolTreeInfo>>() {

                    @Override
                    public void postResult(ZWResult<List<SchoolTreeInfo>> result) {

                        // Top-level nodes get the school id as parent id and an empty parent name;
                        // level starts at 0 because buildTree increments it on entry.
                        buildTree(contentLayout, result.bodyObj, 0, getIntent().getStringExtra(
                                "schoolid"), "");

                    }

                });

    }

    @Override
    protected void addListener() {

    }

    /**
     * Recursively adds one TreeLineLayout row per item and stamps each item with its parent's id
     * and name. After the increment, top items are level 1 and their children level 2. Items with
     * children get an indented container for their subtree, an expand arrow and a checkbox that
     * cascades to the subtree; leaves hide the arrow.
     */
    void buildTree(final LinearLayout parent, List<SchoolTreeInfo> items, int level,
            final String pid, final String parentName) {

        level++;

        for (int i = 0; i < items.size(); i++) {

            final SchoolTreeInfo info = items.get(i);
            info.setPid(pid);

            info.setParentName(parentName);

            TreeLineLayout item = (TreeLineLayout) LayoutInflater.from(this).inflate(
                    R.layout.tree_item, null);
            final CheckBox chx = (CheckBox) item.findViewById(R.id.ti_chooseChx);
            TextView nameView = (TextView) item.findViewById(R.id.ti_nameView);
            final ImageButton expandBtn = (ImageButton) item.findViewById(R.id.ti_expandBtn);

            nameView.setText(info.getName());
            // On a leaf, tapping the name flips its checkbox; for an item with children this
            // listener is replaced by the expand/collapse toggle further down.
            nameView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    DebugUtil.e("id", info.getId() + "");

                    chx.setChecked(!chx.isChecked());

                }
            });
            parent.addView(item);

            // collectChecked reads this reference to tell leaves from branches. Below, ids are
            // wrapped in commas before matching: with selectedIds "12," the text ",12," contains
            // ",12," but not ",2,", so item 2 stays unchecked.
            item.treeInfo = info;

            // 按逗号分隔的完整id匹配，避免部分id误选
            if (("," + this.selectedIds.toString()).contains("," + info.getId() + ","))
                chx.setChecked(true);

            if (!CollectionUtils.isEmpty(info.getChildren())) {

                LinearLayout child = new LinearLayout(this);
                // An empty listener makes the container clickable, so taps on its blank area are
                // consumed here instead of reaching the enclosing row.
                child.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Indents each nested level by 10 dp converted to pixels, e.g. 20 px at density
                // 2.0.
                int padding = (int) (10 * getResources().getDisplayMetrics().density);
                params.setMargins(padding, 0, 0, 0);

                child.setOrientation(LinearLayout.VERTICAL);
                child.setLayoutParams(params);
                item.addView(child);

                // The cascading checkbox listener is attached only after the precheck above and
                // after this subtree is built, so restoring a saved selection checks just the
                // listed ids rather than whole branches.
                buildTree(child, info.getChildren(), level, info.getId(), info.getName());

                final LinearLayout clone = child;

                View.OnClickListener toggle = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Flips the container based on isShown, then picks the arrow from the new
                        // state: down while the children are visible, up while they are hidden.
                        clone.setVisibility(clone.isShown() ? View.GONE : View.VISIBLE);
                        expandBtn
                                .setImageResource(clone.isShown() ? R.mipmap.ico_blue_arrow_down
                                        : R.mipmap.ico_blue_arrow_up);
                    }
                };

                // 第二级除第一项外默认收起
                if (level == 2 && i != 0) {
                    child.setVisibility(View.GONE);
                    expandBtn.setImageResource(R.mipmap.ico_blue_arrow_up);
                }

                expandBtn.setOnClickListener(toggle);
                nameView.setOnClickListener(toggle);

                chx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking or unchecking a branch sets every checkbox in its subtree;
                        // nested branch checkboxes fire their own listeners in turn.
                        setAllChecked(clone, isChecked);

                    }
                });

            } else {
                expandBtn.setVisibility(View.GONE);

            }

        }
    }

    void setAllChecked(ViewGroup group, boolean checked) {

        for (int k = 0; k < group.getChildCount(); k++) {

            View view = group.getChildAt(k);
            if (view instanceof CheckBox) {
                ((CheckBox) view).setChecked(checked);
            } else if (view instanceof ViewGroup) {
                setAllChecked(((ViewGroup) view), checked);
            }

        }

    }

    /**
     * Adds the treeInfo of every checked leaf row under group to result, in layout order. Branch
     * rows are descended into but their own checkboxes are ignored, so a checked branch is
     * returned as its leaves; collapsed subtrees are still walked.
     */
    void collectChecked(ViewGroup group, List<SchoolTreeInfo> result) {

        for (int k = 0; k < group.getChildCount(); k++) {

            View view = group.getChildAt(k);
            if (view instanceof TreeLineLayout) {

                TreeLineLayout treeLine = ((TreeLineLayout) view);
                if (!CollectionUtils.isEmpty(treeLine.treeInfo.getChildren())) {
                    collectChecked((ViewGroup) view, result);
                } else {

                    CheckBox chx = (CheckBox) view.findViewById(R.id.ti_chooseChx);
                    if (chx.isChecked()) {
                        result.add(treeLine.treeInfo);
                    }
                }
            } else if (view instanceof ViewGroup) {

                collectChecked((ViewGroup) view, result);
            }
        }

    };

    /**
     * Sets the row's checkbox when group is a TreeLineLayout and logs the group either way; other
     * ViewGroups are left unchanged.
     */
    void setItemChecked(ViewGroup group, boolean checked) {

        if (group instanceof TreeLineLayout) {
            CheckBox chx = (CheckBox) group.findViewById(R.id.ti_chooseChx);
            chx.setChecked(checked);

        }

        DebugUtil.e("ss", group.toString());

    }
}
