/*
 * Records students' temperatures and symptoms and submits them for one class, starting either from
 * a single face-recognition result or from a class id whose roster is loaded for voice input. In
 * voice mode, each recognized phrase is split into a name part and a temperature. The name is
 * matched by pinyin against the roster, first exactly and then loosely. Matched students become
 * rows in `container` below a header row, and `selectedStudents` holds their data; rows and
 * entries are linked by the student guid kept in each row's tag. Tapping a row opens a detail
 * screen whose result is copied back onto the entry. The title button either submits all entries
 * or opens the record history, depending on whether any student rows exist.
 */
package com.torsalix.school.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.speech.SpeechRecognizer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSON;
import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.custom.RippleBackground;
import com.torsalix.school.custom.TipDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.CompareFaceInfo;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.LeaveReasonInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.DebugUtil;
import com.torsalix.school.util.Pinyin4jUtil;
import com.torsalix.school.util.SunFlowHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.activity_speaksarsresult, idFormat = "af_?")
public class SpeakSARSResultActivity extends BaseActivity{
    @AutoInject
    MyApplication app;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    ZWEventBus bus;
    @AutoInject
    LinearLayout container;
    /**
     * Created lazily on the first failed match and reused for every later "no match" tip.
     */
    TipDialog tipDialog;
    @AutoInject
    UserSession appRunData;
    @AutoInject
    RippleBackground contentAnim;
    @AutoInject
    TextView descView;
    @AutoInject
    TextView okView;
    @AutoInject
    LinearLayout tipLayout;
    @AutoInject
    ImageView recordView;
    /**
     * Not injected: `addListener` takes it from the inflated header, so it stays null until then
     * and `refreshTips` depends on that having happened.
     */
    TextView tipView;
    TextView hintView;
    TextView countView;
    @AutoInject
    TitleLightFragment titleFragment;
    ImageView iconView;

    /**
     * Students currently shown as rows, in the order they were added. The `contains` and `remove`
     * calls on this list rely on `EvaStudentInfo.equals`.
     */
    ArrayList<EvaStudentInfo> selectedStudents = new ArrayList<EvaStudentInfo>();

    /**
     * Besides the two input modes, these values serve as activity request codes and are sent as
     * the string mode ("1" or "2") when submitting.
     */
    private static final int FACE_MODE = 1;
    private static final int VOICE_MODE = 2;
    /**
     * Starts as voice mode and is switched to face mode in `initialize` only when the "info" extra
     * is a `CompareFaceInfo`.
     */
    private int mode = VOICE_MODE;
    /**
     * Roster used for name matching and for the "selected / total" count. It is read from the
     * intent, and in voice mode replaced once `loadStudents` returns. While it is null, voice
     * matching is skipped.
     */
    List<EvaStudentInfo> allStudents;

    /**
     * Built on the first press of the record button and reused for every later press, keeping the
     * same text listener.
     */
    SunFlowHelper speechHelper;

    SpeechRecognizer speechRecognizer;

