/*
 * Lets the user pick classes from a school hierarchy sent by the server, drawn as nested rows with
 * checkboxes and expand arrows. The "single" intent extra sets the mode. In multi-select mode
 * buildTree makes checking a parent check its whole subtree, and the action button returns every
 * checked leaf id. In single-select mode buildTreeWithSelection allows one checked leaf, and the
 * action button asks for confirmation before returning that leaf's id path. Nodes whose ids are in
 * the incoming "display" extra start checked, and the result goes back in that same extra with
 * RESULT_OK.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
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
import com.torsalix.school.custom.ConfirmDialog;
import com.torsalix.school.custom.TreeLineLayout;
import com.torsalix.school.entity.SchoolTreeInfo;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.util.CommonUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.school_tree, idFormat = "st_?")
public class SchoolTreeActivity extends BaseActivity {
    String initialDisplay;
    // 单选模式下选中叶子节点的路径id与名称
    String selectedIds="";
    /**
     * An empty value means no leaf is chosen, and the action button then just closes the screen.
     */
    String selectedNames="";
    @AutoInject
    LinearLayout contentLayout;

    @AutoInject
    SchoolApi requestMain;

    @AutoInject(idFormat = "tl_?", clickSelector = "OnClick")
    TextView titleView;

    @AutoInject(idFormat = "tl_?", clickSelector = "OnClick")
    TextView actionView;

    @AutoInject(idFormat = "tl_?", clickSelector = "OnClick")
    ImageButton backView;

    /**
     * One shared handler for the title-bar views; it tells them apart by identity.
     */
    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == actionView) {
                if (getIntent().getBooleanExtra("single", false)) {
                    // With nothing chosen, the screen closes without setResult, so the caller gets
                    // RESULT_CANCELED.
                    if (StringUtils.isEmpty(selectedNames)) {
                        SchoolTreeActivity.this.finish();
                    } else {
                        // The prompt ends with selectedNames, which is the parent's name followed
                        // by the leaf's name with no separator, for example "Grade 1Class 2".
                        ConfirmDialog confirmDialog = new ConfirmDialog(SchoolTreeActivity.this, "将设备绑定到" + selectedNames, new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The launching intent is sent back as the result, so its other
                                // extras return too; only "display" is overwritten.
                                Intent intent = getIntent();
                                // selectedIds is the comma-joined id path from the root to the
                                // chosen leaf, for example "1,5,12".
                                intent.putExtra("display",selectedIds);
                                setResult(Activity.RESULT_OK, intent);
                                SchoolTreeActivity.this.finish();
                            }
                        });
                        confirmDialog.show();
                    }
                } else {
                    // In multi-select mode the checked state is read back from the views, not from
                    // fields.
                    StringBuffer buffer = new StringBuffer();
                    collectSelected(contentLayout, buffer);
                    if(buffer.length()>0){
                        Intent intent = getIntent();
                        // The trailing comma is dropped, so "12,15," becomes "12,15". If no leaf
                        // is checked, no result is set and the caller gets RESULT_CANCELED.
                        intent.putExtra("display",buffer.substring(0,buffer.length()-1));
                        setResult(Activity.RESULT_OK,intent);
                    }
                    SchoolTreeActivity.this.finish();
                }
            } else if (v == backView) {
                SchoolTreeActivity.this.finish();
            }
        }
    };



    @Override
    protected void initialize() {
        setStatus(-1, true);
        titleView.setText("班级选择");
        actionView.setVisibility(View.VISIBLE);
        // Nodes whose id is listed in this comma-separated string start checked.
        initialDisplay = getIntent().getStringExtra("display");
        // The tree is built only when the response arrives, so the content area stays empty until
        // then.
        requestMain.loadSchoolTree(this, new DialogLoadingHandler<List<SchoolTreeInfo>>() {
            @Override
            public void postResult(ZWResult<List<SchoolTreeInfo>> result) {
                boolean singleChoose = getIntent().getBooleanExtra("single", false);
                if (singleChoose) {
                    // The root call starts at level 0 with an empty id path and an empty parent
                    // name.
                    buildTreeWithSelection(contentLayout, result.bodyObj, 0, "", "");
                } else {
                    buildTree(contentLayout, result.bodyObj, 0);
                }
            }
        });
    }

    @Override
    protected void addListener() {

    }

    /**
     * Builds one row per node and recurses into its children. Because treeLevel is incremented
     * first, top-level rows are level 1 and their children level 2.
     */
    void buildTree(LinearLayout contentLayout, List<SchoolTreeInfo> trees, int treeLevel) {
        treeLevel++;
        for (int i = 0; i < trees.size(); i++) {
            final SchoolTreeInfo info = trees.get(i);
            // A node's child container is added inside its own row further down, so setAllChecked
            // and collectSelected reach the descendants through that row.
            final TreeLineLayout lineLayout = (TreeLineLayout) LayoutInflater.from(SchoolTreeActivity.this).inflate(R.layout.tree_item, null);
            final CheckBox chooseBox = (CheckBox) lineLayout.findViewById(R.id.ti_chooseChx);
            final TextView nameTextView = ((TextView) lineLayout.findViewById(R.id.ti_nameView));
            final ImageButton expandBtn = ((ImageButton) lineLayout.findViewById(R.id.ti_expandBtn));
            nameTextView.setText(info.getText());
            // For leaves, tapping the name toggles the checkbox. For nodes with children, this
            // listener is replaced further down by the expand listener.
            nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("id", info.getId() + "");
                    chooseBox.setChecked(!chooseBox.isChecked());
                    return;
                }
            });
            contentLayout.addView(lineLayout);

            // The node is stored on the row so collectSelected can tell leaves from parents.
            lineLayout.treeInfo = info;
            // Preselection runs before this row's cascade listener is attached, so a preselected
            // parent does not check its whole subtree.
            if (initialDisplay != null) {
                if (CommonUtil.containsId(initialDisplay, info.getId())) {
                    chooseBox.setChecked(true);
                }
            }
            if (!CollectionUtils.isEmpty(info.getChildren())) {
                final LinearLayout layout = new LinearLayout(SchoolTreeActivity.this);
                // A click listener makes the container clickable, so taps on its empty space stop
                // there instead of reaching the enclosing row.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The indent is 10 dp per level; at a density of 2.0 that is 20 px.
                layoutParams.setMargins((int) (getResources().getDisplayMetrics().density * 10), 0, 0, 0);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(layoutParams);
                lineLayout.addView(layout);
                buildTree(layout, info.getChildren(), treeLevel);

                View.OnClickListener expandListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The arrow points down while the children are shown and up while they are
                        // collapsed.
                        layout.setVisibility(layout.isShown() ? View.GONE : View.VISIBLE);
                        expandBtn.setImageResource(layout.isShown() ? R.mipmap.ico_blue_arrow_down : R.mipmap.ico_blue_arrow_up);
                    }
                };

                // Among the level-2 nodes, only the first sibling starts expanded; the other
                // siblings start collapsed.
                if (treeLevel == 2 && (i != 0)) {
                    layout.setVisibility(View.GONE);
                    expandBtn.setImageResource(R.mipmap.ico_blue_arrow_up);
                }
                expandBtn.setOnClickListener(expandListener);
                nameTextView.setOnClickListener(expandListener);

                // Checking or clearing a parent sets every checkbox beneath it to the same state.
                chooseBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setAllChecked(layout, isChecked);
                    }
                });
            } else {
                // Leaves get no expand arrow.
                expandBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the same rows as buildTree for single-select mode. ids carries the ancestor ids, each
     * followed by a comma, and names carries only the direct parent's name.
     */
    void buildTreeWithSelection(final LinearLayout contentLayout, List<SchoolTreeInfo> trees, int treeLevel, final String ids, final String names) {
        treeLevel++;
        Log.i("guid",ids);
        for (int i = 0; i < trees.size(); i++) {
            final SchoolTreeInfo info = trees.get(i);
            final TreeLineLayout lineLayout = (TreeLineLayout) LayoutInflater.from(SchoolTreeActivity.this).inflate(R.layout.tree_item, null);
            final CheckBox chooseBox = (CheckBox) lineLayout.findViewById(R.id.ti_chooseChx);
            final TextView nameTextView = ((TextView) lineLayout.findViewById(R.id.ti_nameView));
            final ImageButton expandBtn = ((ImageButton) lineLayout.findViewById(R.id.ti_expandBtn));
            nameTextView.setText(info.getText());
            nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("id", info.getId() + "");
                    chooseBox.setChecked(!chooseBox.isChecked());
                    return;
                }
            });
            contentLayout.addView(lineLayout);

            lineLayout.treeInfo = info;
            if (initialDisplay != null) {
                if (CommonUtil.containsId(initialDisplay, info.getId())) {
                    chooseBox.setChecked(true);
                }
            }
            if (!CollectionUtils.isEmpty(info.getChildren())) {
                final LinearLayout layout = new LinearLayout(SchoolTreeActivity.this);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        return;
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins((int) (getResources().getDisplayMetrics().density * 10), 0, 0, 0);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(layoutParams);
                lineLayout.addView(layout);
                // Example: a root with id 1 passes "1," to its children, and a child with id 5
                // passes "1,5," to its own children; names is replaced by each parent's name, not
                // accumulated.
                buildTreeWithSelection(layout, info.getChildren(), treeLevel,ids+info.getId()+",",info.getName());

                View.OnClickListener expandListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout.setVisibility(layout.isShown() ? View.GONE : View.VISIBLE);
                        expandBtn.setImageResource(layout.isShown() ? R.mipmap.ico_blue_arrow_down : R.mipmap.ico_blue_arrow_up);
                    }
                };

                if (treeLevel == 2 && (i != 0)) {
                    layout.setVisibility(View.GONE);
                    expandBtn.setImageResource(R.mipmap.ico_blue_arrow_up);
                }
                expandBtn.setOnClickListener(expandListener);
                nameTextView.setOnClickListener(expandListener);

                // 非叶子节点不可选中
                chooseBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        buttonView.setChecked(false);
                    }
                });


            } else {
                chooseBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Clearing the whole tree unchecks any leaf chosen earlier, whose listener
                        // then empties selectedIds and selectedNames. This runs before the fields
                        // are set below, so the new choice is kept.
                        setAllChecked(SchoolTreeActivity.this.contentLayout, false);
                        // setAllChecked also cleared this box, so its own state is put back here.
                        buttonView.setChecked(isChecked);
                        if (isChecked) {//单项选择
                            // Example: ids "1,5," and leaf id 12 give "1,5,12".
                            selectedIds=ids+info.getId();
                            selectedNames=names+info.getName();
                        }else{
                            selectedIds="";
                            selectedNames="";
                        }
                    }
                });
                expandBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Walks the view tree depth-first and sets every CheckBox it finds. Each change fires that
     * box's listener, so parent cascades and leaf clearing run as well.
     */
    void setAllChecked(ViewGroup layout, boolean isChecked) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (view instanceof CheckBox) {
                ((CheckBox) view).setChecked(isChecked);
            } else if (view instanceof ViewGroup) {
                setAllChecked(((ViewGroup) view), isChecked);
            }
        }
    }

    /**
     * Sets the row's own checkbox only when given a TreeLineLayout; any other group is only
     * logged.
     */
    void setItemChecked(ViewGroup layout, boolean isChecked) {
        if (layout instanceof TreeLineLayout) {
            ((CheckBox) layout.findViewById(R.id.ti_chooseChx)).setChecked(isChecked);
        }
        Log.e("ss", layout.toString());
    }


    /**
     * Appends the id of every checked leaf followed by a comma, for example "12,15,". Parent
     * checkboxes are never read; a parent counts only through its checked leaves.
     */
    void collectSelected(ViewGroup layout, StringBuffer buffer) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (view instanceof TreeLineLayout) {
                TreeLineLayout treeLineLayout = (TreeLineLayout) view;
                if (CollectionUtils.isEmpty(treeLineLayout.treeInfo.getChildren())) {
                    //叶子，按照check值打包进来
                    CheckBox checkBox = ((CheckBox) view.findViewById(R.id.ti_chooseChx));
                    if (checkBox.isChecked()) {
                        buffer.append(((TreeLineLayout) view).treeInfo.getId() + ",");
                    }
                } else {
                    // A parent row is searched as a whole, which reaches the nested child
                    // container that buildTree added inside it.
                    collectSelected((ViewGroup) view, buffer);
                }
            } else if (view instanceof ViewGroup) {
                collectSelected(((ViewGroup) view), buffer);
            }
        }
    }

}
