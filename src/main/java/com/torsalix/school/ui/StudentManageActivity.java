/*
 * Keeps one student list, the same list the adapter was built on, filled from the server and
 * re-sorted after every change. Each student gets a sort letter from its name's spelling, and
 * SortLetterComparator orders the list by that letter. The side bar, swipe delete and
 * tap-to-detail all work through adapter positions in this sorted order. addListener must run
 * before any load or delete callback, because it creates the list, comparator, parser and adapter
 * those callbacks use. Adding a student and returning from the detail screen both use request code
 * 1, and a RESULT_OK from either reloads the whole list.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.adapter.StudentAdapter;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.custom.DeleteDialog;
import com.torsalix.school.custom.contact.CharacterParser;
import com.torsalix.school.custom.contact.ContactBase;
import com.torsalix.school.custom.contact.SideBar;
import com.torsalix.school.custom.swipelistview.SwipeMenuCreator;
import com.torsalix.school.custom.swipelistview.SwipeMenu;
import com.torsalix.school.custom.swipelistview.SwipeMenuItem;
import com.torsalix.school.custom.swipelistview.SwipeMenuListView;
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

import org.apache.commons.lang.StringUtils;

/**
 * Lists the students of the class chosen in SchoolTreeCommonActivity (the intent's classid and
 * classname), else of the head teacher's own class, sorted by initial letter. The side bar jumps to
 * a letter, a swipe deletes a student, and a tap opens the student's detail.
 */
@Controller(layoutId = R.layout.activity_student_manage, idFormat = "asm_?")
public class StudentManageActivity extends BaseActivity {
	@AutoInject
	LinearLayout container;

	@AutoInject
	SchoolApi requestMain;
	@AutoInject
	ZWEventBus bus;
	@AutoInject
	SwipeMenuListView mListView;
	@AutoInject
	UserSession appRunData;
	@AutoInject
	TitleLightFragment titleFragment;
	@AutoInject
	TextView countView;
	@AutoInject
	TextView classView;
	@AutoInject
	SideBar sideBar;
	@AutoInject
	TextView dialog;

	/**
	 * Created once in addListener and handed to the adapter. Later loads clear and refill this
	 * same list instead of replacing it, so the adapter and the delete handler keep referring to
	 * the same objects.
	 */
	private List<EvaStudentInfo> students;
	private StudentAdapter adapter;
	private CharacterParser characterParser;
	/**
	 * Shared by the initial sort, each reload and each delete, so every update produces the same
	 * letter order.
	 */
	private SortLetterComparator sortComparator;

