/*
 * Shows a class's students sorted by the first letter of their name's spelling, lets the user pick
 * several and returns the choice to the caller. setupAdapter seeds the adapter with any students
 * passed in as "list". Each selection change redraws the chips and the submit label. loadStudents
 * fetches the class list, sets each student's sort letter, sorts and wires the title button to
 * select or clear all. The side bar jumps to a letter's first row, and submit returns the class id
 * with the selected students.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.adapter.EvaStudentAdapter;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.custom.contact.CharacterParser;
import com.torsalix.school.custom.contact.ContactBase;
import com.torsalix.school.custom.contact.SideBar;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.Pinyin4jUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.springframework.util.CollectionUtils;

@Controller(idFormat = "acs_?", layoutId = R.layout.activity_choose_student)
public class ChooseStudentActivity extends BaseActivity {
    @AutoInject
    MyApplication app;
    @AutoInject
    UserSession appRunData;
    @AutoInject
    LinearLayout chooseContainer;

    @AutoInject
    TextView dialog;
    @AutoInject
    SideBar sideBar;
    @AutoInject
    ListView mListView;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject
    TextView submitView;

    @Override
    protected void initialize() {
        setupViews();
    }

    private void setupViews() {
        setStatus(-1, true);
        titleFragment.setTitle("选择学生");
        titleFragment.getOkView().setVisibility(View.VISIBLE);
        titleFragment.getOkView().getPaint().setFakeBoldText(true);
        titleFragment.getOkView().setTextColor(Color.parseColor("#ff1f1f"));
        submitView.setText("完成");
        setupAdapter();
        setupSideBar();
        loadStudents();
        // Placeholder; loadStudents replaces this listener once a non-empty list arrives.
        titleFragment.getOkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    private void setupSideBar() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no student has that letter, so the list does not move.
                if (position != -1) {
                    mListView.setSelection(position);
                }

            }
        });
    }

    private CharacterParser characterParser;
    private List<EvaStudentInfo> students;
    private LetterComparator comparator;
    private EvaStudentAdapter adapter;

    /**
     * The student list starts empty and is filled in loadStudents; students passed in by the
     * caller are marked selected before any data loads.
     */
    private void setupAdapter() {
        sideBar.setTextView(dialog);
        characterParser = CharacterParser.getInstance();
        students = new ArrayList<EvaStudentInfo>();
        comparator = new LetterComparator();
        Collections.sort(students, comparator);
        adapter = new EvaStudentAdapter(ChooseStudentActivity.this, students);
        ArrayList<EvaStudentInfo> studentInfos = (ArrayList<EvaStudentInfo>) getIntent().getSerializableExtra("list");
        if (!CollectionUtils.isEmpty(studentInfos)) {
            adapter.getSelectedStudents().addAll(studentInfos);
        }
        adapter.setSelectionListener(new EvaStudentAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                refreshSubmitButton();
            }
        });
        mListView.setAdapter(adapter);
        refreshSubmitButton();
    }

    /**
     * Rebuilds every chip on each change instead of adding or removing one. With three selected
     * the label reads "完成（3）" on green; with none it is plain on grey.
     */
    void refreshSubmitButton() {
        Set<EvaStudentInfo> tempStudents = adapter.getSelectedStudents();
        chooseContainer.removeAllViews();
        if (CollectionUtils.isEmpty(tempStudents)) {
            submitView.setText("完成");
            submitView.setBackgroundColor(Color.parseColor("#cdcdcd"));
        } else {
            submitView.setText(String.format("完成（%d）", tempStudents.size()));
            submitView.setBackgroundColor(Color.parseColor("#17D230"));
        }
        for (EvaStudentInfo studentInfo : tempStudents) {
            TextView textView = new TextView(this);
            textView.setText(studentInfo.getName());
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.parseColor("#ff1f1f"));
            textView.setTextSize(12);
            // Chips are 50 dp wide; at density 2.0 that is 100 px, with a 5 px right margin. The
            // margin divides after truncating, so at 1.5 it is 7 / 2 = 3 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (50 * app.density), ViewGroup.LayoutParams.MATCH_PARENT);
            params.rightMargin = (int) (5 * app.density) / 2;
            textView.setLayoutParams(params);
            textView.setPadding((int) (5 * app.density), (int) (5 * app.density) * 3, (int) (5 * app.density), (int) (5 * app.density) * 3);
            chooseContainer.addView(textView);
        }
    }

    private void loadStudents() {
        requestMain.loadEvaStudentList(this, getIntent().getStringExtra("classid"), new DialogLoadingHandler<BaseObjResult<List<EvaStudentInfo>>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<List<EvaStudentInfo>>> result) {
                // Sort letters must be set before sorting, because the comparator reads them.
                for (EvaStudentInfo info : result.bodyObj.getData()) {
                    info.setSortLetters(getSortLetter(info.getName()));
                }
                students.clear();
                students.addAll(result.bodyObj.getData());
                Collections.sort(students, comparator);
                adapter.setStudents(students);
                // The adapter's selection may already cover every student from the caller's list,
                // so the title label is set from it right after loading.
                if (adapter.isAllSelected()) {
                    titleFragment.getOkView().setText("置空");
                } else {
                    titleFragment.getOkView().setText("全选");
                }
                if (!CollectionUtils.isEmpty(students)) {
                    titleFragment.getOkView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            adapter.toggleSelectAll();
                            if (adapter.isAllSelected()) {
                                titleFragment.getOkView().setText("置空");
                            } else {
                                titleFragment.getOkView().setText("全选");
                            }
                        }
                    });
                } else {
                    // With no students there is nothing to select or submit, so both buttons are
                    // hidden.
                    titleFragment.getOkView().setVisibility(View.GONE);
                    submitView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Uses the first letter of the name's spelling; an empty name or a spelling not starting with
     * A–Z gives "#", for example "Zhang" gives "Z".
     */
    private String getSortLetter(String name) {
        if (name == null || name.length() == 0) {
            return "#";
        }
        String pinyin = characterParser.getSpelling(name).substring(0, 1).toUpperCase(Locale.CHINESE);
        // 正则表达式，判断首字母是否是英文字母
        if (pinyin.matches("[A-Z]"))
            return pinyin.toUpperCase(Locale.CHINESE);
        else return "#";
    }

    /**
     * Unlike getSortLetter, this looks at the raw first character without spelling conversion and
     * returns null for a blank name.
     */
    private String getFirstLetter(String name) {
        if (name == null || "".equals(name.trim())) return null;
        String pinyin = name.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
        if (pinyin.matches("[A-Z]")) {
            return pinyin.toUpperCase(Locale.CHINESE);
        } else {
            return "#";
        }
    }

    public class LetterComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareLetters((EvaStudentInfo) lhs, (EvaStudentInfo) rhs);
        }

        /**
         * "@" sorts before every letter and "#" after every letter; other letters compare as
         * strings. For example "#" against "A" returns 1, so "#" rows go last.
         */
        public int compareLetters(EvaStudentInfo o1, EvaStudentInfo o2) {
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

    /**
     * Matches one or more characters in the common CJK range U+4E00 to U+9FA5.
     */
    String chineseRegex = "[\\u4E00-\\u9FA5]+";

    /**
     * Fills label with the first-letter spelling and value with the full spelling; null or empty
     * input gives an empty ContactBase.
     */
    public ContactBase toSortInfo(String chinese) {
        ContactBase sortInfo = new ContactBase();
        if (chinese != null && chinese.length() > 0) {
            sortInfo.label = Pinyin4jUtil.converterToFirstSpell(chinese);
            sortInfo.value = Pinyin4jUtil.converterToSpell(chinese);
        }
        return sortInfo;
    }

    @Override
    protected void addListener() {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit does nothing with an empty selection; otherwise the set is copied into an
                // ArrayList so it can go into the intent as a serializable list.
                if (!CollectionUtils.isEmpty(adapter.getSelectedStudents())) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("classid", getIntent().getStringExtra("classid"));
                    resultIntent.putExtra("list", new ArrayList<EvaStudentInfo>(adapter.getSelectedStudents()));
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
        });
    }

    /**
     * Closes without setting a result, so the caller receives RESULT_CANCELED.
     */
    public void close(View view) {
        finish();
    }
}
