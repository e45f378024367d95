/*
 * Shows a class's students in a list with a letter side index and lets the user award or deduct
 * points by tapping a row or by holding a record button and speaking. `updateStudents` fills the
 * shared `studentInfos` list and sorts it in place. The adapter, the row click handler, the side
 * bar and the voice matcher all read that same list. A tap goes through `showStudentDialog` and
 * `showDialogWithPrises` to a reusable `PriseDialog`. Choosing a prise there sends a review
 * request, plays the score animation and posts `EVENT_REFRESH_STUDENTLIST`. Bus registration in
 * `onCreateView` is paired with unregistration in `onDestroy`.
 */
package com.torsalix.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.adapter.EvaScoreAdapter;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.custom.RippleBackground;
import com.torsalix.school.custom.contact.CharacterParser;
import com.torsalix.school.custom.contact.SideBar;
import com.torsalix.school.custom.PriseDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.PriseInfo;
import com.torsalix.school.entity.PriseListEvent;
import com.torsalix.school.ui.EvaDetailActivity;
import com.torsalix.school.ui.SpeakResultActivity;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.Pinyin4jUtil;
import com.torsalix.school.util.SunFlowHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.springframework.util.CollectionUtils;

@Controller(idFormat = "aes_?", layoutId = R.layout.fragment_evastudent)
public class EvaStudentListFragment extends BaseFragment {

    private SideBar sideBar;
    private TextView dialog;
    /**
     * This one list instance is handed to the adapter and is only ever cleared, refilled and
     * re-sorted in place, so the adapter, the click positions and the voice matcher all see the
     * same contents in the same order.
     */
    private ArrayList<EvaStudentInfo> studentInfos;
    private EvaScoreAdapter adapter;
    ListView sortListView;
    private CharacterParser characterParser;
    /**
     * The two comparators switch the list between grouping by first letter and the order in which
     * students arrived in `updateStudents`.
     */
    private LetterComparator letterComparator;
    private SortComparator sortComparator;
    @AutoInject
    ZWEventBus bus;

    /**
     * Created on first use and then reused; later calls replace its contents through `setData`
     * instead of building a new dialog.
     */
    PriseDialog priseDialog;

    @AutoInject
    RippleBackground contentAnim;

    @AutoInject
    ImageView recordView;

    @AutoInject
    SchoolApi requestMain;

    @AutoInject
    UserSession appRunData;

    /**
     * 语音助手
     */
    SunFlowHelper speechHelper;

