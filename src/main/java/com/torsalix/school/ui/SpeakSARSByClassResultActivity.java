/*
 * Records a class's daily temperature and symptom checks, then submits them as one batch. Students
 * enter the checked list in one of three ways: from a face-comparison result passed in, by voice
 * input matched against the class roster by pinyin, or by ticking them in the roster list. Two
 * ViewPager pages share this state: page 0 is a scroll view of cards for selectedStudents, and
 * page 1 is an alphabetised ListView of the roster students not yet checked. refreshTabs rebuilds
 * page 1 and the tab counts from allStudents and selectedStudents. updateEmptyState and
 * switchToSubmitMode switch the header and the title button between browsing records and
 * submitting. addListener relies on the pages that initialize builds.
 */
package com.torsalix.school.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.torsalix.school.adapter.ViewPagerAdapter;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.custom.RippleBackground;
import com.torsalix.school.adapter.EvaStudentAdapter;
import com.torsalix.school.custom.contact.PinyinComparator;
import com.torsalix.school.custom.contact.CharacterParser;
import com.torsalix.school.custom.contact.SideBar;
import com.torsalix.school.custom.ConfirmDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.CompareFaceInfo;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.LeaveInfo;
import com.torsalix.school.entity.LeaveReasonInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.DebugUtil;
import com.torsalix.school.util.Pinyin4jUtil;
import com.torsalix.school.util.SunFlowHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.springframework.util.CollectionUtils;

/**
 * The mode chosen in initialize fixes whether this screen works from one face-matched student or
 * from a roster filled by voice and ticking.
 */
@Controller(idFormat="af_?",layoutId = R.layout.activity_speaksarsresult_byclass)
public class SpeakSARSByClassResultActivity extends BaseActivity {

    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject
    MyApplication app;
    @AutoInject
    UserSession appRunData;
    /**
     * dialog is handed to the side bar as its letter popup. tipView shows either a hint or the
     * checked/total count.
     */
    @AutoInject
    TextView descView, okView, dialog, tipView;
    @AutoInject
    RippleBackground contentAnim;
    @AutoInject
    ImageView recordView;
    @AutoInject
    ViewPager viewPager;
    @AutoInject
    TextView tab1View, tab2View, completeView;
    /**
     * Carries the three server calls made here: leave records, roster, and batch submission.
     */
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    LinearLayout headerLayout, tipLayout, titleLayout;
    @AutoInject
    LinearLayout actionLayout;
    ImageView headerImageView;
    TextView hintView, countView;
    @AutoInject
    View tabLine1View, tabLine2View;
    @AutoInject
    SideBar sideBar;
    /**
     * Request codes for SARSDetailActivity and related screens. onActivityResult dispatches on all
     * four, and only a RESULT_OK reply is acted on.
     */
    private static final int REQUEST_ADD_STUDENT = 1, REQUEST_EDIT_STUDENT = 2, REQUEST_ADD_RESULT = 3, REQUEST_REMOVE_STUDENT = 4;
    /**
     * Created on the first press of recordView and reused after that.
     */
    SunFlowHelper speechHelper;
    /**
     * Students already checked, one card each on page 0. Cards are found again by guid through the
     * view tag.
     */
    ArrayList<EvaStudentInfo> selectedStudents = new ArrayList<>();
    /**
     * The class roster. It starts from the "allStudents" extra and, in voice mode, is replaced by
     * the server list when loadStudents finishes. Submitted students are removed from it.
     */
    List<EvaStudentInfo> allStudents;
    @AutoInject
    ZWEventBus bus;
    /**
     * Index 0 is a ScrollView holding the card LinearLayout and index 1 is the roster ListView.
     * Both carry the id sars_item_container, so getPageContent searches within one page to tell
     * them apart.
     */
    List<View> pageViews;

    //全选栏
    @AutoInject
    CheckBox allCheckBox;
    /**
     * Backs the page 1 roster. Its own set of ticked rows is separate from selectedStudents.
     */
    EvaStudentAdapter studentAdapter;
    /**
     * currentMode is also sent to the server as its number ("1" for face, "2" for voice) when
     * records are submitted.
     */
    private int MODE_FACE = 1, MODE_VOICE = 2;
    private int currentMode = MODE_VOICE;

