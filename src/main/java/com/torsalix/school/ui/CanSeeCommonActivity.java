/*
 * Presents the same checkable school tree as the visibility picker but returns only the chosen
 * classes. The tree loaded through SchoolApi is built into classLayout, and checking a branch
 * cascades to everything beneath it. Confirming collects the checked leaves, writes their
 * comma-joined ids and names onto the launching intent as display and displayname, and finishes
 * with RESULT_OK.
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
import com.torsalix.school.entity.SchoolTreeInfo;
import com.torsalix.school.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

/*可见范围选择*/
@Controller(idFormat = "ac_?", layoutId = R.layout.activity_cansee_common)
public class CanSeeCommonActivity extends BaseActivity {
    @AutoInject
    LinearLayout classLayout;
    @AutoInject(clickSelector = "OnClick")
    TextView okView;
    @AutoInject
    SchoolApi requestMain;

    /**
     * classId is the incoming classid extra used to pre-check matching nodes. Nothing in this
     * class appends to checkedIds, so only classId drives the default checks.
     */
    String classId;
    StringBuffer checkedIds = new StringBuffer();
    List<SchoolTreeInfo> schoolTree;

    @Override
    protected void initialize() {
        setStatus(Color.parseColor("#ffed5d"), true);
        classId = getIntent().getStringExtra("classid");
        ArrayList infos = (ArrayList) getIntent().getSerializableExtra("list");
        //请求网络填充数据
        requestMain.loadSchoolTree(this, new DialogLoadingHandler<List<SchoolTreeInfo>>() {
            @Override
            public void postResult(ZWResult<List<SchoolTreeInfo>> result) {
                schoolTree = result.bodyObj;
                // The tree is built only once the load returns. Until then classLayout is empty,
                // and confirming shows the must-choose toast.
                addTreeItems(classLayout, schoolTree, 0);
            }
        });
    }

    @Override
    protected void addListener() {
    }

    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == okView) {
                StringBuffer ids = new StringBuffer();
                StringBuffer names = new StringBuffer();
                // Only checked leaves are added, each followed by a comma, so the last character
                // is trimmed; ids 3 and 7 become the extra 3,7.
                collectCheckedItems(classLayout, ids, names);
                if (ids.length() > 0) {
                    // Reusing the launching intent sends its original extras back together with
                    // the two new ones.
                    Intent intent = getIntent();
                    intent.putExtra("display", ids.substring(0, ids.length() - 1));
                    intent.putExtra("displayname", names.substring(0, names.length() - 1));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    CommonUtil.showToast(CanSeeCommonActivity.this, "指定班级必须选择");
                }
            }
        }
    };

    /**
     * Inflates one TreeLineLayout row per node, storing the node in treeInfo for
     * collectCheckedItems. It recurses into a nested vertical layout for nodes that have children,
     * and level 0 marks the root call.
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
                    // Tapping the name toggles the checkbox and so fires its listener.
                    checkBox.performClick();
                }
            };
            nameView.setOnClickListener(click);
            item.treeInfo = info;
            //设置默认选中
            if (CommonUtil.containsId(classId, info.getId())
                    || CommonUtil.containsId(checkedIds.toString(), info.getId())) {
                        // Defaults are applied before the change listener exists, so they do not
                        // cascade to children.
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
                // Each nested layout adds a further 10 dp indent for its children.
                llp.setMargins((int) (getResources().getDisplayMetrics().density * 10), 0, 0, 0);
                childLayout.setOrientation(LinearLayout.VERTICAL);
                childLayout.setLayoutParams(llp);
                item.addView(childLayout);

                addTreeItems(childLayout, info.getChildren(), childLevel);
                //折叠/展开;第二层除第一个外默认折叠
                if (childLevel == 2 && index != 0) {
                    // Root rows get childLevel 1 and their children childLevel 2. This collapses
                    // the subtree of every second-level row except the first among its siblings.
                    childLayout.setVisibility(View.GONE);
                    expandButton.setImageResource(R.mipmap.ico_blue_arrow_up);
                }
                expandButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The visibility flip reads isShown before the change, while the icon
                        // reads it after: down when expanded, up when collapsed.
                        childLayout.setVisibility(childLayout.isShown() ? View.GONE : View.VISIBLE);
                        expandButton.setImageResource(childLayout.isShown() ? R.mipmap.ico_blue_arrow_down : R.mipmap.ico_blue_arrow_up);
                    }
                });
                //树结点选择
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Child checkboxes changed here fire their own listeners, so deeper
                        // branches cascade in turn.
                        setCheckedRecursive(childLayout, isChecked);
                    }
                });
            } else {//没有子树
                // Leaves have no expand arrow, and in this picker their at-view stays invisible
                // with no action attached.
                expandButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    //递归设置所有子选择框的状态
    void setCheckedRecursive(ViewGroup viewGroup, boolean checked) {
        // Reaches checkboxes inside collapsed layouts too, because it walks the view tree rather
        // than only what is on screen.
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
     * Branch rows are only searched, never added. Plain ViewGroups such as the child layouts are
     * descended into, so leaves at any depth are found.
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
}