    /**
     * 表扬信息
     */
    List<PriseInfo> priseList;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // Registration lets the `@Subscribe` methods below receive their tags; `onDestroy` undoes
        // it.
        bus.register(this);

        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);

        dialog = (TextView) rootView.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sortListView = (ListView) rootView.findViewById(R.id.lv_contacts);

        characterParser = CharacterParser.getInstance();

        studentInfos = new ArrayList<>();
        letterComparator = new LetterComparator();
        sortComparator = new SortComparator();
        Collections.sort(studentInfos, letterComparator);
        // The adapter gets the same list object that is sorted and refilled later, so changes to
        // `studentInfos` reach it without a new adapter.
        adapter = new EvaScoreAdapter(getContext(), studentInfos);
        sortListView.setAdapter(adapter);

        //isvip为1时隐藏语音按钮
        if (appRunData.getLastResult() != null && appRunData.getLastResult().getIsvip() == 1) {
            recordView.setVisibility(View.GONE);
        }
        // Pressing starts the ripple and recording, and releasing stops them. Returning true
        // consumes every event, so the view gets no click handling of its own.
        recordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    contentAnim.stopRippleAnimation();
                    if (speechHelper.isRecording()) {
                        speechHelper.stopRecord();
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    contentAnim.startRippleAnimation();
                    // The helper is built and given its recognition callback only on the first
                    // press; every later press reuses it and just starts a new recording.
                    if (speechHelper == null) {
                        speechHelper = new SunFlowHelper();
                        speechHelper.init(getContext(), new SunFlowHelper.SunFlowOnTextSpeakListener() {
                            @Override
                            public void onTextSpeak(String words) {

                                //匹配的学生信息
                                ArrayList<EvaStudentInfo> matchStudents = new ArrayList<EvaStudentInfo>();

                                Log.i("匹配源", words);

                                //将说出的话转化成拼音
                                String pinyin = Pinyin4jUtil.converterToSpell(words.replaceAll("。", "").replaceAll("，", "").replaceAll(" ", ""));
                                // Full-width punctuation and spaces are removed before conversion
                                // so the spoken text becomes one continuous spelling. The same two
                                // conversions are applied to names and prise titles below, so both
                                // sides are compared in the same form.
                                String convertSpokenPinyin = Pinyin4jUtil.convertSimilarPinYin(pinyin);

                                //匹配学生
                                for (EvaStudentInfo info : studentInfos) {
                                    //兼容多音字
                                    String namePinyin = Pinyin4jUtil.converterToSpell(info.getName());
                                    namePinyin = Pinyin4jUtil.convertSimilarPinYin(namePinyin);

                                    //分批整理
                                    String[] pinyins = null;
                                    // When a spelling holds commas, each comma-separated reading
                                    // is tested on its own. A student matches if any reading is a
                                    // substring of the spoken spelling, for example spoken
                                    // "zhangsanjiafen" contains the reading "zhangsan".
                                    if (namePinyin.contains(",")) {
                                        pinyins = namePinyin.split(",");
                                    } else {
                                        pinyins = new String[]{namePinyin};
                                    }
                                    for (String temPinyin : pinyins) {
                                        Log.i("开始匹配", convertSpokenPinyin + "比" + temPinyin + "=====>" + info.getName());
                                        if (convertSpokenPinyin.contains(temPinyin)) {
                                            // A student whose several readings all match is still
                                            // added only once.
                                            if (!matchStudents.contains(info)) {
                                                matchStudents.add(info);
                                            }
                                            Log.e("匹配成功", convertSpokenPinyin + "比" + temPinyin + "=====>" + info.getName());
                                        }
                                    }
                                }

                                //匹配奖状
                                PriseInfo matchPriseInfo = null;
                                if (priseList != null) {
                                    for (PriseInfo priseInfo : priseList) {
                                        // Titles pass through `CommonUtil.decode` before spelling,
                                        // the same way titles are shown in the log lines; student
                                        // names above are spelled without decoding.
                                        String priseContent = Pinyin4jUtil.converterToSpell(CommonUtil.decode(priseInfo.getTitle()));
                                        priseContent = Pinyin4jUtil.convertSimilarPinYin(priseContent);

                                        //分析多音字
                                        String[] priseContents = null;
                                        if (priseContent.contains(",")) {
                                            priseContents = priseContent.split(",");
                                        } else {
                                            priseContents = new String[]{priseContent};
                                        }
                                        for (String temPrise : priseContents) {
                                            Log.i("开始匹配", convertSpokenPinyin + "比" + temPrise + "=====>" + CommonUtil.decode(priseInfo.getTitle()));
                                            if (convertSpokenPinyin.contains(temPrise)) {
                                                Log.e("匹配成功", convertSpokenPinyin + "比" + temPrise + "=====>" + CommonUtil.decode(priseInfo.getTitle()));
                                                // There is no break, so when several prises match,
                                                // the last matching one in `priseList` is the one
                                                // kept.
                                                matchPriseInfo = priseInfo;
                                            }
                                        }
                                    }
                                }

                                //匹配到了学生时直接进入识别结果页面
                                if (!CollectionUtils.isEmpty(matchStudents)) {
                                    Intent resultIntent = new Intent(getContext(), SpeakResultActivity.class);
                                    resultIntent.putExtra("students", matchStudents);
                                    resultIntent.putExtra("priseinfo", matchPriseInfo);
                                    resultIntent.putExtra("allStudents", studentInfos);
                                    // The prise list is copied into an `ArrayList` so the extra
                                    // carries a concrete list type; it stays null if the list has
                                    // not loaded yet.
                                    resultIntent.putExtra("allPriseinfos", priseList != null ? new ArrayList<PriseInfo>(priseList) : null);
                                    resultIntent.putExtra("classname", getActivity().getIntent().getStringExtra("classname"));
                                    resultIntent.putExtra("classid", getActivity().getIntent().getStringExtra("classid"));
                                    // Starting through the host activity sends the result to that
                                    // activity's `onActivityResult` under `speakRequestCode`, not
                                    // to this fragment.
                                    getActivity().startActivityForResult(resultIntent, speakRequestCode);
                                }
                            }
                        });
                    }
                    speechHelper.startRecord();
                }
                return true;
            }
        });

        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes `studentInfos` directly, which is correct because the
                // adapter displays that same list in the same order.
                EvaStudentInfo evaStudentInfo = studentInfos.get(position);
                List<EvaStudentInfo> students = new ArrayList<EvaStudentInfo>();
                students.add(evaStudentInfo);
                showStudentDialog(students);
            }
        });

        // This early load lets voice matching and the dialog use prises right away. Until the
        // response arrives, `priseList` is null, so voice matching skips prises and
        // `showStudentDialog` loads them itself.
        requestMain.loadPriseList(getActivity(), new DialogLoadingHandler<List<PriseInfo>>() {
            @Override
            public void postResult(ZWResult<List<PriseInfo>> response) {
                priseList = response.bodyObj;
            }
        });

        // Posting this tag asks its subscribers to reload the student list at startup; the same
        // tag is posted again after each review.
        bus.post("EVENT_REFRESH_STUDENTLIST");
    }

    /**
     * 语音识别结果页面的请求码
     */
    final int speakRequestCode = 2;

    /**
     * Reloads prises when the tag is posted, stores them for this fragment, and then rebroadcasts
     * them as a `PriseListEvent` so other subscribers get the same new list.
     */
    @Subscribe(tag = "EVENT_REFRESH_PRISEINFO")
    public void requestPriseList() {
        requestMain.loadPriseList(getActivity(), new DialogLoadingHandler<List<PriseInfo>>() {
            @Override
            public void postResult(ZWResult<List<PriseInfo>> response) {
                priseList = response.bodyObj;
                PriseListEvent event = new PriseListEvent();
                event.priseInfoList = response.bodyObj;
                bus.post(event);
            }
        });
    }

    /**
     * Makes sure prises are present before the dialog is built. On a cold start it waits for the
     * request and opens the dialog from the callback.
     */
    public void showStudentDialog(final List<EvaStudentInfo> students) {
        if (priseList == null) {
            requestMain.loadPriseList(getActivity(), new DialogLoadingHandler<List<PriseInfo>>() {
                @Override
                public void postResult(ZWResult<List<PriseInfo>> response) {
                    priseList = response.bodyObj;
                    showDialogWithPrises(students, priseList);
                }
            });
        } else {
            showDialogWithPrises(students, priseList);
        }
    }

    public void showDialogWithPrises(final List<EvaStudentInfo> students, List<PriseInfo> priseLists) {
        if (priseDialog == null) {
            // The class id comes from the host activity's launch intent, as it does for every
            // request and screen opened from this fragment.
            priseDialog = new PriseDialog(getContext(), students, priseLists, null, getActivity().getIntent().getStringExtra("classid"));
        } else {
            priseDialog.setData(students, priseLists, null, getActivity().getIntent().getStringExtra("classid"));
        }
        // The listener is replaced on every call so that its captured `students` always refers to
        // the current selection, even though the dialog is reused.
        priseDialog.setListener(new PriseDialog.OnPriseListener() {
            @Override
            public void onPriseSelected(List<EvaStudentInfo> studentInfos, PriseInfo info) {
                //班级积分评比
                if (studentInfos == null) {
                    // A null student list means the review is for the whole class, so no student
                    // ids or names are sent and no row animation plays.
                    requestMain.addClassReview(getActivity(), getActivity().getIntent().getStringExtra("classid"), null, null, info, new DialogLoadingHandler<BaseObjResult<String>>() {
                        @Override
                        public void postResult(ZWResult<BaseObjResult<String>> response) {
                            bus.post("EVENT_REFRESH_STUDENTLIST");
                        }
                    });
                } else {

                    // Builds comma-joined ids and decoded names, then cuts the trailing comma with
                    // `substring`. For example, ids a and b give "a,b," and then "a,b".
                    final StringBuffer buffer = new StringBuffer();
                    final StringBuffer nameBuffer = new StringBuffer();
                    for (EvaStudentInfo stude : studentInfos) {
                        buffer.append(stude.getGuid());
                        buffer.append(",");
                        nameBuffer.append(CommonUtil.decode(stude.getName()));
                        nameBuffer.append(",");
                    }

                    // The animation runs before the request is sent, so it shows immediately and
                    // does not wait for the server response.
                    playScoreAnimation(info.getScore(), studentInfos);
                    requestMain.addStudentReview(getActivity(), buffer.substring(0, buffer.length() - 1), nameBuffer.substring(0, nameBuffer.length() - 1), info, getActivity().getIntent().getStringExtra("classid"), info.getIcon(), new DialogLoadingHandler<BaseObjResult<String>>() {
                        @Override
                        public void postResult(ZWResult<BaseObjResult<String>> response) {
                            //刷新列表
                            bus.post("EVENT_REFRESH_STUDENTLIST");
                        }
                    });
                }
            }

            @Override
            public void onStudentSelected(String guid) {
                // Builds the label passed to the detail page: a fixed whole-class text when
                // `students` is null, a group text when several students are selected, or the
                // single student's name otherwise.
                StringBuffer name = new StringBuffer();
                if (students == null) {
                    name.append("全班");
                } else {
                    if (students.size() > 1) {
                        for (EvaStudentInfo info : students) {
                            name.append("多人");
                        }
                    } else {
                        name.append(students.get(0).getName());
                    }
                }

                //打开详情
                Intent intent = new Intent(getContext(), EvaDetailActivity.class);
                intent.putExtra("classid", getActivity().getIntent().getStringExtra("classid"));
                intent.putExtra("classname", getActivity().getIntent().getStringExtra("classname"));
                intent.putExtra("stuguid", guid);
                intent.putExtra("name", name.toString());
                startActivity(intent);
            }
        });
        priseDialog.show();
    }

    /**
     * 大于0是加分，小于0是减分
     *
     * @param score
     */
    public void playScoreAnimation(final float score, final List<EvaStudentInfo> students) {
        //加分动画
        for (int i = sortListView.getFirstVisiblePosition(); i < sortListView.getLastVisiblePosition(); i++) {
            View view = sortListView.getChildAt(i);
            if (view != null) {
                final TextView animView = (TextView) view.findViewById(R.id.ies_animView);
                TextView title = (TextView) view.findViewById(R.id.title);
                if (score > 0) {
                    animView.setBackgroundResource(R.drawable.bg_eva_anim_up);
                } else {
                    animView.setBackgroundResource(R.drawable.bg_eva_anim_bottom);
                }

                // The flag starts true when no student list is given; otherwise a row qualifies
                // only if its title equals a student's raw `getName()`.
                boolean isStudent = (students == null);
                for (EvaStudentInfo info : students) {
                    if (info.getName().equals(title.getText().toString())) {
                        isStudent = true;
                        break;
                    }
                }
                if (isStudent) {
                    animView.setText(String.valueOf(score));
                    AnimationSet animationSet = new AnimationSet(false);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(700);

                    // A score of zero counts as a deduction here. For example, -2 moves the label
                    // down by its own height while +1 moves it up, with both fading out over the
                    // same 700 ms.
                    float toY = 0;
                    if (score > 0) {
                        toY = -1f;
                    } else {
                        toY = 1f;
                    }
                    // `RELATIVE_TO_SELF` values are fractions of the label's own size, so -1 moves
                    // it exactly one label height up.
                    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, toY);
                    animation.setDuration(700);

                    animationSet.addAnimation(animation);
                    animationSet.addAnimation(alphaAnimation);

                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hiding the label at the end keeps the score text from staying
                            // visible after it fades.
                            animView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    animView.setVisibility(View.VISIBLE);
                    animView.startAnimation(animationSet);
                }
            }
        }

    }

    /**
     * Shows the side bar with letter grouping and letter order, or hides it and restores arrival
     * order. The list is sorted in place before the adapter is refreshed.
     */
    public void setSideBarVisible(boolean isVisible) {
        if (isVisible) {
            sideBar.setVisibility(View.VISIBLE);
            adapter.setShowLetters(true);
            Collections.sort(studentInfos, letterComparator);
        } else {
            sideBar.setVisibility(View.GONE);
            adapter.setShowLetters(false);
            Collections.sort(studentInfos, sortComparator);
        }
        adapter.setStudents(studentInfos);
    }

    /**
     * Each student's index in the incoming list is stored as its sort value so `SortComparator`
     * can restore this order later. For example, the third student gets sort 2.
     */
    public void updateStudents(List<EvaStudentInfo> infos) {
        for (int index = 0; index < infos.size(); index++) {
            EvaStudentInfo info = infos.get(index);
            info.setSort(index);
            String sortLetter = getSortLetter(info.getName());
            info.setSortLetters(sortLetter);
        }
        // Clearing and refilling, instead of assigning a new list, keeps the instance that the
        // adapter and the listeners already hold.
        studentInfos.clear();
        studentInfos.addAll(infos);
        Collections.sort(studentInfos, letterComparator);
        adapter.setStudents(studentInfos);
    }

    /**
     * A raw `Comparator` that casts both arguments, so the list must contain only `EvaStudentInfo`
     * objects.
     */
    public class LetterComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareLetters((EvaStudentInfo) lhs, (EvaStudentInfo) rhs);
        }

        public int compareLetters(EvaStudentInfo o1, EvaStudentInfo o2) {
            // 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
            if (o1.getSortLetters().equals(o2.getSortLetters())) {
                return 0;
            } else if (o1.getSortLetters().equals("@")
                    || o2.getSortLetters().equals("#")) {
                return -1;
            } else if (o1.getSortLetters().equals("#")
                    || o2.getSortLetters().equals("@")) {
                return 1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }
    }

    public class SortComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareSort((EvaStudentInfo) lhs, (EvaStudentInfo) rhs);
        }

        public int compareSort(EvaStudentInfo o1, EvaStudentInfo o2) {
            // Subtracting the stored indexes orders students ascending by their position in the
            // last `updateStudents` call.
            return o1.getSort() - o2.getSort();
        }
    }

    /**
     * Returns the upper-cased first character of the name's spelling when it is A to Z. A null or
     * empty name, or a spelling that starts with a digit or a symbol, gets "#", which
     * `LetterComparator` places at the end.
     */
    private String getSortLetter(String input) {
        if (input == null || input.length() == 0) {
            return "#";
        }
        String pinyin = characterParser.getSpelling(input);
        String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);
        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            return sortString.toUpperCase(Locale.CHINESE);
        } else {
            return "#";
        }
    }

    /**
     * Closes the dialog when this tag is posted, but only if it exists and is showing, so posting
     * the tag with no open dialog is harmless.
     */
    @Subscribe(tag = "EVENT_CLOSE_PRESEDIALOG")
    public void closePriseDialog() {
        if (priseDialog != null && priseDialog.isShowing()) {
            priseDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before the fragment is destroyed stops bus tags from reaching this
        // instance and the views it holds.
        bus.unregister(this);
        super.onDestroy();
    }
}