    /**
     * Sets up the title, tip texts and mode from the intent extras, then installs the
     * press-and-hold recording listener whose callback performs all voice matching.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initialize() {
        bus.register(this);
        setStatus(-1, true);
        titleFragment.getTitleView().setVisibility(View.GONE);
        titleFragment.getOkView().setVisibility(View.VISIBLE);
        titleFragment.getOkView().setText("查看记录");
        titleFragment.getOkView().setTextColor(Color.parseColor("#FD8956"));
        titleFragment.getBackView().setVisibility(View.GONE);
        String classname = getIntent().getStringExtra("classname");
        if (StringUtils.isNotEmpty(classname)) {
            titleFragment.getTitleView().setText(classname);
            titleFragment.getTitleView().setVisibility(View.VISIBLE);
        }
        titleFragment.getOkView().getPaint().setFakeBoldText(true);

        // Null when the extra is absent, which the matching code and `refreshTips` both tolerate.
        allStudents = (ArrayList<EvaStudentInfo>) getIntent().getSerializableExtra("allStudents");

        SpannableString tipszp = new SpannableString("说出学生姓名和体温，系统自动录入\n如：“李佳佳”37.5度...");
        // Colours everything from the newline to the end, so only the example line is highlighted.
        tipszp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8a56")), tipszp.toString().indexOf("\n"), tipszp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descView.setText(tipszp);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(10 * app.density);
        gradientDrawable.setColor(Color.parseColor("#fae2d5"));
        gradientDrawable.setStroke(2, Color.parseColor("#ff9052"));
        okView.setBackground(gradientDrawable);

        Serializable infos = getIntent().getSerializableExtra("info");

        // The type of the "info" extra decides the mode. A face result becomes one preselected
        // student; a String is treated as the class id to load the roster for.
        if (infos instanceof CompareFaceInfo) {
            mode = FACE_MODE;
            EvaStudentInfo studentInfo = new EvaStudentInfo();
            CompareFaceInfo faceInfo = (CompareFaceInfo) infos;
            studentInfo.setGuid(faceInfo.getData().getGuid());
            studentInfo.setFaceimg(faceInfo.getData().getImg());
            studentInfo.setName(faceInfo.getData().getName());
            selectedStudents.add(studentInfo);
            // A zero delay also means the row is added without the slide-in animation.
            addStudentItem(studentInfo, 0);
        } else if (infos instanceof String) {
            mode = VOICE_MODE;
            // Recording stays disabled until `loadStudents` has filled `allStudents`, so voice
            // input cannot run against a missing roster.
            recordView.setImageResource(R.mipmap.ncp_rec_voice_disable);
            recordView.setEnabled(false);
            loadStudents((String) infos);
        }

        updateOkButton();
        recordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Releasing the button stops the ripple and ends recording; recognized text then
                // arrives through `onTextSpeak`.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    contentAnim.stopRippleAnimation();
                    if (speechHelper.isRecording()) {
                        speechHelper.stopRecord();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pressing starts the ripple and then recording. The helper is created and
                    // bound to the listener only on the first press.
                    contentAnim.startRippleAnimation();
                    if (speechHelper == null) {
                        speechHelper = new SunFlowHelper();
                        speechHelper.init(SpeakSARSResultActivity.this, new SunFlowHelper.SunFlowOnTextSpeakListener() {
                            @Override
                            public void onTextSpeak(String text) {
                                contentAnim.stopRippleAnimation();
                                DebugUtil.i("匹配源", text);
                                // Two-digit temperature prefixes used to find where the spoken
                                // temperature starts.
                                String[] floatArrays = new String[]{"35", "36", "37", "38", "39", "40"
                                        , "41", "42"};
                                int floatIndex = -1;

                                // Normalizes the recognizer text. For example, "李佳佳37度5。" becomes
                                // "李佳佳37.5" once the "37度" is rewritten as "37." and punctuation
                                // and spaces are dropped.
                                text = text.replaceAll("36度", "36.")
                                        .replaceAll("35度", "35.")
                                        .replaceAll("34度", "34.")
                                        .replaceAll("37度", "37.")
                                        .replaceAll("38度", "38.")
                                        .replaceAll("39度", "39.")
                                        .replaceAll("41度", "41.")
                                        .replaceAll("42度", "42.")
                                        .replaceAll("40度", "40.")
                                        .replaceAll("。", "")
                                        .replaceAll("，", "")
                                        .replaceAll(" ", "");
                                // Takes the position of the first prefix found in array order, not
                                // the earliest position in the text. For "李佳佳37.5", only "37"
                                // matches, at index 3.
                                for (String floatStr : floatArrays) {
                                    floatIndex = text.indexOf(floatStr);
                                    if (floatIndex > -1) {
                                        break;
                                    }
                                }

                                String throwTemperature = "";
                                if (floatIndex > -1) {
                                    // Only the name part has the digit 1 replaced by 一 before
                                    // pinyin conversion; the temperature part keeps its digits.
                                    String nameName = text.substring(0, floatIndex).replaceAll("1", "一");
                                    throwTemperature = text.substring(floatIndex);
                                    text = nameName + throwTemperature;
                                } else {
                                    text = text.replaceAll("1", "一");
                                }

                                //近似拼音，用于模糊匹配
                                String similarSpell = text.replaceAll("。", "").replaceAll("，", "").replaceAll(" ", "");
                                similarSpell = Pinyin4jUtil.converterToSpell(similarSpell);
                                similarSpell = Pinyin4jUtil.convertSimilarPinYin(similarSpell);

                                // When the spelling holds commas, only the text before the first
                                // comma is scanned for the temperature.
                                String keySpell = Pinyin4jUtil.converterToSpell(text);
                                StringBuffer numFloatBuffer = new StringBuffer();
                                String temperatureSpell = keySpell;
                                if (keySpell.contains(",")) {
                                    temperatureSpell = keySpell.split(",")[0];
                                }

                                int temperatureIndex = -1;
                                // Collects every digit and dot in order and remembers the first
                                // one's position. For a spelling such as "lijiajia37.5", the index
                                // is 8 and the buffer is "37.5".
                                for (int k = 0; k < temperatureSpell.length(); k++) {
                                    Character c = temperatureSpell.charAt(k);
                                    if ("0123456789.".contains(c.toString())) {
                                        if (temperatureIndex < 0) {
                                            temperatureIndex = k;
                                        }
                                        numFloatBuffer.append(c);
                                    }
                                }
                                // Cuts the spelling at the first digit, leaving only the name for
                                // the exact comparison, e.g. "lijiajia".
                                if (temperatureIndex > -1) {
                                    keySpell = keySpell.substring(0, temperatureIndex);
                                }

                                // `NumberUtils.toFloat` gives 0 for an empty or unparsable buffer
                                // (such as "37.5.5"). The 34–44 checks below then leave the
                                // temperature unset.
                                float requestTemperature = NumberUtils.toFloat(numFloatBuffer.toString());
                                boolean notMatch = true;
                                // Exact pass: the name spelling must equal one of a student's
                                // comma-separated spellings. Every student whose spelling matches
                                // is taken, so two students with the same spelling are both added.
                                if (allStudents != null) {
                                    for (EvaStudentInfo student : allStudents) {
                                        String converterStr = Pinyin4jUtil.converterToSpell(student.getName());
                                        String[] studentArray;
                                        if (converterStr.contains(",")) {
                                            studentArray = converterStr.split(",");
                                        } else {
                                            studentArray = new String[]{converterStr};
                                        }
                                        // Restarts at 1 for each student, so each newly added
                                        // student is posted 100 ms later, which also makes
                                        // `addStudentItem` animate it.
                                        int order = 1;
                                        for (String item : studentArray) {
                                            DebugUtil.i("开始匹配", keySpell + "比" + item + "=====>" + student.getName());
                                            if (keySpell.equals(item)) {
                                                EvaStudentInfo evaStudentInfo = student.copyBaseData();
                                                // Only temperatures from 34 to 44 inclusive are
                                                // stored. Anything else leaves the copy without a
                                                // temperature.
                                                if(requestTemperature>=34 && requestTemperature<=44){
                                                    evaStudentInfo.setTemperature(String.valueOf(requestTemperature));
                                                }

                                                // A student already listed is not added again.
                                                // `refreshStudentItem` copies the new temperature
                                                // onto the existing entry and redraws its row.
                                                if (!selectedStudents.contains(evaStudentInfo)) {
                                                    selectedStudents.add(evaStudentInfo);
                                                    addStudentItem(evaStudentInfo, order * 100);
                                                    order++;
                                                } else {
                                                    refreshStudentItem(evaStudentInfo);
                                                }

                                                DebugUtil.e("匹配成功", keySpell + "比" + item + "=====>" + evaStudentInfo.getName());
                                                notMatch = false;
                                            }
                                        }
                                    }
                                    // Loose pass, run only when the exact pass found nobody. A
                                    // student matches when the whole spoken spelling, temperature
                                    // digits included, contains the student's similar-sounding
                                    // spelling.
                                    if (notMatch) {
                                        for (EvaStudentInfo student : allStudents) {
                                            String converterStr = Pinyin4jUtil.convertSimilarPinYin(Pinyin4jUtil.converterToSpell(student.getName()));
                                            String[] studentArray;
                                            if (converterStr.contains(",")) {
                                                studentArray = converterStr.split(",");
                                            } else {
                                                studentArray = new String[]{converterStr};
                                            }
                                            int order = 1;
                                            for (String item : studentArray) {
                                                DebugUtil.i("开始匹配", similarSpell + "比" + item + "=====>" + student.getName());
                                                if (similarSpell.contains(item)) {
                                                    EvaStudentInfo evaStudentInfo = student.copyBaseData();
                                                    if(requestTemperature>=34 && requestTemperature<=44){
                                                        evaStudentInfo.setTemperature(String.valueOf(requestTemperature));
                                                    }

                                                    if (!selectedStudents.contains(evaStudentInfo)) {
                                                        selectedStudents.add(evaStudentInfo);
                                                        addStudentItem(evaStudentInfo, order * 100);
                                                        order++;
                                                    } else {
                                                        refreshStudentItem(evaStudentInfo);
                                                    }

                                                    DebugUtil.e("匹配成功", similarSpell + "比" + item + "=====>" + evaStudentInfo.getName());
                                                    notMatch = false;
                                                }
                                            }
                                        }
                                    }
                                }


                                // When exactly one student is listed, a valid temperature is
                                // applied to that student even without a name match, so speaking
                                // only a temperature such as 37.5 updates the single face-mode
                                // student.
                                if (!CollectionUtils.isEmpty(selectedStudents) && selectedStudents.size() == 1 && requestTemperature>=34 && requestTemperature<=44) {
                                    selectedStudents.get(0).setTemperature(String.valueOf(requestTemperature));
                                    refreshStudentItem(selectedStudents.get(0));
                                    notMatch = false;
                                }

                                // The "no match" tip appears only if neither pass matched and the
                                // single-student rule did not apply.
                                if (notMatch) {
                                    if (tipDialog == null) {
                                        tipDialog = new TipDialog(SpeakSARSResultActivity.this);
                                    }
                                    tipDialog.showTip("未匹配到，请重试", Color.RED);
                                }
                            }
                        });
                    }
                    speechHelper.startRecord();
                }
                // Consuming every event keeps the button receiving the release that ends
                // recording.
                return true;
            }
        });
    }

    /**
     * Finds the first listed entry with the same guid, merges the temperature into it and redraws
     * the row whose tag equals that guid. Reason names are read from the argument; the temperature
     * shown and the remark are read from the stored entry.
     */
    private void refreshStudentItem(EvaStudentInfo evaStudentInfo) {
        Iterator<EvaStudentInfo> iterator = selectedStudents.iterator();
        while (iterator.hasNext()) {
            EvaStudentInfo data = iterator.next();
            if (evaStudentInfo.getGuid().equals(data.getGuid())) {
                // An empty temperature never clears a stored one, so re-speaking a name without a
                // temperature keeps the earlier reading.
                if(StringUtils.isNotEmpty(evaStudentInfo.getTemperature())){
                    data.setTemperature(evaStudentInfo.getTemperature());
                }
                // Rows are found through the guid set as their tag in `addStudentItem`. A row
                // whose posted creation has not run yet is not found here.
                for (int i = 0; i < container.getChildCount(); i++) {
                    View childAt = container.getChildAt(i);
                    if (data.getGuid().equals(childAt.getTag())) {
                        TextView temperatureView = childAt.findViewById(R.id.cfi_temperatureView);
                        TextView illnessView = childAt.findViewById(R.id.cfi_illnessView);
                        if (!StringUtils.isEmpty(data.getTemperature())) {
                            temperatureView.setText(data.getTemperature() + " ℃");
                            temperatureView.setTextSize(16);
                        } else {
                            temperatureView.setTextSize(12);
                            temperatureView.setText("点击选择症状");
                        }

                        // Each reason is followed by "，". For reasons 发热 and 咳嗽, the text becomes
                        // "发热，咳嗽，".
                        illnessView.setText("");
                        if (!CollectionUtils.isEmpty(evaStudentInfo.getReasonList())) {
                            for (LeaveReasonInfo reasonItem : evaStudentInfo.getReasonList()) {
                                illnessView.append(reasonItem.getName());
                                illnessView.append("，");
                            }
                        }
                        // A remark is appended after the last separator, or is used alone when
                        // there are no reasons.
                        if (StringUtils.isNotEmpty(data.getRemark())) {
                            if (!illnessView.getText().toString().isEmpty()) {
                                illnessView.append(CommonUtil.decode(data.getRemark()));
                            } else {
                                illnessView.setText(CommonUtil.decode(data.getRemark()));
                            }
                        } else {
                            // Without a remark, the trailing separator is dropped, giving "发热，咳嗽"
                            // in the example above.
                            if (!illnessView.getText().toString().isEmpty()) {
                                illnessView.setText(illnessView.getText().subSequence(0, illnessView.length() - 1));
                            }
                        }

                        // A row with neither reasons nor remark shows the same "..." placeholder
                        // as a new row.
                        if (illnessView.getText().toString().isEmpty()) {
                            illnessView.setText("...");
                        }
                    }
                }
                // Only the first entry with this guid is updated.
                break;
            }
        }
    }

