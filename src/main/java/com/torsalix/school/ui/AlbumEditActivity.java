/*
 * Lets the user name a new album and pick one class from the school tree before saving it.
 * initialize loads the tree, and buildTree renders it recursively as nested rows of checkboxes,
 * expand arrows and names. Leaf checkbox listeners record the chosen id and name in two shared
 * fields. updateOkButton runs after every title edit and every leaf change, and shows the save
 * button only when the title has text and a class is chosen. Saving sends the encoded title with
 * the chosen id and closes the screen once the server reports success.
 */
package com.torsalix.school.ui;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.custom.TreeLineLayout;
import com.torsalix.school.entity.Album;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.SchoolTreeInfo;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.DebugUtil;

import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * 相册编辑
 */
@Controller(idFormat = "al_?", layoutId = R.layout.activity_albumedit)
public class AlbumEditActivity extends BaseActivity {

    @AutoInject
    ScrollView mainLayout;

    @AutoInject
    SchoolApi requestMain;

    @AutoInject
    EditText editView;

    @AutoInject
    TextView okBtn;

    @AutoInject
    LinearLayout contentLayout;

    /**
     * Id of the single chosen leaf; an empty string means nothing is selected and keeps the save
     * button hidden.
     */
    String selectedClassId = "";
    String selectedClassName = "";

