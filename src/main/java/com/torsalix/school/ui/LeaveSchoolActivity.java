/*
 * Shows the head teacher's students as a list indexed by letter, and opens a leave-reason screen
 * for the student tapped. initialize registers on the event bus, binds an empty sortList to the
 * adapter and then calls loadStudents. The load callback turns each returned student into a
 * SortModel with its index letter and pinyin tokens, keeps sortList ordered with PinyinComparator
 * and hands it to the adapter. Item clicks and the side bar both read positions back through that
 * adapter, so a position always refers to its sorted data.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.view.View;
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
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.custom.contact.CharacterParser;
import com.torsalix.school.custom.contact.ContactAdapter2;
import com.torsalix.school.custom.contact.ContactBase;
import com.torsalix.school.custom.contact.PinyinComparator;
import com.torsalix.school.custom.contact.SideBar;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.SortModel;
import com.torsalix.school.util.Pinyin4jUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Controller(layoutId = R.layout.activity_leave_school, idFormat = "als_?")
public class LeaveSchoolActivity extends BaseActivity {

	@AutoInject
	UserSession appRunData;
	
	@AutoInject
	ListView listView;
	@AutoInject
	SideBar sideBar;// 侧面排序
	@AutoInject
	TextView dialog;// 选择的时候提示文字
	/**
	 * Created in initialize over sortList; the click and side bar listeners query it by position,
	 * so it must exist before any touch arrives.
	 */
	private ContactAdapter2 adapter;
	@AutoInject
	ZWEventBus bus;
	@AutoInject
	SchoolApi requestMain;

	private PinyinComparator comparator;
	// 名字解析引擎
	private CharacterParser contactManager;
	// 可排序的contactList
	private List<SortModel> sortList;
	
	String chineseRegex = "[\\u4E00-\\u9FA5]+";
	@AutoInject
	ImageView topImageView;

	@Override
	protected void addListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the adapter's sorted list, so the name and guid passed on
				// belong to the row on screen, not to the server's order.
				Intent intent=new Intent(LeaveSchoolActivity.this,LeaveReasonActivity.class);
				intent.putExtra("name", adapter.getModel(position).name);
				intent.putExtra("guid", adapter.getModel(position).guid);
				startActivity(intent);
			}
		});
		// 滑动选择
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no row starts with the touched letter, for
				// example touching Q with no Q names; the list then stays where it is.
				if (position != -1) {
					listView.setSelection(position);
				}
			}
		});
	}
	
	@Override
	protected void initialize() {
		bus.register(this);
		setStatus(false);
		contactManager = CharacterParser.getInstance();
		
		sortList = new ArrayList<SortModel>();
		comparator = new PinyinComparator();
		Collections.sort(sortList, comparator);
		// The adapter gets the same sortList instance that the load callback later appends to.
		adapter = new ContactAdapter2(LeaveSchoolActivity.this, sortList);
		listView.setAdapter(adapter);
		
		loadStudents();
	}
	
	public void startSum(View v) {
		startActivity(new Intent(this, ReadSumActivity.class));
	}
	

	void loadStudents() {
		// The logged-in user's head teacher value, as a string, selects the students, and 0 is
		// passed as given; a user must already be in UserSession, as LoginActivity sets it.
		requestMain.loadEvaStudents(this, String.valueOf(appRunData.getUser()
				.getHeadteacher()), 0,
				new DialogLoadingHandler<BaseObjResult<List<EvaStudentInfo>>>() {
					@Override
					public void postResult(
							ZWResult<BaseObjResult<List<EvaStudentInfo>>> t) {
						
						for (EvaStudentInfo info : t.bodyObj.getData()) {
							SortModel s = new SortModel();
							s.pic = info.getFaceimg();
							s.name = info.getName();
							s.guid = info.getGuid();
							// sortKey keeps the raw name, sortLetters the side bar letter and
							// sortToken the first-letter and full pinyin forms.
							s.sortKey = s.name;
							s.sortLetters = getSortLetter(s.name);
							s.sortToken = getPinyin(s.name);
							sortList.add(s);
							// Sorting after each add keeps sortList in PinyinComparator order by
							// the time updateList refreshes the adapter.
							Collections.sort(sortList, comparator);
						}

						adapter.updateList(sortList);
					}
				});
	}

	/**
	 * 
	 * @Description 获取拼音首字母
	 */
	private String getSortLetter(String str) {
		// A null or empty name is filed under '#'.
		if(str == null || str.length() == 0){
			return "#";
		}
		// Only the first character of the spelled form counts: a spelling starting with z gives Z,
		// and a digit or symbol fails the [A-Z] test and becomes '#'.
		String sortString = contactManager.getSpelling(str).substring(0, 1)
				.toUpperCase(Locale.CHINESE);
		if (sortString.matches("[A-Z]")) {
			sortString = sortString.toUpperCase(Locale.CHINESE);
		} else {
			sortString = "#";
		}
		return sortString;
	}

	/**
	 * 
	 * @Description 获取字母
	 */
	private String getSectionLetter(String s) {
		if (s == null || "".equals(s.trim())) {
			return null;
		}
		String sortString = s.trim().substring(0, 1)
				.toUpperCase(Locale.CHINESE);
		if (sortString.matches("[A-Z]")) {
			sortString = sortString.toUpperCase(Locale.CHINESE);
		} else {
			sortString = "#";
		}
		return sortString;
	}

	/**
	 * @Description 获取拼音首字母和全拼
	 */
	public ContactBase getPinyin(String s) {
		ContactBase sortToken = new ContactBase();
		// For null or empty input, label and value stay unset on the returned ContactBase.
		if (s != null && s.length() > 0) {
			sortToken.label = (Pinyin4jUtil.converterToFirstSpell(s));
			sortToken.value = (Pinyin4jUtil.converterToSpell(s));
		}
		return sortToken;
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy stops bus events from reaching a finished activity.
		bus.unregister(this);
		super.onDestroy();
	}
	
	/**
	 * LeaveSchoolPreActivity listens for the same tag, so one post closes both leave screens.
	 */
	@Subscribe(tag = "EVENT_CLOSE_LEAVE_ACTIVITY")
	public void close() {
		finish();
	}
}
