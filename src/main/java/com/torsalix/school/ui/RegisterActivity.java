/*
 * Runs a two-step teacher sign-up. In the first step the user types a 5-character school invite
 * code into codeView, and nextView looks up the school. On success the code view is hidden, the
 * name and class form is shown, and nextView moves to the bottom. The user then picks classes in
 * ChooseGradeClassActivity; onActivityResult stores them in selectedClasses and
 * refreshSelectedClasses draws one row per class. Tapping a row marks that class as the
 * head-teacher class, and only one can be marked at a time. A second tap on nextView checks the
 * form, sends the register request with the school id, class ids and head-class id, posts the
 * returned UserInfo on the event bus and closes the screen.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.SchoolTreeInfo;
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.util.CommonUtil;
import com.jyn.vcview.VerificationCodeView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.activity_register, idFormat = "ar_?")
public class RegisterActivity extends BaseActivity {
    @AutoInject
    SchoolApi requestMain;

    /**
     * clickSelector names the OnClick field below; that listener only acts on nextView and
     * canSeeView, so a tap on any other view here does nothing.
     */
    @AutoInject(clickSelector = "OnClick")
    TextView nextView, countView, tip2View, tip3View, canSeeView;

    @AutoInject
    LinearLayout editLayout, classLayout;
    @AutoInject
    EditText nameEdit;
    @AutoInject
    RelativeLayout mainLayout;
    @AutoInject
    VerificationCodeView codeView;

    @AutoInject
    ZWEventBus bus;
    @AutoInject
    MyApplication app;
    /**
     * Holds the time of the last tap on nextView that was accepted. It starts at 0, so the first
     * tap always passes the 600 ms check because the current time minus 0 is far larger.
     */
    long lastClickTime = 0;
    /**
     * Stays null until the class chooser first returns. Each result replaces the whole list, and
     * the list is also sent back to the chooser as "display" so it can show the current choice.
     */
    ArrayList<SchoolTreeInfo> selectedClasses;

    private static final int REQUEST_CHOOSE_CLASS = 1;

    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // nextView serves both steps, and codeView's visibility decides which one runs: it is
            // visible only until the invite code is accepted.
            if (v == nextView) {
                // ignore repeated taps within 600 ms
                if ((System.currentTimeMillis() - lastClickTime) < 600) return;
                lastClickTime = System.currentTimeMillis();
                if (codeView.isShown()) {
                    // inviteCode is set only by the code view's onComplete callback, so it is null
                    // until the user has filled every box.
                    if (inviteCode == null || inviteCode.length() != 5) {
                        showTopMessage(RegisterActivity.this, "请输入学校邀请码");
                    } else {
                        requestMain.getSchoolByInviteCode(RegisterActivity.this, inviteCode, new DialogLoadingHandler<BaseObjResult<SchoolTreeInfo>>() {
                            @Override
                            public void postResult(ZWResult<BaseObjResult<SchoolTreeInfo>> result) {
                                if (result.bodyObj.isSuccess()) {
                                    // Keeps the looked-up school, whose id is later used both for
                                    // the register call and for the class chooser.
                                    school = result.bodyObj.getData();
                                    codeView.setVisibility(View.GONE);
                                    tip3View.setVisibility(View.GONE);
                                    editLayout.setVisibility(View.VISIBLE);
                                    // Puts nextView at the bottom centre with a 40 dp margin; at
                                    // density 3.0 that is 120 px.
                                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    lp.bottomMargin = (int) (40 * app.density);
                                    nextView.setLayoutParams(lp);
                                } else {
                                    showTopMessage(RegisterActivity.this, "请输入正确的学校邀请码");
                                }
                            }
                        });
                    }
                } else {
                    // Second step: the school is known, so the name and the class choice are
                    // checked before registering.
                    String name = nameEdit.getText().toString().trim();
                    if (name.length() == 0) {
                        showTopMessage(RegisterActivity.this, "请填写姓名");
                        return;
                    }
                    if (CollectionUtils.isEmpty(selectedClasses)) {
                        showTopMessage(RegisterActivity.this, "请选择一个任课班级");
                        return;
                    }
                    // school id followed by grade id and class id of every chosen class, comma separated
                    StringBuffer stuBuffer = new StringBuffer();
                    // With school 7 and classes (grade 2, class 21) and (grade 3, class 35), this
                    // builds "7,2,21,3,35,". The trailing comma is kept.
                    stuBuffer.append(school.getId()).append(",");
                    for (SchoolTreeInfo info : selectedClasses) {
                        stuBuffer.append(info.getPid()).append(",");
                        stuBuffer.append(info.getId()).append(",");
                    }
                    StringBuffer headBuffer = new StringBuffer();
                    // "0" is sent when no class is marked as the head-teacher class.
                    if (headClass == null) {
                        headBuffer.append("0");
                    } else {
                        headBuffer.append(headClass.getId());
                    }
                    // The button stays disabled while the request is in flight so it cannot be
                    // submitted twice. Both postResult and postError turn it back on.
                    nextView.setEnabled(false);
                    // The unionid comes from the intent that started this screen and is passed
                    // through unchanged.
                    requestMain.register(RegisterActivity.this, getIntent().getStringExtra("unionid"), school.getId(), stuBuffer.toString(), headBuffer.toString(), name, 0, new DialogLoadingHandler<BaseObjResult<UserInfo>>("正在注册") {
                        @Override
                        public void postResult(ZWResult<BaseObjResult<UserInfo>> result) {
                            nextView.setEnabled(true);
                            if (result.bodyObj.isSuccess()) {
                                // The registered UserInfo is handed to bus subscribers before this
                                // screen finishes.
                                bus.post(result.bodyObj.getData());
                                CommonUtil.showToast(RegisterActivity.this, "注册成功");
                                finish();
                            } else {
                                // trimToEmpty turns a null server message into an empty string
                                // before it is shown.
                                showTopMessage(RegisterActivity.this, StringUtils.trimToEmpty(result.bodyObj.getMsg()));
                            }
                        }

                        @Override
                        public void postError(ZWResult<BaseObjResult<UserInfo>> result, Exception e) {
                            nextView.setEnabled(true);
                            showTopMessage(RegisterActivity.this, "网络出现了点小问题");
                        }
                    });
                }
            } else if (v == canSeeView) {
                // The chooser receives the school id and the current selection and replies through
                // onActivityResult with REQUEST_CHOOSE_CLASS.
                Intent it = new Intent(RegisterActivity.this, ChooseGradeClassActivity.class);
                it.putExtra("schoolid", school.getId());
                it.putExtra("display", selectedClasses);
                startActivityForResult(it, REQUEST_CHOOSE_CLASS);
            }
        }
    };


    /**
     * The school returned by the invite-code lookup. It is null until step one succeeds.
     */
    SchoolTreeInfo school;
    /**
     * The class marked as the head-teacher class, or null when none is marked. It is cleared
     * whenever the class list is replaced.
     */
    SchoolTreeInfo headClass;

    @Override
    protected void addListener() {

    }

    String inviteCode;

    @Override
    protected void initialize() {
        setStatus();
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        // The stroke is app.density pixels wide, which is 1 dp.
        gd.setStroke((int) app.density, Color.parseColor("#f0f0f0"));
        int padding = (int) (10 * app.density);
        tip2View.setPadding(padding, 0, padding, 0);
        tip2View.setBackground(gd);
        nameEdit.setBackground(CommonUtil.createGradientDrawable(Color.parseColor("#f0f0f0"), 8 * app.density));
        // The completed code is stored for nextView to send, and the keyboard is closed once every
        // box is filled.
        codeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onComplete(View view, String code) {
                inviteCode = code;
                CommonUtil.hideKeyboard(RegisterActivity.this);
            }

            @Override
            public void onTextChange(View view, String text) {

            }
        });
        // Tapping empty space on the page closes the keyboard.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.hideKeyboard(RegisterActivity.this);
            }
        });
    }

    /**
     * Rebuilds classLayout from selectedClasses. Each row splits evenly between a bold "grade +
     * class" name on the left and, on the right, a 70 dp badge that shows whether that class is
     * the head-teacher class. The badge carries the class as its tag and the id item_classheader,
     * which is how toggleClassSelection finds it again.
     */
    private void refreshSelectedClasses() {
        classLayout.removeAllViews();
        int padding = (int) (10 * app.density);
        int strokeWidth = (int) (10 * app.density);
        countView.setText(String.format("共选%d个班级", selectedClasses == null ? 0 : selectedClasses.size()));
        for (final SchoolTreeInfo info : selectedClasses) {
            LinearLayout itemLayout = new LinearLayout(this);
            itemLayout.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout detailLayout = new RelativeLayout(this);
            detailLayout.setPadding(0, padding, 0, padding);
            TextView nameView = new TextView(this);
            TextView checkView = new TextView(this);
            // toggleClassSelection locates each row's badge by this id.
            checkView.setId(R.id.item_classheader);
            checkView.setPadding(padding, 0, padding, 0);
            nameView.getPaint().setFakeBoldText(true);
            nameView.setTextSize(16);
            checkView.setTextSize(12);
            nameView.setTextColor(Color.BLACK);
            checkView.setTextColor(Color.BLACK);
            checkView.setGravity(Gravity.CENTER);
            // With padding 20 px at density 2.0, p is 4 px.
            int p = padding / 5;
            checkView.setPadding(0, p, 0, p);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (70 * app.density), ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            // One weight-1 params object is shared by nameView and detailLayout, so each takes
            // half of the row width.
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemLp.weight = 1;

            nameView.setLayoutParams(itemLp);
            detailLayout.setLayoutParams(itemLp);
            itemLayout.addView(nameView);
            detailLayout.addView(checkView, lp);
            itemLayout.addView(detailLayout);
            itemLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            nameView.setText(String.format("%s%s", info.getParentName(), info.getName()));
            checkView.setText("非班主任");
            checkView.setTextColor(Color.parseColor("#999999"));

            GradientDrawable unselectedDraw = new GradientDrawable();
            unselectedDraw.setCornerRadius(strokeWidth);
            unselectedDraw.setColor(Color.parseColor("#f5f5f5"));
            unselectedDraw.setStroke(2, Color.parseColor("#999999"));

            GradientDrawable selectedDraw = new GradientDrawable();
            selectedDraw.setCornerRadius(strokeWidth);
            selectedDraw.setColor(Color.parseColor("#f0f7ea"));
            selectedDraw.setStroke(2, Color.parseColor("#8ad673"));

            StateListDrawable tipDrawable = new StateListDrawable();
            // StateListDrawable uses the first state that matches. The selected state must
            // therefore come before the empty set, which matches every state.
            tipDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDraw);
            tipDrawable.addState(new int[]{}, unselectedDraw);
            checkView.setBackground(tipDrawable);
            checkView.setTag(info);
            classLayout.addView(itemLayout);
            // toggleClassSelection flips this row's badge and clears every other row first, so the
            // badge's selected state read afterwards decides whether headClass is set or cleared.
            detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleClassSelection(((SchoolTreeInfo) checkView.getTag()).getId());
                    if (checkView.isSelected()) {
                        headClass = (SchoolTreeInfo) checkView.getTag();
                        checkView.setText("班主任");
                        checkView.setTextColor(Color.parseColor("#8ad673"));
                    } else {
                        headClass = null;
                        checkView.setText("非班主任");
                        checkView.setTextColor(Color.parseColor("#999999"));
                    }
                }
            });
        }
    }

    /**
     * Walks every row in classLayout. The row whose class id equals unikey is flipped, and all
     * others are unselected and relabelled, so at most one row is ever selected. The caller
     * updates the label of the flipped row.
     */
    private void toggleClassSelection(String unikey) {
        for (int i = 0; i < classLayout.getChildCount(); i++) {
            View itemLayout = classLayout.getChildAt(i);
            TextView checkView = (TextView) itemLayout.findViewById(R.id.item_classheader);
            if (((SchoolTreeInfo) checkView.getTag()).getId().equals(unikey)) {
                checkView.setSelected(!checkView.isSelected());
            } else {
                checkView.setSelected(false);
                checkView.setText("非班主任");
                checkView.setTextColor(Color.parseColor("#999999"));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSE_CLASS && resultCode == Activity.RESULT_OK) {
            // The new list replaces the old one. headClass is cleared because the rows it belonged
            // to are about to be rebuilt unselected.
            selectedClasses = (ArrayList<SchoolTreeInfo>) data.getSerializableExtra("display");
            headClass = null;
            refreshSelectedClasses();
        }
    }
}
