/*
 * Shows the student passed in the "info" extra and lets the user edit, delete or re-photograph
 * that student and unbind parents. initialize fills the fields from that EvaStudentInfo and loads
 * the parent bindings through SchoolApi.loadParentBinds into a swipe list. addListener wires the
 * camera, delete, unbind and save actions, and each delete goes through a DeleteDialog
 * confirmation first. All handlers share the one student object, which save changes in place.
 * Every change that succeeds sets RESULT_OK for the calling screen.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.adapter.ParentBindAdapter;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.custom.DeleteDialog;
import com.torsalix.school.custom.swipelistview.SwipeMenuCreator;
import com.torsalix.school.custom.swipelistview.SwipeMenu;
import com.torsalix.school.custom.swipelistview.SwipeMenuItem;
import com.torsalix.school.custom.swipelistview.SwipeMenuListView;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.ParentBindInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

@Controller(idFormat = "asd_?", layoutId = R.layout.activity_student_detail)
public class StudentDetailActivity extends BaseActivity {

    @AutoInject
    LinearLayout mainLayout, parentLayout;
    @AutoInject
    TextView cameraView, addView, saveView, delView;
    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject
    SwipeMenuListView listView;
    @AutoInject
    ImageView headView;
    @AutoInject
    ZWEventBus bus;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    EditText editView, stuNoView, remarkView;
    @AutoInject
    UserSession appRunData;
    /**
     * Read from the "info" extra in initialize and used without a null check, so the starting
     * intent must carry a serializable EvaStudentInfo.
     */
    EvaStudentInfo student;
    /**
     * Stays null when the student has no bindings; it is only read from the swipe menu, which then
     * has no rows to swipe.
     */
    ParentBindAdapter parentAdapter;

    @Override
    protected void initialize() {
        setStatus(Color.WHITE, true);
        bus.register(this);
        student = (EvaStudentInfo) this.getIntent().getSerializableExtra("info");
        cameraView.setText("拍照重录");
        titleFragment.setTitle(student.getName());// 学生姓名
        ImageLoader.getInstance().displayImage(student.getFaceimg(), headView, MyApplication.createDisplayOptions(R.mipmap.icon_student_reg_head));
        editView.setText(student.getName());// 姓名
        // trimToEmpty turns a null student code into an empty field; the name and remark are set
        // as they are.
        stuNoView.setText(StringUtils.trimToEmpty(student.getStucode()));// 学号
        remarkView.setText(student.getRemark());

        requestMain.loadParentBinds(this, student.getGuid(), new DialogLoadingHandler<BaseObjResult<List<ParentBindInfo>>>() {

            @Override
            public void postResult(ZWResult<BaseObjResult<List<ParentBindInfo>>> result) {
                // 绑定的家长信息
                if (!CollectionUtils.isEmpty(result.bodyObj.getData())) {
                    parentLayout.setVisibility(View.VISIBLE);
                    parentAdapter = new ParentBindAdapter(StudentDetailActivity.this, result.bodyObj.getData());
                    listView.setAdapter(parentAdapter);
                    // Fixes the list's height to all its rows right after the adapter is set; see
                    // setListViewHeight.
                    setListViewHeight(listView);
                } else {
                    parentLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void addListener() {
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(StudentDetailActivity.this, CaptureActivity.class);
                cameraIntent.putExtra("guid", student.getGuid());
                // Request code 1 is the one onActivityResult checks; CaptureActivity receives the
                // student's guid under "guid".
                startActivityForResult(cameraIntent, 1);
            }
        });

        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtil.hideKeyboard(StudentDetailActivity.this);
                return false;
            }
        });

        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteDialog dialog = new DeleteDialog(StudentDetailActivity.this);
                dialog.setListener(new DeleteDialog.DeleteListener() {
                    @Override
                    public void onDelete() {
                        // The delete request is sent only from the dialog's confirm callback. On
                        // success the screen closes with RESULT_OK; a failed reply leaves it open
                        // with no message.
                        requestMain.deleteStudent(StudentDetailActivity.this, student.getGuid(),
                                student.getSchoolid(), student.getClassid(),
                                new DialogLoadingHandler<BaseObjResult<String>>() {

                                    @Override
                                    public void postResult(ZWResult<BaseObjResult<String>> result) {
                                        if (result.bodyObj.isSuccess()) {
                                            CommonUtil.showToast(StudentDetailActivity.this, "删除成功");
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }
                                });
                    }
                });
                dialog.show();
            }
        });

        // Every row gets the same single delete item, so the index passed to onMenuItemClick is
        // always 0 and is not read.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(StudentDetailActivity.this);
                deleteItem.setType(2);
                deleteItem.setTitle("删除");
                deleteItem.setWidth(150);
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.app_red)));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(15);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        // set MenuItemClickListener
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                DeleteDialog dialog = new DeleteDialog(StudentDetailActivity.this);
                dialog.setListener(new DeleteDialog.DeleteListener() {
                    @Override
                    public void onDelete() {
                        // The item is fetched by position when the dialog is confirmed and held as
                        // final, so the success callback removes that exact object from the data
                        // source by identity.
                        final ParentBindInfo item = (ParentBindInfo) parentAdapter.getItem(position);
                        requestMain.unbindParent(StudentDetailActivity.this, item.getUnionid(), item.getTguid(),
                                new DialogLoadingHandler<BaseObjResult<String>>() {

                                    @Override
                                    public void postResult(ZWResult<BaseObjResult<String>> result) {
                                        if (result.bodyObj.isSuccess()) {
                                            parentAdapter.getDataSource().remove(item);
                                            parentAdapter.notifyDataSetChanged();
                                            // Removing the last binding hides the parent section,
                                            // the same way initialize treats an empty list.
                                            if (parentAdapter.getDataSource().size() == 0) {
                                                parentLayout.setVisibility(View.GONE);
                                            }
                                            CommonUtil.showToast(StudentDetailActivity.this, "解绑成功");
                                        }
                                    }
                                });
                    }
                });
                dialog.show();
                return false;
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required; the student code and remark may be empty.
                if (editView.getText().toString().trim().length() == 0) {
                    CommonUtil.showToast(StudentDetailActivity.this, "学生姓名不能为空");
                    return;
                }
                // The shared student object is updated before the request. A failed save therefore
                // keeps the new values in memory, but the screen stays open and no result is set.
                student.setName(editView.getText().toString().trim());
                student.setStucode(stuNoView.getText().toString().trim());
                student.setRemark(remarkView.getText().toString().trim());

                // The same request StudentAddActivity uses, here with the existing guid, and with
                // school, head-teacher and grade taken from the session user rather than from the
                // student.
                requestMain.saveStudent(StudentDetailActivity.this, student.getGuid(), student.getName(),
                        student.getStucode(), student.getRemark(), appRunData.getUser().getSchoolid(),
                        String.valueOf(appRunData.getUser().getHeadteacher()), appRunData.getUser().getGradeid(),
                        new DialogLoadingHandler<BaseObjResult<String>>() {

                            @Override
                            public void postResult(ZWResult<BaseObjResult<String>> result) {
                                if (result.bodyObj.isSuccess()) {
                                    setResult(RESULT_OK);
                                    CommonUtil.showToast(StudentDetailActivity.this, "保存成功");
                                    titleFragment.setTitle(student.getName());
                                    finish();
                                }
                            }
                        });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from request 1 is handled: the returned "path" file is decoded into the
        // header image and RESULT_OK is passed on to this screen's caller.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            headView.setImageBitmap(BitmapFactory.decodeFile(data.getStringExtra("path")));
            setResult(RESULT_OK);
        }
    }

    /**
     * Adds up each row's height, measured with an unspecified spec (0, 0), plus the dividers
     * between rows, and sets the list to that height. For example, three 120 px rows with a 2 px
     * divider give 3*120 + 2*(3-1) = 364 px.
     */
    public void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Count minus one dividers, because dividers sit only between rows; the only caller shown
        // passes a list with at least one row.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.invalidate();
    }
}