    /**
     * Posts creation of a student row on the container after `time` milliseconds. A non-zero delay
     * both staggers rows added by one voice match and turns on the slide-in animation.
     */
    void addStudentItem(EvaStudentInfo info, long time) {

        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                View itemView = LayoutInflater.from(SpeakSARSResultActivity.this).inflate(R.layout.speak_sars_item, null);
                // The guid tag is how `refreshStudentItem` finds this row later.
                itemView.setTag(info.getGuid());
                ImageView headView = itemView.findViewById(R.id.cfi_headView);
                TextView nameView = itemView.findViewById(R.id.cfi_nameView);
                ImageView delView = itemView.findViewById(R.id.cfi_delView);
                TextView classView = itemView.findViewById(R.id.cfi_classView);
                TextView temperatureView = itemView.findViewById(R.id.cfi_temperatureView);
                TextView illnessView = itemView.findViewById(R.id.cfi_illnessView);

                // Rows can be deleted only in voice mode. Face mode keeps the space but hides the
                // delete icon.
                delView.setVisibility(mode == VOICE_MODE ? View.VISIBLE : View.INVISIBLE);
                illnessView.setText("...");
                if (!StringUtils.isEmpty(info.getTemperature())) {
                    temperatureView.setText(info.getTemperature() + " ℃");
                    temperatureView.setTextSize(16);
                } else {
                    temperatureView.setTextSize(12);
                    temperatureView.setText("点击选择症状");
                }

                classView.setText(getIntent().getStringExtra("classname"));
                ImageLoader.getInstance().displayImage(info.getFaceimg(), headView, MyApplication.createRoundedDisplayOptions(R.mipmap.icon_student_reg_head, (int) (10 * app.density)));
                nameView.setText(info.getName());
                // Index 1 keeps the header (child 0, added in `addListener`) on top and puts the
                // newest student directly below it.
                container.addView(itemView, 1);

                delView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes both the row and its entry so the count and the submitted list
                        // stay in step.
                        container.removeView(itemView);
                        selectedStudents.remove(info);
                        refreshTips();
                    }
                });

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail editor with request code `VOICE_MODE`.
                        // `onActivityResult` copies the returned data back onto the entry with the
                        // same guid.
                        Intent intent = new Intent(SpeakSARSResultActivity.this, SARSDetailActivity.class);
                        intent.putExtra("info", info);
                        startActivityForResult(intent, VOICE_MODE);
                    }
                });

                // Slides the row in from one row-width to the right over 200 ms.
                if (time != 0) {
                    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
                    animation.setDuration(200);
                    itemView.startAnimation(animation);
                }

                // Runs inside the posted task so the count and title button reflect the row just
                // added.
                refreshTips();
            }
        }, time);
    }

    /**
     * Switches the screen between the list state (more than the header row) and the empty state.
     * The title button text it sets matches the action the title click performs under the same
     * child-count test.
     */
    private void refreshTips() {
        if (container.getChildCount() > 1) {
            tipLayout.setVisibility(View.GONE);
            // The cast requires the container's parent to be a FrameLayout. The 15 dp bottom
            // margin applies only while rows are shown.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            layoutParams.bottomMargin = (int) (15 * app.density);
            container.setLayoutParams(layoutParams);
            // Without a roster, a fixed text replaces the count. Otherwise it shows, e.g., "3 /
            // 40" for 3 listed students out of 40.
            if(CollectionUtils.isEmpty(allStudents)){
                tipView.setText("上报列表...");
            }else {
                tipView.setText(String.format("%d / %d", selectedStudents.size(), allStudents.size()));
            }
            // With rows present, the title button becomes a submit button.
            titleFragment.getOkView().setText("提交");
        } else {

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
            layoutParams.bottomMargin = 0;
            container.setLayoutParams(layoutParams);

            tipLayout.setVisibility(View.VISIBLE);
            tipView.setText("您可以...");
            titleFragment.getOkView().setText("查看记录");
        }
    }

    /**
     * The okView is shown only in voice mode.
     */
    private void updateOkButton() {
        if (mode == VOICE_MODE) {
            okView.setVisibility(View.VISIBLE);
        } else if (mode == FACE_MODE) {
            okView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the `bus.register` call in `initialize`.
        bus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void addListener() {
        // Makes the ripple area as tall as the screen is wide.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentAnim.getLayoutParams();
        layoutParams.height = app.screenWidth;
        contentAnim.setLayoutParams(layoutParams);

        View headerView = View.inflate(this, R.layout.header_speaksars, null);
        tipView = headerView.findViewById(R.id.af_tipView);
        // The header must be child 0 before any student row is added. Rows are inserted at index
        // 1, and `refreshTips` treats more than one child as "has students".
        container.addView(headerView);
        refreshTips();

        titleFragment.getOkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With student rows present, the click submits. Otherwise it opens the record
                // history for this class.
                if (container.getChildCount() > 1) {
                    List<Map<String, Object>> lists = new ArrayList<>();
                    for (EvaStudentInfo evaStudentInfo : selectedStudents) {
                        // A single entry without both temperature and reasons cancels the whole
                        // submit, so nothing is sent until every entry has one of them.
                        if (StringUtils.isEmpty(evaStudentInfo.getTemperature()) && CollectionUtils.isEmpty(evaStudentInfo.getReasonList())) {
                            CommonUtil.showToast(SpeakSARSResultActivity.this, "请将症状或体温至少填写一项后再提交");
                            return;
                        }
                        Map<String, Object> params = new HashMap<>();
                        params.put("name", evaStudentInfo.getName());
                        params.put("remark", evaStudentInfo.getRemark());
                        params.put("temperature", evaStudentInfo.getTemperature());
                        params.put("stuguid", evaStudentInfo.getGuid());
                        // Reason guids are joined with commas. The "reason" key is left out
                        // entirely when there are no reasons.
                        StringBuffer reason = new StringBuffer();
                        if (!CollectionUtils.isEmpty(evaStudentInfo.getReasonList())) {
                            for (LeaveReasonInfo reasonItem : evaStudentInfo.getReasonList()) {
                                if (reason.length() > 0) {
                                    reason.append(",");
                                }
                                reason.append(reasonItem.getGuid());
                            }
                            params.put("reason", reason.toString());
                        }
                        lists.add(params);
                    }
                    // Sends every entry as one JSON array, together with the mode as "1" or "2"
                    // and the "classid" extra.
                    requestMain.submitSarsRecords(SpeakSARSResultActivity.this, null, String.valueOf(mode), getIntent().getStringExtra("classid"), JSON.toJSONString(lists),
                            new DialogLoadingHandler<BaseObjResult<String>>() {
                                @Override
                                public void postResult(ZWResult<BaseObjResult<String>> result) {
                                    // The screen closes only on success, but the server message is
                                    // shown either way.
                                    if (result.bodyObj.isSuccess()) {
                                        finish();
                                    }
                                    CommonUtil.showToast(SpeakSARSResultActivity.this, result.bodyObj.getMsg());
                                }
                            });
                } else {
                    // Opens the record history with "ispic" set to "2" and the class id and name
                    // passed through.
                    Intent intent = new Intent(SpeakSARSResultActivity.this, SARSRecordActivity.class);
                    intent.putExtra("ispic","2");
                    intent.putExtra("classid", getIntent().getStringExtra("classid"));
                    intent.putExtra("classname", getIntent().getStringExtra("classname"));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fetches the class roster, replaces `allStudents` with it and only then enables the record
     * button with its active icon.
     */
    public void loadStudents(String classid){
        requestMain.loadEvaStudentList(this, classid, new DialogLoadingHandler<BaseObjResult<List<EvaStudentInfo>>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<List<EvaStudentInfo>>> result) {
                allStudents = result.bodyObj.getData();
                recordView.setEnabled(true);
                recordView.setImageResource(R.mipmap.ncp_rec_voice);
            }
        });
    }

    /**
     * Handles two results. A `FACE_MODE` result supplies a student to add; a `VOICE_MODE` result
     * returns edits from the detail screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A returned student who is not yet listed is added immediately and opened straight
            // away in the detail editor. Its result comes back through the `VOICE_MODE` branch.
            if (requestCode == FACE_MODE) {
                EvaStudentInfo student = (EvaStudentInfo) data.getSerializableExtra("student");
                if (!selectedStudents.contains(student)) {
                    selectedStudents.add(student);
                    addStudentItem(student, 0);
                    Intent intent = new Intent(SpeakSARSResultActivity.this, SARSDetailActivity.class);
                    intent.putExtra("info", student);
                    startActivityForResult(intent, VOICE_MODE);
                }
            } else if (requestCode == VOICE_MODE) {
                // Copies the detail result onto the first entry with the same guid. Unlike
                // `refreshStudentItem`'s own merge, this overwrites temperature, reasons and
                // remark even when they are empty.
                EvaStudentInfo result = (EvaStudentInfo) data.getSerializableExtra("result");
                Iterator<EvaStudentInfo> iterator = selectedStudents.iterator();
                while (iterator.hasNext()) {
                    EvaStudentInfo student = iterator.next();
                    if (student.getGuid().equals(result.getGuid())) {
                        student.setTemperature(result.getTemperature());
                        student.setReasonList(result.getReasonList());
                        student.setRemark(result.getRemark());
                        refreshStudentItem(student);
                        break;
                    }
                }
            }
        }
    }
}