	@Override
	protected void initialize() {
		setStatus(-1, true);
		bus.register(this);
		titleFragment.setTitle("学生名单及家长绑定");
		titleFragment.getOkView().setVisibility(View.VISIBLE);
		titleFragment.getOkView().setText("添加学生");
		titleFragment.getOkView().setTextColor(
				Color.parseColor("#4a85f0"));
		// defaultIfEmpty treats a null or "" classname extra the same, so without a chosen class
		// the head teacher's own class name is shown.
		classView.setText("班级："+StringUtils.defaultIfEmpty(getIntent().getStringExtra("classname"), appRunData.getUser().getHeaderClassName()));
		// Shows only the label until loadStudents or a delete fills in the number.
		countView.setText("人数：");

		titleFragment.getOkView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(StudentManageActivity.this,
						StudentAddActivity.class), 1);
			}
		});
	}

	protected void onDestroy() {
		bus.unregister(this);
		super.onDestroy();
	}

	@Override
	protected void addListener() {
		sideBar.setTextView(dialog);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		students = new ArrayList<EvaStudentInfo>();
		sortComparator = new SortLetterComparator();
		Collections.sort(students, sortComparator);
		adapter = new StudentAdapter(this, students);
		mListView.setAdapter(adapter);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no student has that letter, and then the
				// list stays where it is.
				if (position != -1) {
					mListView.setSelection(position);
				}

			}
		});
		
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem openItem = new SwipeMenuItem(
						StudentManageActivity.this);
				// The single menu item's id. The click handler below ignores the id and the index
				// and always treats a click as delete.
				openItem.setId(2);
				openItem.setTitle("删除");
				openItem.setWidth(150);
				openItem.setBackground(new ColorDrawable(getResources().getColor(
						R.color.app_red)));
				openItem.setTitleColor(Color.WHITE);
				openItem.setTitleSize(15);
				menu.addMenuItem(openItem);
			}
		};
		mListView.setMenuCreator(creator);

		// step 2. listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// The student is captured when the menu is clicked, so the later delete callback
				// acts on that object even if the list changes while the dialog is open.
				final EvaStudentInfo student = (EvaStudentInfo) adapter.getItem(position);

				DeleteDialog deleteDialog = new DeleteDialog(
						StudentManageActivity.this);
				deleteDialog.setListener(new DeleteDialog.DeleteListener() {

					@Override
					public void onDelete() {
						requestMain.deleteStudent(
								StudentManageActivity.this, student.getGuid(),
								student.getSchoolid(), student.getClassid(),
								new DialogLoadingHandler<BaseObjResult<String>>() {
									@Override
									public void postResult(
											ZWResult<BaseObjResult<String>> r) {
										// The row is removed locally only after the server reports
										// success. On failure the list and count stay unchanged.
										if (r.bodyObj.isSuccess()) {
											// Removal goes by the object taken from the adapter,
											// which is an element of this same list, so exactly
											// that student is dropped before re-sorting.
											students.remove(student);
											Collections.sort(students,
													sortComparator);
											adapter.setStudents(students);
											countView.setText("人数："
													+ students.size() + "人");
										}
									}

								});
					}
				});
				deleteDialog.show();
				return false;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				EvaStudentInfo student = (EvaStudentInfo) adapter.getItem(position);
				Intent intent = new Intent(StudentManageActivity.this,
						StudentDetailActivity.class);
				intent.putExtra("info", student);
				startActivityForResult(intent, 1);
			}

		});

		loadStudents();
	}

	private void loadStudents() {
		// Uses the classid extra from the class chooser when present, otherwise the user's
		// headteacher value turned into a string. Either one is sent as the id for the request.
		String headTeacherId = StringUtils.defaultIfEmpty(getIntent().getStringExtra("classid"), String.valueOf(appRunData.getUser().getHeadteacher()));
		requestMain.loadEvaStudents(this,
				headTeacherId, 1,
				new DialogLoadingHandler<BaseObjResult<List<EvaStudentInfo>>>() {

					@Override
					public void postResult(
							ZWResult<BaseObjResult<List<EvaStudentInfo>>> r) {
						// The count is taken from the server's list size before that list is
						// copied into students.
						countView.setText("人数：" + r.bodyObj.getData().size()
								+ "人");
						for (EvaStudentInfo student : r.bodyObj.getData()) {
							// Each load sets descr and incr back to 0 and computes the sort letter
							// before sorting. Without the letter, the comparator would call equals
							// on a missing value.
							student.setDescr(0f);
							student.setIncr(0f);
							student.setSortLetters(getSortLetter(student
									.getName()));
						}
						// Clearing and refilling in place keeps the adapter's reference valid, and
						// replaces rows from an earlier load instead of adding to them.
						students.clear();
						students.addAll(r.bodyObj.getData());
						Collections.sort(students, sortComparator);
						adapter.setStudents(students);

					}
				});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 covers both the add screen and the detail screen. Any other code, or a
		// result other than OK, leaves the list as it is.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			loadStudents();
		}
	}

	/**
	 * Returns an uppercase letter A to Z, or "#". For example, a spelling that starts with "zh"
	 * gives "Z", and a null or empty name gives "#" without calling the parser.
	 */
	private String getSortLetter(String sortStr) {
		if (sortStr == null || sortStr.length() == 0)
			return "#";
		String sortString = characterParser.getSpelling(sortStr).substring(0, 1)
				.toUpperCase(Locale.CHINESE);
		// Anything that is not a plain Latin letter after uppercasing, such as a digit or
		// punctuation, falls into the "#" group.
		if (sortString.matches("[A-Z]")) {
			return sortString.toUpperCase(Locale.CHINESE);
		} else {
			return "#";
		}
	}

	private String getInitialLetter(String name) {
		if (name == null || "".equals(name.trim()))
			return null;
		String nameTrim = name.trim();
		String letter = nameTrim.substring(0, 1).toUpperCase(Locale.CHINESE);
		if (letter.matches("[A-Z]")) {
			return letter.toUpperCase(Locale.CHINESE);
		} else {
			return "#";
		}
	}

	/**
	 * Equal letters compare as 0, so names with the same letter keep the order the server sent,
	 * because Collections.sort is stable. "@" sorts first, "#" sorts last, and other letters sort
	 * alphabetically.
	 */
	class SortLetterComparator implements Comparator {
		public int compare(Object lhs, Object rhs) {
			EvaStudentInfo left = (EvaStudentInfo) lhs;
			EvaStudentInfo right = (EvaStudentInfo) rhs;
			return compareSortLetters(left, right);
		}

		public int compareSortLetters(EvaStudentInfo lhs, EvaStudentInfo rhs) {
			if (lhs.getSortLetters().equals(rhs.getSortLetters())) {
				return 0;
			} else if (lhs.getSortLetters().equals("@") || rhs.getSortLetters().equals("#")) {
				return -1;
			} else if (lhs.getSortLetters().equals("#") || rhs.getSortLetters().equals("@")) {
				return 1;
			} else {
				// An ordinary string comparison. For example, "B" against "D" gives a negative
				// value, so B comes first.
				return lhs.getSortLetters().compareTo(rhs.getSortLetters());
			}
		}
	}

	// 将中文转换成拼音
	public ContactBase toPinyinInfo(String word) {
		ContactBase info = new ContactBase();
		// A null or empty word returns a ContactBase with label and value left unset.
		if (word == null || word.length() <= 0) {
			return info;
		}
		info.label = Pinyin4jUtil.converterToFirstSpell(word);
		info.value = Pinyin4jUtil.converterToSpell(word);
		return info;
	}
}