    @Override
    protected void initialize() {
        setStatus(Color.parseColor("#ffed5d"), true);

        // Hidden at start because there is no title and no class yet.
        okBtn.setVisibility(View.GONE);

        requestMain.loadSchoolTree(this, new DialogLoadingHandler<List<SchoolTreeInfo>>() {
            @Override
            public void postResult(final ZWResult<List<SchoolTreeInfo>> result) {
                // Root nodes are never shown themselves: only their children are rendered,
                // starting at level 1 with an empty id path. An empty result leaves the tree
                // blank.
                if (!CollectionUtils.isEmpty(result.bodyObj)) {
                    for (SchoolTreeInfo schoolTreeInfo : result.bodyObj) {
                        if (!CollectionUtils.isEmpty(schoolTreeInfo.getChildren())) {
                            buildTree(contentLayout, schoolTreeInfo.getChildren(), 1, "", "");
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void addListener() {
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtil.hideKeyboard(AlbumEditActivity.this);
                // Returning false lets the scroll view still handle the touch after the keyboard
                // is hidden.
                return false;
            }
        });
        editView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AlbumEditActivity.this.updateOkButton();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Album album = new Album();
                // The title is trimmed and encoded before sending, and the chosen leaf id goes
                // with it.
                album.setTitle(CommonUtil.encode(editView.getText().toString().trim()));
                album.setOldclassid(selectedClassId);
                requestMain.saveAlbum(AlbumEditActivity.this, album, new DialogLoadingHandler<BaseObjResult<String>>() {
                    @Override
                    public void postResult(ZWResult<BaseObjResult<String>> result) {
                        // On failure the server's message is shown and the screen stays open, so
                        // the user can try again.
                        if (result.bodyObj.isSuccess()) {
                            CommonUtil.showToast(AlbumEditActivity.this, "添加成功");
                            finish();
                        } else {
                            CommonUtil.showToast(AlbumEditActivity.this, result.bodyObj.getMsg());
                        }
                    }
                });
            }
        });
    }

    void updateOkButton() {
        if (editView.getText().length() > 0 && !TextUtils.isEmpty(selectedClassId)) {
            okBtn.setVisibility(View.VISIBLE);
        } else {
            okBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one row per node to layout and recurses into the children. level is 1 for the first
     * rendered depth. guid collects ancestor ids, each followed by a comma, so ids 5 then 12 give
     * "5,12," for their children; guid is only logged and passed down, and so is name.
     */
    void buildTree(LinearLayout layout, final List<SchoolTreeInfo> list, final int level, final String guid, final String name) {
        Log.i("guid", guid);
        for (int i = 0; i < list.size(); i++) {
            final SchoolTreeInfo treeInfo = list.get(i);
            TreeLineLayout testLayout = (TreeLineLayout) LayoutInflater.from(this).inflate(R.layout.tree_item, null);
            final CheckBox checkBox = (CheckBox) testLayout.findViewById(R.id.ti_chooseChx);
            checkBox.setButtonDrawable(R.drawable.chx_class_check2);


            TextView nameView = (TextView) testLayout.findViewById(R.id.ti_nameView);
            final ImageButton expandBtn = (ImageButton) testLayout.findViewById(R.id.ti_expandBtn);


            // Only rows at level 2 keep the checkbox image: level 1 gives 1 + 1 = 2 and loses it,
            // level 2 gives 3 and keeps it, and deeper levels lose it again.
            if (level + 1 != 3) {
                checkBox.setButtonDrawable(null);
            }


            nameView.setText(treeInfo.getText());
            // Tapping the name toggles the checkbox; for rows with children, the expand toggle set
            // further down replaces this listener.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DebugUtil.e("id", treeInfo.getId() + "");
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
            layout.addView(testLayout);
            testLayout.treeInfo = treeInfo;
            if (!CollectionUtils.isEmpty(treeInfo.getChildren())) {
                // Children go into a vertical sub-layout nested inside this row and indented by 10
                // dp converted to pixels, for example 30 px at density 3.
                final LinearLayout subLayout = new LinearLayout(this);
                // Registering a listener makes the sub-layout clickable, so taps on its empty
                // space stop there.
                subLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins((int) (10 * getResources().getDisplayMetrics().density), 0, 0, 0);
                subLayout.setOrientation(LinearLayout.VERTICAL);
                subLayout.setLayoutParams(layoutParams);
                testLayout.addView(subLayout);
                // The subtree is built before this row's listeners are attached.
                buildTree(subLayout, treeInfo.getChildren(), level + 1, guid + treeInfo.getId() + ",", treeInfo.getName());

                View.OnClickListener btnClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles from the current shown state, then sets the arrow from the new
                        // state: down when shown, up when hidden.
                        subLayout.setVisibility(!subLayout.isShown() ? View.VISIBLE : View.GONE);
                        expandBtn.setImageResource(subLayout.isShown() ? R.mipmap.ico_blue_arrow_down : R.mipmap.ico_blue_arrow_up);
                    }
                };
                // Among top-level groups, all but the first start collapsed, so only the first
                // group is open when the screen appears.
                if (level + 1 == 2 && i != 0) {
                    subLayout.setVisibility(View.GONE);
                    expandBtn.setImageResource(R.mipmap.ico_blue_arrow_up);
                }

                expandBtn.setOnClickListener(btnClick);
                nameView.setOnClickListener(btnClick);

                // Rows with children cannot stay checked, because this listener unchecks the box
                // at once.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        buttonView.setChecked(false);
                    }
                });
            } else {
                // Leaf rows form a single choice. Clearing all boxes also runs the cleared boxes'
                // own listeners, which can blank the selection fields. For that reason this box is
                // restored and the fields are written only after the clear.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // 恢复所有勾选框为false
                        setCheckedRecursive(contentLayout, false);
                        buttonView.setChecked(isChecked);
                        if (isChecked) {
                            selectedClassId = treeInfo.getId();
                            selectedClassName = treeInfo.getName();
                        } else {
                            selectedClassId = "";
                            selectedClassName = "";
                        }
                        AlbumEditActivity.this.updateOkButton();
                    }
                });
                // Leaves have nothing to expand, so the arrow is hidden.
                expandBtn.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Walks the view tree depth first and sets every CheckBox it finds; each change fires that
     * box's listener.
     */
    void setCheckedRecursive(ViewGroup viewGroup, boolean checked) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof CheckBox) {
                ((CheckBox) view).setChecked(checked);
            } else if (view instanceof ViewGroup) {
                setCheckedRecursive((ViewGroup) view, checked);
            }
        }
    }
}