    /**
     * Sets up the title bar, reads the intent extras, picks the mode, builds both pages, and wires
     * the tabs, the hold-to-talk button and the roster adapter. It ends by adding the face-mode
     * card once page 0 exists.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initialize() {
        bus.register(this);
        setStatus(-1, true);
        // The title stays hidden unless a class name extra is present.
        titleFragment.getTitleView().setVisibility(View.GONE);
        titleFragment.getOkView().setText("查看记录");
        titleFragment.getOkView().setTextColor(Color.parseColor("#FD8956"));
        titleFragment.getRightImageView().setVisibility(View.GONE);
        titleFragment.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through confirmExit, so unsubmitted selections prompt before leaving.
                confirmExit();
            }
        });
        String class_name = getIntent().getStringExtra("classname");
        pinyinHelper = CharacterParser.getInstance();
        sortComparator = new PinyinComparator();
        if (StringUtils.isNotEmpty(class_name)) {
            titleFragment.getTitleView().setText(class_name);
            titleFragment.getTitleView().setVisibility(View.VISIBLE);
        }
        titleFragment.getOkView().getPaint().setFakeBoldText(true);

        // In voice mode this is replaced once the server roster arrives in loadStudents.
        allStudents = (ArrayList<EvaStudentInfo>)getIntent().getSerializableExtra("allStudents");
        SpannableString ss = new SpannableString("说出学生姓名和体温，系统自动录入\n如：“李佳佳”37.5度...");
        // Colours from the newline to the end, so only the example line after the instruction
        // turns orange.
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8a56")), ss.toString().indexOf("\n"), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descView.setText(ss);
        GradientDrawable drawable = new GradientDrawable();
        //绘制圆角需要设置四个角的大小
        drawable.setCornerRadius(app.density * 10);
        //设置内部填充颜色
        drawable.setColor(Color.parseColor("#fae2d5"));
        //图形轮廓的宽度和颜色设置
        drawable.setStroke(2, Color.parseColor("#ff9052"));
        //然后改变Layout或Button的BackGround
        okView.setBackground(drawable);
        // Moves the header into submit mode. performClick then runs tab2View's listener, which
        // switches to the roster page.
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToSubmitMode();
                tab2View.performClick();
            }
        });

        // The type of the "info" extra picks the mode. A CompareFaceInfo starts face mode with
        // that one student preselected. A String is taken as the class id for loading the roster
        // in voice mode. Any other value leaves the default voice mode with nothing loaded.
        Serializable infoObj = getIntent().getSerializableExtra("info");
        //加入人脸识别提交的数据
        if(infoObj instanceof CompareFaceInfo){
            currentMode = MODE_FACE;

            EvaStudentInfo info = new EvaStudentInfo();
            CompareFaceInfo compareFaceInfo = (CompareFaceInfo)infoObj;
            info.setGuid(compareFaceInfo.getData().getGuid());
            info.setFaceimg(compareFaceInfo.getData().getImg());
            info.setName(compareFaceInfo.getData().getName());

            // Its card is added at the end of initialize, after page 0 has been built.
            selectedStudents.add(info);
        }else if(infoObj instanceof String){
            currentMode = MODE_VOICE;
            recordView.setImageResource(R.mipmap.ncp_rec_voice_disable);
            // The microphone stays disabled until loadStudents has fetched the roster, so there is
            // a list to match names against.
            recordView.setEnabled(false);
            loadStudents((String)infoObj);
        }

        updateOkButtonVisibility();

        pageViews=new ArrayList<>();
        ScrollView scrollView=new ScrollView(this);
        LinearLayout contentLayout=new LinearLayout(this);
        // This id is what getPageContent looks up to reach the card container.
        contentLayout.setId(R.id.sars_item_container);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout);
        pageViews.add(scrollView);
        ListView listView=new ListView(this);
        listView.setId(R.id.sars_item_container);
        // 35dp of bottom padding leaves room below the last roster row.
        listView.setPadding(0,0,0,(int) (35 * app.density));
        pageViews.add(listView);
        ViewPagerAdapter pageAdapter=new ViewPagerAdapter(this,pageViews);
        viewPager.setAdapter(pageAdapter);
        // Keeps the tab styling in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switchTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // A tab click restyles the tabs and also changes the page. setCurrentItem can then fire
        // onPageSelected, so switchTab may run twice; it only sets visibility and text, so the
        // second run changes nothing.
        tab1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(0);
                viewPager.setCurrentItem(0);
            }
        });
        tab2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
                viewPager.setCurrentItem(1);
            }
        });


        // Hold-to-talk. ACTION_DOWN starts the ripple and recording, creating and initialising the
        // helper on first use. ACTION_UP stops both. Returning true consumes the gesture so the
        // matching ACTION_UP is delivered here.
        recordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    contentAnim.stopRippleAnimation();
                    if (speechHelper.isRecording()) {
                        speechHelper.stopRecord();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    contentAnim.startRippleAnimation();
                    if (speechHelper == null) {
                        speechHelper = new SunFlowHelper();
                        speechHelper.init(SpeakSARSByClassResultActivity.this, new SunFlowHelper.SunFlowOnTextSpeakListener() {
                            @Override
                            public void onTextSpeak(String result) {
                                DebugUtil.i("匹配源", result);
                                contentAnim.stopRippleAnimation();
                                // Two-digit temperature prefixes, tried in this order. The first
                                // one found in the text marks where the temperature begins.
                                String[] tempArray = new String[]{"35", "36", "37", "38", "39", "40", "41","42"};
                                // Rewrites "NN度" as "NN." so a spoken reading becomes a decimal,
                                // and drops full-width stops, commas and spaces. For example,
                                // "李佳佳37度5。" becomes "李佳佳37.5".
                                String tempResult = result.replaceAll("36度", "36.").replaceAll("35度", "35.").replaceAll("34度", "34.").replaceAll("37度", "37.").replaceAll("38度", "38.").replaceAll("39度", "39.")
                                        .replaceAll("41度", "41.").replaceAll("42度", "42.").replaceAll("40度", "40.").replaceAll("。", "").replaceAll("，", "").replaceAll(" ", "");
                                int pos = -1;
                                for (String item : tempArray) {
                                    pos = tempResult.indexOf(item);
                                    if (pos > -1) {
                                        break;
                                    }
                                }
                                // Only text before the temperature has the digit 1 replaced with
                                // 一, so a name part recognised as a digit still spells as a
                                // syllable while the temperature digits are left alone. For
                                // example, "小1明36.8" becomes "小一明36.8".
                                if (pos > -1) {
                                    tempResult = tempResult.substring(0, pos).replaceAll("1", "一") + tempResult.substring(pos);
                                } else {
                                    tempResult = tempResult.replaceAll("1", "一");
                                }
                                // similarSpell keeps the temperature digits and is used only by
                                // the fallback pass, which tests for containment rather than
                                // equality.
                                String similarSpell = Pinyin4jUtil.convertSimilarPinYin(Pinyin4jUtil.converterToSpell(tempResult.replaceAll("。", "").replaceAll("，", "").replaceAll(" ", "")));
                                String spell = Pinyin4jUtil.converterToSpell(tempResult);
                                StringBuffer digitBuffer = new StringBuffer();
                                String target;
                                // converterToSpell can return comma-separated alternative
                                // readings. Only the first reading is scanned for digits, and
                                // because it is a prefix of spell, its indices line up with spell.
                                if (spell.contains(",")) {
                                    target = spell.split(",")[0];
                                } else {
                                    target = spell;
                                }
                                pos = -1;
                                // Collects every digit and dot in order and records where the
                                // first one sits. For "lijiajia37.5", digitBuffer becomes "37.5"
                                // and pos becomes 8, so spell is cut down to "lijiajia".
                                for (int i = 0; i < target.length(); i++) {
                                    Character temp = target.charAt(i);
                                    if ("0123456789.".contains(temp.toString())) {
                                        if (pos < 0) {
                                            pos = i;
                                        }
                                        digitBuffer.append(temp);
                                    }
                                }
                                if (pos > -1) {
                                    spell = spell.substring(0, pos);
                                }
                                // An empty or unparsable buffer gives 0, which fails every 34–44
                                // range check below, so no temperature is set.
                                float temperature = NumberUtils.toFloat(digitBuffer.toString());
                                boolean noneMatched = true;
                                if (SpeakSARSByClassResultActivity.this.allStudents != null) {
                                    // Exact pass: each roster name's pinyin readings are compared
                                    // for equality with the spoken name. Every roster entry that
                                    // matches is taken, so two students with the same name are
                                    // both added.
                                    for (EvaStudentInfo item : allStudents) {
                                        String tempValue = Pinyin4jUtil.converterToSpell(item.getName());
                                        String[] sepArray;
                                        if (tempValue.contains(",")) {
                                            sepArray = tempValue.split(",");
                                        } else {
                                            sepArray = new String[]{tempValue};
                                        }
                                        // j restarts at 1 for each roster entry, so the staggered
                                        // slide-in delay only grows across several matching
                                        // readings of the same name.
                                        for (int i = 0, j = 1; i < sepArray.length; i++) {
                                            String matchItem = sepArray[i];
                                            DebugUtil.i("开始匹配", spell + "比" + matchItem + "=====>" + item.getName());
                                            if (spell.equals(matchItem)) {
                                                noneMatched = false;
                                                // A fresh base copy is made. The temperature is set
                                                // only when it lies between 34 and 44 inclusive.
                                                EvaStudentInfo student = item.copyBaseData();
                                                if (temperature >= 34 && temperature <= 44) {
                                                    student.setTemperature(String.valueOf(temperature));
                                                }
                                                // An already selected student is not added again.
                                                // refreshStudentItem finds the existing entry by
                                                // guid and updates its temperature and card.
                                                if (!selectedStudents.contains(student)) {
                                                    selectedStudents.add(student);
                                                    addStudentItem(student, j * 100);
                                                    j++;
                                                } else {
                                                    refreshStudentItem(student);
                                                }
                                                DebugUtil.e("匹配成功", spell + "比" + matchItem + "=====>" + student.getName());
                                            }
                                        }
                                    }

                                    // Fallback pass, run only when the exact pass found nobody. A
                                    // roster name's similar-sound pinyin only has to appear
                                    // somewhere inside similarSpell.
                                    if (noneMatched) {
                                        for (EvaStudentInfo item : allStudents) {
                                            String tempValue = Pinyin4jUtil.convertSimilarPinYin(Pinyin4jUtil.converterToSpell(item.getName()));
                                            String[] sepArray;
                                            if (tempValue.contains(",")) {
                                                sepArray = tempValue.split(",");
                                            } else {
                                                sepArray = new String[]{tempValue};
                                            }
                                            for (int i = 0, j = 1; i < sepArray.length; i++) {
                                                String matchItem = sepArray[i];
                                                DebugUtil.i("开始匹配", similarSpell + "比" + matchItem + "=====>" + item.getName());
                                                if (similarSpell.contains(matchItem)) {
                                                    noneMatched = false;
                                                    EvaStudentInfo student = item.copyBaseData();
                                                    if (temperature >= 34 && temperature <= 44) {
                                                        student.setTemperature(String.valueOf(temperature));
                                                    }
                                                    if (!selectedStudents.contains(student)) {
                                                        selectedStudents.add(student);
                                                        addStudentItem(student, j * 100);
                                                        j++;
                                                    } else {
                                                        refreshStudentItem(student);
                                                    }
                                                    DebugUtil.e("匹配成功", similarSpell + "比" + matchItem + "=====>" + student.getName());
                                                }
                                            }
                                        }
                                    }
                                }
                                // When exactly one student is selected, a valid temperature goes
                                // to that student even without a name match. In face mode, saying
                                // just "36.8" fills in the one student.
                                if (!CollectionUtils.isEmpty(selectedStudents) && selectedStudents.size() == 1 && temperature >= 34 && temperature <= 44) {
                                    selectedStudents.get(0).setTemperature(String.valueOf(temperature));
                                    refreshStudentItem(selectedStudents.get(0));
                                    noneMatched = false;
                                }
                                // Shown only when neither matching pass nor the single-student
                                // rule applied.
                                if (noneMatched) {
                                    showTopMessage(SpeakSARSByClassResultActivity.this, "未匹配到，请重试", Color.RED);
                                }
                            }
                        });
                    }
                    speechHelper.startRecord();
                }
                return true;
            }
        });

        // Starts empty. refreshTabs fills it once a roster is available.
        studentAdapter = new EvaStudentAdapter(this, new ArrayList<EvaStudentInfo>());
        studentAdapter.setOnStudentCheckListener(new EvaStudentAdapter.ContactAdapterListener() {
            @Override
            public void onCheckedCountChanged(int selectedCount, int itemCount) {
                if (selectedCount == 0) {
                    allCheckBox.setChecked(false);
                    allCheckBox.setSelected(false);
                } else if (selectedCount != itemCount) {
                    allCheckBox.setChecked(true);
                    allCheckBox.setSelected(false);
                } else if (selectedCount == itemCount) {
                    allCheckBox.setChecked(true);
                    allCheckBox.setSelected(true);
                }
                allCheckBox.setText(String.format("全选学生 %d", selectedCount));
            }

            @Override
            public void onStudentClick(EvaStudentInfo studentInfo) {
                Intent intent = new Intent(SpeakSARSByClassResultActivity.this,SARSDetailActivity.class);
                intent.putExtra("info",studentInfo);
                startActivityForResult(intent,REQUEST_REMOVE_STUDENT);
            }
        });
        listView.setAdapter(studentAdapter);
        // A delay of 0 adds the face-mode card without the slide-in animation.
        if (currentMode == MODE_FACE) {
            addStudentItem(selectedStudents.get(0), 0L);
        }
    }

    /**
     * Page 0 shows the recording controls and the title button. Page 1 shows the roster controls
     * and side bar, enters submit mode, and makes the title button INVISIBLE rather than GONE, so
     * the title bar layout does not shift.
     */
    private void switchTab(int position) {
        if (position == 0) {
            contentAnim.setVisibility(View.VISIBLE);
            okView.setVisibility(View.VISIBLE);
            tab1View.setTextColor(Color.parseColor("#ff9b4b"));
            tab2View.setTextColor(Color.BLACK);
            tabLine1View.setVisibility(View.VISIBLE);
            tabLine2View.setVisibility(View.GONE);
            actionLayout.setVisibility(View.GONE);
            sideBar.setVisibility(View.GONE);
            titleFragment.getOkView().setVisibility(View.VISIBLE);
        } else {
            switchToSubmitMode();
            contentAnim.setVisibility(View.GONE);
            okView.setVisibility(View.GONE);
            tab1View.setTextColor(Color.BLACK);
            tab2View.setTextColor(Color.parseColor("#ff9b4b"));
            tabLine1View.setVisibility(View.GONE);
            tabLine2View.setVisibility(View.VISIBLE);
            actionLayout.setVisibility(View.VISIBLE);
            sideBar.setVisibility(View.VISIBLE);
            titleFragment.getOkView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the selected entry with the same guid, copying the temperature only when one is
     * given, then redraws the card whose tag equals that guid. Symptom reasons are read from the
     * argument while the remark is read from the stored entry. The loop stops after the first guid
     * match.
     */
    private void refreshStudentItem(EvaStudentInfo student) {
        for (EvaStudentInfo item : selectedStudents) {
            if (student.getGuid().equals(item.getGuid())) {
                if (StringUtils.isNotEmpty(student.getTemperature())) {
                    item.setTemperature(student.getTemperature());
                }
                LinearLayout layout = getPageContent(0);
                for (int i = 0; i < layout.getChildCount(); i++) {
                    View childView = layout.getChildAt(i);
                    if (item.getGuid().equals(childView.getTag())) {
                        TextView temperatureView = childView.findViewById(R.id.cfi_temperatureView);
                        TextView illnessView = childView.findViewById(R.id.cfi_illnessView);
                        if (!StringUtils.isEmpty(item.getTemperature())) {
                            double value = NumberUtils.toDouble(item.getTemperature(), 0);
                            // Anything above 37.3 is highlighted. For example, 37.3 shows grey and
                            // 37.4 shows orange.
                            if (value > 37.3) {
                                temperatureView.setTextColor(Color.parseColor("#f89162"));
                            } else {
                                temperatureView.setTextColor(Color.parseColor("#999999"));
                            }
                            temperatureView.setText(item.getTemperature() + " ℃");
                            temperatureView.setTextSize(16);
                        } else {
                            temperatureView.setTextSize(12);
                            temperatureView.setText("点击选择症状");
                        }
                        // Reasons are joined with full-width commas. The trailing comma stays
                        // before a remark, giving "A，B，R", and is removed when there is no remark,
                        // giving "A，B".
                        illnessView.setText("");
                        if (!CollectionUtils.isEmpty(student.getReasonList())) {
                            for (LeaveReasonInfo reason : student.getReasonList()) {
                                illnessView.append(reason.getName());
                                illnessView.append("，");
                            }
                        }
                        if (StringUtils.isNotEmpty(item.getRemark())) {
                            if (!illnessView.getText().toString().isEmpty()) {
                                illnessView.append(CommonUtil.decode(item.getRemark()));
                            } else {
                                illnessView.setText(CommonUtil.decode(item.getRemark()));
                            }
                        } else {
                            if (!illnessView.getText().toString().isEmpty()) {
                                illnessView.setText(illnessView.getText().subSequence(0, illnessView.length() - 1));
                            }
                        }
                        // A placeholder when there are neither reasons nor a remark.
                        if (illnessView.getText().toString().isEmpty()) {
                            illnessView.setText("...");
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Posts the card's inflation to page 0 after delayTime ms and inserts it at index 0, so the
     * newest card sits on top. The tag holds the guid for refreshStudentItem. refreshTabs runs at
     * once, before the card appears.
     */
    void addStudentItem(final EvaStudentInfo student, long delayTime) {
        final LinearLayout container = getPageContent(0);
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                final View itemView = LayoutInflater.from(SpeakSARSByClassResultActivity.this).inflate(R.layout.speak_sars_item, null);
                itemView.setTag(student.getGuid());
                ImageView headImageView = (ImageView) itemView.findViewById(R.id.cfi_headView);
                TextView nameTextView = (TextView) itemView.findViewById(R.id.cfi_nameView);
                ImageView delImageView = (ImageView) itemView.findViewById(R.id.cfi_delView);
                TextView classView = (TextView) itemView.findViewById(R.id.cfi_classView);
                TextView temperatureView = (TextView) itemView.findViewById(R.id.cfi_temperatureView);
                TextView illnessView = (TextView) itemView.findViewById(R.id.cfi_illnessView);
                // The delete icon is visible only in voice mode, so a face-mode student cannot be
                // removed here.
                delImageView.setVisibility(currentMode == MODE_VOICE ? View.VISIBLE : View.INVISIBLE);
                if (!StringUtils.isEmpty(student.getTemperature())) {
                    temperatureView.setText(student.getTemperature() + " ℃");
                    temperatureView.setTextSize(16);
                    double value = NumberUtils.toDouble(student.getTemperature(), 0);
                    if (value > 37.3) {
                        temperatureView.setTextColor(Color.parseColor("#f89162"));
                    } else {
                        temperatureView.setTextColor(Color.parseColor("#999999"));
                    }
                } else {
                    temperatureView.setTextSize(12);
                    temperatureView.setText("点击选择症状");
                }

                if (!CollectionUtils.isEmpty(student.getReasonList())) {
                    for (LeaveReasonInfo reason : student.getReasonList()) {
                        illnessView.append(reason.getName());
                        illnessView.append("，");
                    }
                }
                if (StringUtils.isNotEmpty(student.getRemark())) {
                    if (!illnessView.getText().toString().isEmpty()) {
                        illnessView.append(CommonUtil.decode(student.getRemark()));
                    } else {
                        illnessView.setText(CommonUtil.decode(student.getRemark()));
                    }
                } else {
                    if (!illnessView.getText().toString().isEmpty()) {
                        illnessView.setText(illnessView.getText().subSequence(0, illnessView.length() - 1));
                    }
                }
                if (illnessView.getText().toString().isEmpty()) {
                    illnessView.setText("...");
                }
                classView.setText(getIntent().getStringExtra("classname"));
                ImageLoader.getInstance().displayImage(student.getFaceimg(), headImageView, MyApplication.createRoundedDisplayOptions(R.mipmap.icon_student_reg_head, (int) (10 * app.density)));
                nameTextView.setText(student.getName());
                container.addView(itemView, 0);
                delImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing a card also drops the student from the selection. refreshTabs
                        // then puts the student back in the roster list.
                        container.removeView(itemView);
                        selectedStudents.remove(student);

                        updateEmptyState();

                        refreshTabs();
                    }
                });
                // Editing goes through SARSDetailActivity. Its result is merged by guid in
                // onActivityResult.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SpeakSARSByClassResultActivity.this, SARSDetailActivity.class);
                        intent.putExtra("info", student);
                        startActivityForResult(intent, REQUEST_EDIT_STUDENT);
                    }
                });
                // Only delayed additions, which are voice matches, slide in from the right over
                // 200 ms. Rebuilds, face mode and activity results pass 0 and appear without
                // animation.
                if (delayTime != 0) {
                    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0,
                            Animation.RELATIVE_TO_SELF, 0);
                    animation.setDuration(200);
                    itemView.startAnimation(animation);
                }

                // Runs after the card is attached, so the header sees at least one card and
                // switches to submit mode.
                updateEmptyState();
            }
        }, delayTime);
        refreshTabs();
    }

    /**
     * Decides by the number of cards on page 0, not by selectedStudents. With no cards it restores
     * the tip and header views, a zero bottom margin, and the record-history label on the title
     * button. The title button is visible only while page 0 is showing.
     */
    private void updateEmptyState() {
        LinearLayout layout = getPageContent(0);
        if (layout.getChildCount() > 0) {
            switchToSubmitMode();
        } else {

            // The container's parent is a ScrollView, which is a FrameLayout, so the params are
            // FrameLayout params.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
            params.bottomMargin = 0;
            layout.setLayoutParams(params);

            titleLayout.setVisibility(View.GONE);
            tipLayout.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            tipView.setText("您可以...");
            titleFragment.getOkView().setText("查看记录");
        }

        if (viewPager.getCurrentItem() == 0) {
            titleFragment.getOkView().setVisibility(View.VISIBLE);
        } else {
            titleFragment.getOkView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the tip and header views, shows the title row, and gives the card list a 15dp bottom
     * margin. tipView shows checked against roster size, such as "3 / 40", and the title button is
     * labelled for submitting.
     */
    private void switchToSubmitMode() {
        LinearLayout layout = getPageContent(0);
        tipLayout.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        titleLayout.setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        params.bottomMargin = (int) (15 * app.density);
        layout.setLayoutParams(params);

        if(CollectionUtils.isEmpty(allStudents)){
            tipView.setText("上报列表...");
        }else{
            tipView.setText(String.format("%d / %d", selectedStudents.size(), allStudents.size()));
        }
        titleFragment.getOkView().setText("提交");
    }

    /**
     * The on-screen button that leads to the roster appears only in voice mode.
     */
    private void updateOkButtonVisibility() {
        if(currentMode == MODE_VOICE){
            okView.setVisibility(View.VISIBLE);
        }else if(currentMode == MODE_FACE){
            okView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in initialize.
        bus.unregister(this);
        super.onDestroy();
    }

    <T extends View> T getPageContent(int pos) {
        // The return type follows the caller's variable: page 0 yields the card LinearLayout and
        // page 1 the ListView. Asking for the wrong type fails with a ClassCastException.
        return pageViews.get(pos).findViewById(R.id.sars_item_container);
    }

    @Override
    protected void addListener() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentAnim.getLayoutParams();
        // Makes the ripple area as tall as the screen is wide.
        params.height = app.screenWidth;
        contentAnim.setLayoutParams(params);

        // Sets the initial header state. This reads page 0, so pageViews must already exist.
        updateEmptyState();

        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = studentAdapter.getPositionForSection(s.charAt(0));
                // -1 means no roster row starts with that letter.
                if (position != -1) {
                    ListView listView = getPageContent(1);
                    listView.setSelection(position);
                }
            }
        });
        // The title button has two roles: with cards on page 0 it submits them, and with none it
        // opens the record history for this class.
        titleFragment.getOkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout layout = getPageContent(0);
                if (layout.getChildCount() > 0) {
                    // Disabled so repeated taps cannot send duplicate batches. It is re-enabled on
                    // a validation failure, on a result, and on an error.
                    titleFragment.getOkView().setEnabled(false);
                    //提交
                    List<Map<String, String>> list = new ArrayList<>();
                    for (EvaStudentInfo item : selectedStudents) {
                        // Every checked student needs a temperature or at least one symptom
                        // reason; a remark alone is not enough. The first student that fails
                        // aborts the whole submission.
                        if (StringUtils.isEmpty(item.getTemperature()) && CollectionUtils.isEmpty(item.getReasonList())) {
                            CommonUtil.showToast(SpeakSARSByClassResultActivity.this, "请将症状或体温至少填写一项后再提交");
                            titleFragment.getOkView().setEnabled(true);
                            return;
                        }
                        // One map per student. The "reason" key is added only when there are
                        // reasons, as comma-joined guids such as "g1,g2".
                        Map<String, String> map = new HashMap<>();
                        map.put("name", item.getName());
                        map.put("remark", item.getRemark());
                        map.put("temperature", item.getTemperature());
                        map.put("stuguid", item.getGuid());
                        StringBuffer reasonGuid = new StringBuffer();
                        if (!CollectionUtils.isEmpty(item.getReasonList())) {
                            for (LeaveReasonInfo reason : item.getReasonList()) {
                                if (reasonGuid.length() > 0) {
                                    reasonGuid.append(",");
                                }
                                reasonGuid.append(reason.getGuid());
                            }
                            map.put("reason", reasonGuid.toString());
                        }
                        list.add(map);
                    }
                    // Sends the mode number as a string, the class id extra, and the JSON array of
                    // student maps.
                    requestMain.submitSarsRecords(SpeakSARSByClassResultActivity.this, null, String.valueOf(currentMode), getIntent().getStringExtra("classid"), JSON.toJSONString(list), new DialogLoadingHandler<BaseObjResult<String>>("正在提交中") {
                        @Override
                        public void postResult(ZWResult<BaseObjResult<String>> result) {
                            // On success, the submitted students leave the roster, the selection
                            // and the cards are cleared, and the screen closes if no one is left
                            // to check. The server message is shown either way.
                            if (result.bodyObj.isSuccess()) {
                                allStudents.removeAll(selectedStudents);
                                selectedStudents.clear();
                                layout.removeAllViews();
                                studentAdapter.setStudents(allStudents);
                                tab1View.setText("已检学生 0");
                                if (CollectionUtils.isEmpty(allStudents)) {
                                    finish();
                                }
                            }
                            CommonUtil.showToast(SpeakSARSByClassResultActivity.this, result.bodyObj.getMsg());
                            titleFragment.getOkView().setEnabled(true);
                        }

                        @Override
                        public void postError(ZWResult<BaseObjResult<String>> result, Exception e) {
                            super.postError(result, e);
                            titleFragment.getOkView().setEnabled(true);
                        }
                    });
                } else {
                    Intent intent = new Intent(SpeakSARSByClassResultActivity.this, SARSRecordActivity.class);
                    intent.putExtra("ispic", "2");
                    intent.putExtra("classid", getIntent().getStringExtra("classid"));
                    intent.putExtra("classname", getIntent().getStringExtra("classname"));
                    startActivity(intent);
                }
            }
        });
        // Ticks or clears every roster row to match the box, then shows the resulting ticked
        // count.
        allCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studentAdapter.setAllChecked(allCheckBox.isChecked());
                allCheckBox.setText(String.format("全选学生 %d", studentAdapter.getSelectedStudents().size()));
            }
        });
        allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("aaa", String.valueOf(isChecked));
            }
        });
        // Adds the ticked roster students to the selection and rebuilds the cards. refreshTabs
        // then drops them from the roster list. Finally it returns to page 0 and resets the
        // select-all box and the adapter's ticks.
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //完成(加入学生)
                List<EvaStudentInfo> result = new ArrayList<>(studentAdapter.getSelectedStudents());
                if (CollectionUtils.isEmpty(result)) {
                    showTopMessage(SpeakSARSByClassResultActivity.this, "请勾选需要提交的学生");
                    return;
                }

                // No duplicate check is needed here, because refreshTabs leaves already selected
                // guids out of the list these rows come from.
                selectedStudents.addAll(result);
                rebuildStudentItems();

                refreshTabs();
                tab1View.performClick();
                allCheckBox.setChecked(false);
                allCheckBox.setText("全选学生");
                studentAdapter.getSelectedStudents().clear();
                studentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Re-adds every card in selection order. Because each card is inserted at the top, the last
     * selected student ends up first. Each call also triggers refreshTabs.
     */
    private void rebuildStudentItems() {
        LinearLayout layout = getPageContent(0);
        layout.removeAllViews();

        for (EvaStudentInfo item : selectedStudents) {
            addStudentItem(item, 0);
        }
    }

    /**
     * Both are created in initialize. They supply the sort letters and ordering used by
     * refreshTabs.
     */
    private CharacterParser pinyinHelper;
    private PinyinComparator sortComparator;

    /**
     * Two chained requests. Today's leave records ("yyyy-MM-dd") go to the adapter, and only then
     * is the roster fetched. When the roster arrives, the microphone is enabled and the tabs are
     * rebuilt.
     */
    public void loadStudents(final String classId) {
        requestMain.loadLeaveInfos(this, classId, CommonUtil.getNowTime("yyyy-MM-dd"), new DialogLoadingHandler<List<LeaveInfo>>() {
            @Override
            public void postResult(ZWResult<List<LeaveInfo>> result) {
                // An empty leave response leaves the adapter's leave list as it was.
                if (!CollectionUtils.isEmpty(result.bodyObj)) {
                    studentAdapter.setLeaveList(result.bodyObj);
                }
                requestMain.loadEvaStudentList(SpeakSARSByClassResultActivity.this, classId, new DialogLoadingHandler<BaseObjResult<List<EvaStudentInfo>>>() {
                    @Override
                    public void postResult(ZWResult<BaseObjResult<List<EvaStudentInfo>>> result) {
                        allStudents = result.bodyObj.getData();
                        recordView.setEnabled(true);
                        recordView.setImageResource(R.mipmap.ncp_rec_voice);
                        refreshTabs();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // A newly added student gets a card and is sent straight to the detail screen to fill
            // in data.
            if (requestCode == REQUEST_ADD_STUDENT) {
                EvaStudentInfo info = (EvaStudentInfo) data.getSerializableExtra("student");
                if (!selectedStudents.contains(info)) {
                    selectedStudents.add(info);
                    addStudentItem(info, 0);
                    Intent intent = new Intent(this, SARSDetailActivity.class);
                    intent.putExtra("info", info);
                    startActivityForResult(intent, REQUEST_EDIT_STUDENT);
                }
            } else if (requestCode == REQUEST_EDIT_STUDENT) {
                // Copies temperature, reasons and remark onto the selected entry with the same
                // guid, overwriting even with empty values, then redraws its card.
                EvaStudentInfo info = (EvaStudentInfo) data.getSerializableExtra("result");
                for (EvaStudentInfo item : selectedStudents) {
                    if (item.getGuid().equals(info.getGuid())) {
                        item.setTemperature(info.getTemperature());
                        item.setReasonList(info.getReasonList());
                        item.setRemark(info.getRemark());
                        refreshStudentItem(item);
                        break;
                    }
                }
            } else if (requestCode == REQUEST_ADD_RESULT) {
                EvaStudentInfo info = (EvaStudentInfo) data.getSerializableExtra("result");
                if (!selectedStudents.contains(info)) {
                    selectedStudents.add(info);
                }
                addStudentItem(info, 0);
            }else if (requestCode == REQUEST_REMOVE_STUDENT) {
                EvaStudentInfo info = (EvaStudentInfo) data.getSerializableExtra("result");
                // The edited roster student replaces its row in the adapter.
                studentAdapter.updateStudent(info);
            }
        }
    }

    /**
     * With 40 in the roster and 3 selected, the tabs read 3 checked and 37 waiting. The list holds
     * the roster minus selected guids, each given a sort letter and ordered by the comparator. The
     * adapter's ticked set is cleared because its rows are rebuilt.
     */
    void refreshTabs() {
        tab1View.setText(String.format("已检学生 %d", selectedStudents.size()));
        tab2View.setText(String.format("待检学生 %d", allStudents.size() - selectedStudents.size()));

        List<EvaStudentInfo> dataSource = new ArrayList<>();
        for (EvaStudentInfo item : allStudents) {
            boolean isSelected = false;
            for (EvaStudentInfo selectedInfo : selectedStudents) {
                if (selectedInfo.getGuid().equals(item.getGuid())) {
                    isSelected = true;
                    break;
                }
            }
            if (!isSelected) {
                // 获得汉字拼音首字母
                item.setSortLetters(getSortLetter(item.getName()));
                dataSource.add(item);
            }
        }
        // 根据a-z进行排序
        Collections.sort(dataSource, sortComparator);

        studentAdapter.getSelectedStudents().clear();
        studentAdapter.setStudents(dataSource);
    }

    /**
     * Returns the upper-case first pinyin letter, so a name spelled "li…" gives "L". A null or
     * empty name, or a first character outside A–Z, gives "#".
     */
    private String getSortLetter(String name) {
        String letter = "#";
        if (name == null || name.length() == 0) {
            return letter;
        }
        //汉字转换成拼音
        String pinyin = pinyinHelper.getSpelling(name);
        String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            letter = sortString.toUpperCase(Locale.CHINESE);
        }
        return letter;
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Leaves at once when nothing is selected. Otherwise it asks for confirmation before
     * discarding the unsubmitted data.
     */
    private void confirmExit() {
        if (CollectionUtils.isEmpty(selectedStudents)) {
            finish();
        } else {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage("数据尚未提交，是否退出？");
            dialog.setConfirmListener(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                }
            });
            dialog.show();
        }
    }
}
