/*
 * Shows one evaluation group's name, member count and a grid of member tiles, and lets the teacher
 * disband the group, open its edit screen or change its members. The group arrives as the
 * serialized "info" extra and is held in groupInfo, which every later step reads and changes;
 * refreshViews rebuilds the whole screen from it. Member changes go through ChooseStudentActivity:
 * the returned selection is compared with groupInfo's user list, the local list is updated and
 * redrawn at once, and then separate add and delete requests are sent. Other screens are told
 * about changes through "EVENT_REFRESH_EVAGROUP" posted on the event bus.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.custom.ConfirmCancelDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.EvaGroupInfo;
import com.torsalix.school.entity.EvaGroupUser;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Controller(layoutId = R.layout.activity_evagroup_detail, idFormat = "aed_?")
public class EvaGroupDetailActivity extends BaseActivity {
    @Override
    protected void addListener() {

    }

    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject
    TextView groupNameView;
    @AutoInject
    TextView cntView;
    @AutoInject
    GridLayout gridLayout;
    @AutoInject
    TextView delView;
    @AutoInject
    ZWEventBus bus;
    @AutoInject
    MyApplication app;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    RelativeLayout groupLayout;

    /**
     * The group currently on screen. Bus updates replace it and onActivityResult edits its user
     * list in place, so refreshViews must run after any change.
     */
    EvaGroupInfo groupInfo;

    /**
     * Request code that onActivityResult matches to recognise the student picker's result.
     */
    public final static int chooseRequestCode = 1;

    @Override
    protected void initialize() {
        setStatus(-1, true);
        // Registering lets onGroupInfoChange receive posted EvaGroupInfo objects; onDestroy undoes
        // it.
        bus.register(this);
        titleFragment.setTitle("小组资料");

        groupInfo = (EvaGroupInfo) getIntent().getSerializableExtra("info");

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.app_red));
        // The radius is 5 dp converted to pixels, e.g. 15 px at density 3.
        drawable.setCornerRadius(5 * getResources().getDisplayMetrics().density);
        delView.setBackground(drawable);

        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmCancelDialog confirmDialog = new ConfirmCancelDialog(EvaGroupDetailActivity.this);
                confirmDialog.setContent("是否解散小组");
                confirmDialog.setListener(new ConfirmCancelDialog.OkListener() {

                    @Override
                    public void onOk() {
                        // Runs only after the user confirms the dialog. On success the group list
                        // is told to refresh and this screen closes. The server's message is shown
                        // as a toast whether or not the request succeeded.
                        requestMain.deleteEvaGroup(EvaGroupDetailActivity.this, groupInfo.getGuid(), new DialogLoadingHandler<BaseObjResult<String>>(){

                            @Override
                            public void postResult(ZWResult<BaseObjResult<String>> zwResult) {
                                if(zwResult.bodyObj.isSuccess( )) {
                                    bus.post("EVENT_REFRESH_EVAGROUP");
                                    finish();
                                }

                                CommonUtil.showToast(EvaGroupDetailActivity.this,zwResult.bodyObj.getMsg());
                            }
                        });

                    }

                });
                confirmDialog.show();
            }
        });

        groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the current group to the edit screen under the same "info" key this screen
                // reads it from.
                Intent intent = new Intent(EvaGroupDetailActivity.this,EvaGroupAddActivity.class);
                intent.putExtra("info",groupInfo);
                startActivity(intent);
            }
        });
        refreshViews();
    }

    /**
     * Clears the grid and rebuilds it so repeated calls do not duplicate tiles. The edit tile
     * always comes first, then one tile per member in list order.
     */
    void refreshViews() {
        groupNameView.setText(groupInfo.getGroupname());
        // The count comes from the user list size, e.g. three members gives "3 人".
        cntView.setText(String.format("%s 人", groupInfo.getUserList().size()));

        gridLayout.removeAllViews();

        addMemberView("编辑", "", R.mipmap.icon_add_child, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Converts the members into EvaStudentInfo objects so the picker receives the
                // current members under "list".
                ArrayList<EvaStudentInfo> stus = new ArrayList<>();
                for (EvaGroupUser gp : groupInfo.getUserList()) {
                    EvaStudentInfo info = new EvaStudentInfo();
                    info.setName(gp.name);
                    info.setGuid(gp.guid);
                    info.setFaceimg(gp.faceimg);
                    stus.add(info);
                }

                Intent intent = new Intent(EvaGroupDetailActivity.this, ChooseStudentActivity.class);
                // The classid is passed on from this screen's own intent.
                intent.putExtra("classid", getIntent().getStringExtra("classid"));
                intent.putExtra("list",stus);
                startActivityForResult(intent, chooseRequestCode);
            }
        });


        for(EvaGroupUser gp : groupInfo.getUserList()) {
            addMemberView(gp.name, gp.faceimg, 0, null);
        }
    }

    /**
     * Inflates one tile. A non-zero resId shows that local image, and zero loads faceurl through
     * ImageLoader. The member tiles are given a null listener, so they have no click action.
     */
    void addMemberView(String name, String faceurl, int resId, View.OnClickListener listener) {
        View memberView = LayoutInflater.from(this).inflate(R.layout.evauser_detail_item, null);

        TextView nameView = (TextView) memberView.findViewById(R.id.edi_nameView);
        ImageView faceView = (ImageView) memberView.findViewById(R.id.edi_iconView);

        if (resId == 0) {
            ImageLoader.getInstance().displayImage(faceurl, faceView);
        } else {
            faceView.setImageResource(resId);
        }
        nameView.setText(name);

        // Each tile is a fifth of the screen width, e.g. 216 px on a 1080 px screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(app.screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT);

        memberView.setLayoutParams(new GridLayout.LayoutParams(layoutParams));
        gridLayout.addView(memberView);

        memberView.setOnClickListener(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores cancelled picks and other request codes.
        if (requestCode == chooseRequestCode && resultCode == RESULT_OK) {

            ArrayList<EvaStudentInfo> list = (ArrayList<EvaStudentInfo>) data.getSerializableExtra("list");
            String classid = data.getStringExtra("classid");

            StringBuffer addStrBuffer = new StringBuffer();
            StringBuffer delStrBuffer = new StringBuffer();
            List<EvaGroupUser> childs = new ArrayList<>();

            // Builds the new member set and appends anyone not already in the group, collecting
            // their guids separated by commas. The contains check relies on EvaGroupUser's equals.
            for(EvaStudentInfo info : list) {
                EvaGroupUser groupUser = new EvaGroupUser();
                groupUser.faceimg = info.getFaceimg();
                groupUser.groupid = groupInfo.getGuid();
                groupUser.groupname = groupInfo.getGroupname();
                groupUser.name = info.getName();
                groupUser.guid = info.getGuid();

                childs.add(groupUser);

                if (!groupInfo.getUserList().contains(groupUser)) {
                    groupInfo.getUserList().add(groupUser);

                    if(addStrBuffer.length()>0) addStrBuffer.append(",");
                    addStrBuffer.append(groupUser.guid);

                }
            }

            // Removes members missing from the new selection and collects their guids. Example:
            // members A,B and selection B,C give the list B,C, the add string "C" and the delete
            // string "A". Members added above are in childs, so this loop keeps them.
            Iterator<EvaGroupUser> iterator = groupInfo.getUserList().iterator();


            while(iterator.hasNext()) {
                EvaGroupUser info = iterator.next();
                if(!childs.contains(info)) {

                    if(delStrBuffer.length()>0) delStrBuffer.append(",");
                    delStrBuffer.append(info.guid);

                    iterator.remove();
                }
             }

            // The screen is redrawn from the local list before either request finishes.
            refreshViews();

            // Each request is sent only if it has ids. Each one posts the refresh event when its
            // result arrives, without checking whether it succeeded.
            if(addStrBuffer.length()>0) {
                requestMain.addEvaGroupUser(this, groupInfo.getGuid(), addStrBuffer.toString(), new DialogLoadingHandler<BaseObjResult<String>>() {
                    @Override
                    public void postResult(ZWResult<BaseObjResult<String>> zwResult) {
                        bus.post("EVENT_REFRESH_EVAGROUP");
                    }
                });
            }


            if(delStrBuffer.length()>0) {
                requestMain.deleteEvaGroupUser(this, groupInfo.getGuid(), delStrBuffer.toString(), new DialogLoadingHandler<BaseObjResult<String>>() {
                    @Override
                    public void postResult(ZWResult<BaseObjResult<String>> zwResult) {
                        bus.post("EVENT_REFRESH_EVAGROUP");
                    }
                });
            }

        }

    }

    /**
     * Any EvaGroupInfo posted on the bus replaces the shown group and redraws the screen.
     */
    @Subscribe
    public void onGroupInfoChange(EvaGroupInfo info ) {
        groupInfo = info;
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
    }
}
