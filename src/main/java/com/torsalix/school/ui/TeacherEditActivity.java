/*
 * Edits a teacher account: its name, the classes it teaches, at most one head-teacher class, and,
 * in manage mode, deletion of the account. On start it loads the teacher's classes for the "id"
 * extra, and refreshClassList draws one row per selected class with a toggleable head-teacher
 * label. ChooseGradeClassActivity replaces the selection through onActivityResult, which then
 * redraws the rows. Saving checks the name and the class list, builds an id string and calls
 * updateTeacher. Saving or deleting returns RESULT_OK with the launching intent, carrying the name
 * and sometimes a relogin flag.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.custom.ConfirmDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.SchoolTreeInfo;
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

@Controller(idFormat="ar_?",layoutId=R.layout.activity_teacheredit)
public class TeacherEditActivity extends BaseActivity {

	@AutoInject
	SchoolApi requestMain;
	@AutoInject
	LinearLayout mainLayout;
	@AutoInject
	UserSession appRunData;
	
	@AutoInject
	MyApplication app;
	@AutoInject
	TitleLightFragment titleFragment;
	@AutoInject(clickSelector="OnClick")
	TextView canSeeView,countView,nextView;
	@AutoInject
	LinearLayout classLayout;
	@AutoInject
	EditText nameEdit;
	
	private final static int REQUEST_CHOOSE_CLASS = 1;
	/**
	 * Classes the teacher teaches, each keyed by getId; this list is sent to the chooser and drawn
	 * as rows.
	 */
	ArrayList<SchoolTreeInfo> selectedClasses = new ArrayList<SchoolTreeInfo>();
	/**
	 * The head-teacher class, or null when none is chosen; on save, null is sent as "0".
	 */
	SchoolTreeInfo classTeacher;
	

	@Override
	protected void initialize() {
		setStatus(-1,true);
		titleFragment.getBackView().setVisibility(View.GONE);
		
		requestMain.getTeacherClasses(this, String.valueOf(getIntent().getIntExtra("id",0)), new DialogLoadingHandler<BaseObjResult<List<SchoolTreeInfo>>>() {
			@Override
			public void postResult(
					ZWResult<BaseObjResult<List<SchoolTreeInfo>>> result) {
				// A class flagged 2 becomes the head-teacher class and is not added to
				// selectedClasses; every other class is added.
				for(SchoolTreeInfo item : result.bodyObj.getData()){
					// Copies classid into id, because the row matching, highlightClassTeacher and
					// the save string all compare and send getId.
					item.setId(item.getClassid());
					if(item.getFlag() == 2) 	classTeacher = item;
					else						selectedClasses.add(item);
				}
				refreshClassList();
			}
		});
		
		nameEdit.setText(StringUtils.trimToEmpty(getIntent().getStringExtra("name")));
		// The delete button on the title bar is set up only when the caller passes "manage" as
		// true.
		if(!getIntent().getBooleanExtra("manage", false))		return;
		
		titleFragment.getOkView().setText("删除此账号");
		titleFragment.getOkView().setTextColor(getResources().getColor(R.color.app_red));
		titleFragment.getOkView().getPaint().setFakeBoldText(true);
		titleFragment.getOkView().setOnClickListener(OnClick);
		titleFragment.getOkView().setVisibility(View.VISIBLE);
	}

	@Override
	protected void addListener() {
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.hideKeyboard(TeacherEditActivity.this);
			}
		});
	}
	
	/**
	 * Rebuilds every row from scratch on each call, so it is safe to run after both the initial
	 * load and a new choice of classes.
	 */
	private void refreshClassList(){
		classLayout.removeAllViews();
		// Converts 10dp to pixels; with density 2 this gives 20px.
		final int patting = (int) (10 * app.density);
		final int shadowRadius = (int) (10 * app.density);
		countView.setText(String.format("共选%d个班级", selectedClasses==null?0:(selectedClasses).size()));
		for(final SchoolTreeInfo item : selectedClasses){
			LinearLayout layout = new LinearLayout(TeacherEditActivity.this);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			
			RelativeLayout layout2 = new RelativeLayout(TeacherEditActivity.this);
			layout2.setPadding(0, patting, 0, patting);
			
			TextView text = new TextView(TeacherEditActivity.this);
			final TextView text2 = new TextView(TeacherEditActivity.this);
			// This id lets highlightClassTeacher find each row's label through findViewById.
			text2.setId(R.id.item_classheader);
			text2.setPadding(patting, 0, patting, 0);
			text.getPaint().setFakeBoldText(true);
			text.setTextSize(16);
			text2.setTextSize(12);
			text.setTextColor(Color.BLACK);
			text2.setTextColor(Color.BLACK);
			text2.setGravity(Gravity.CENTER);
			text2.setPadding(0, (int)(patting/5f), 0, (int)(patting/5f));
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)(70*app.density),LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params2.addRule(RelativeLayout.CENTER_VERTICAL);
			
			// One shared weight-1 params object gives the name text and the label container equal
			// halves of the row width.
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			linearParams.weight = 1;
			text.setLayoutParams(linearParams);
			layout2.setLayoutParams(linearParams);
			layout.addView(text);
			
			layout2.addView(text2, params2);
			layout.addView(layout2);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			text.setText(String.format("%s%s", StringUtils.trimToEmpty(item.getParentName()),item.getName()));
			
			// Rows are matched to the head teacher by id, so a different SchoolTreeInfo instance
			// with the same id still shows as selected.
			if(classTeacher!=null && item.getId().equals(classTeacher.getId())){
				text2.setText("班主任");
				text2.setSelected(true);
				text2.setTextColor(Color.parseColor("#8ad673"));
			}else{
				text2.setText("非班主任");
				text2.setTextColor(Color.parseColor("#999999"));
			}
			
			GradientDrawable bg1 = new GradientDrawable();
			bg1.setCornerRadius(shadowRadius);
			bg1.setColor(Color.parseColor("#f5f5f5"));
			bg1.setStroke(2, Color.parseColor("#999999"));
			
			GradientDrawable bg2 = new GradientDrawable();
			bg2.setCornerRadius(shadowRadius);
			bg2.setColor(Color.parseColor("#f0f7ea"));
			bg2.setStroke(2, Color.parseColor("#8ad673"));
			// A StateListDrawable uses the first state set that matches, so the empty catch-all
			// set must be added after state_selected.
			StateListDrawable listDrawable = new StateListDrawable();
			listDrawable.addState(new int[]{ android.R.attr.state_selected }, bg2);
			listDrawable.addState(new int[0], bg1);
			text2.setBackground(listDrawable);
			// The tag carries the row's class, so listeners and highlightClassTeacher read the
			// class from the view instead of from the loop variable.
			text2.setTag(item);
			
			classLayout.addView(layout);
			
			// The selection is toggled first, and the new selected state then decides whether this
			// class becomes the head teacher or whether classTeacher is cleared. Clicking the
			// current head teacher again therefore removes it.
			layout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					highlightClassTeacher(((SchoolTreeInfo)text2.getTag()).getId());
					if(text2.isSelected()){
						classTeacher = (SchoolTreeInfo) text2.getTag();
						text2.setText("班主任");
						text2.setTextColor(Color.parseColor("#8ad673"));
					}else{
						classTeacher = null;
						text2.setText("非班主任");
						text2.setTextColor(Color.parseColor("#999999"));
					}
				}
			});
		}
	}
	
	/**
	 * Flips the label whose tag id matches and deselects and resets every other row, so at most
	 * one label stays selected. It expects each child of classLayout to hold an item_classheader
	 * label tagged with a SchoolTreeInfo.
	 */
	private void highlightClassTeacher(String id){
		for(int i=0;i<classLayout.getChildCount();i++){
			TextView text2 = (TextView)classLayout.getChildAt(i).findViewById(R.id.item_classheader);
			if(((SchoolTreeInfo)text2.getTag()).getId().equals(id)){
				text2.setSelected(!text2.isSelected());
			}
			else{
				text2.setSelected(false);
				text2.setText("非班主任");
				text2.setTextColor(Color.parseColor("#999999"));
			}
		}
	}
	
	/**
	 * One listener serves several views and picks the action by comparing the clicked view's
	 * identity.
	 */
	View.OnClickListener OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==canSeeView){
				Intent intent = new Intent(TeacherEditActivity.this,ChooseGradeClassActivity.class);
				intent.putExtra("schoolid", appRunData.getUser().getSchoolid());
				// The current selection is sent under "display", and the result is read back under
				// the same key.
				intent.putExtra("display", selectedClasses);
				startActivityForResult(intent, REQUEST_CHOOSE_CLASS);
			}else if(v==nextView){
				String name = nameEdit.getText().toString().trim();
				if(name.length()==0){
					showTopMessage(TeacherEditActivity.this, "请填写姓名");
					return;
				}
				if(CollectionUtils.isEmpty(selectedClasses)){
					showTopMessage(TeacherEditActivity.this, "请选择一个任课班级");
					return;
				}
				
				// Builds the school id, then the deduplicated grade ids (pid), then the class ids,
				// joined by commas. For example, school 5 with classes c1 and c2 in grade g1 gives
				// "5,g1,c1,c2". HashSet order is unspecified, so ids within a group may come out
				// in any order.
				StringBuffer allID = new StringBuffer();
				allID.append(appRunData.getUser().getSchoolid());
				Set<String> gradeIDs = new HashSet<String>();
				Set<String> classIDs = new HashSet<String>();
				for(SchoolTreeInfo info : selectedClasses){
					gradeIDs.add(info.getPid());
					classIDs.add(info.getId());
				}
				for(String item : gradeIDs){
					if(allID.length()>0)	allID.append(",");
					allID.append(item);
				}
				for(String item : classIDs){
					if(allID.length()>0)	allID.append(",");
					allID.append(item);
				}
				
				StringBuffer classteacherid = new StringBuffer();
				if (classTeacher == null) {
					classteacherid.append("0");
				} else {
					classteacherid.append(classTeacher.getId());
				}
				requestMain.updateTeacher(TeacherEditActivity.this, null,appRunData.getUser().getSchoolid(),allID.toString(), classteacherid.toString(),name,getIntent().getIntExtra("id",0),new DialogLoadingHandler<BaseObjResult<UserInfo>>("正在更新") {
					@Override
					public void postResult(ZWResult<BaseObjResult<UserInfo>> result) {
						if(result.bodyObj.isSuccess()){
							// The relogin flag is set only when the edited account is the
							// logged-in user.
							if (getIntent().getIntExtra("id",0)==Integer.parseInt(appRunData.getUser().getId())) {
								//编辑修改自己的时候才执行重新登录操作
								getIntent().putExtra("relogin", true);
							}
							CommonUtil.showToast(TeacherEditActivity.this, "更新成功");
							// The edited name goes back to the caller in the same intent that
							// started this screen.
							getIntent().putExtra("name", nameEdit.getText().toString());
							setResult(RESULT_OK, getIntent());
							finish();
						}
					}
				});
			}else if(v==titleFragment.getOkView()){
				final ConfirmDialog d = new ConfirmDialog(TeacherEditActivity.this);
				d.setMessage("确认删除该账号");
				d.setConfirmListener(new ConfirmDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						requestMain.deleteTeacher(TeacherEditActivity.this, String.valueOf(getIntent().getIntExtra("id", 0)), new DialogLoadingHandler<BaseObjResult<String>>("正在删除") {
							@Override
							public void postResult(ZWResult<BaseObjResult<String>> result) {
								if(result.bodyObj.isSuccess()){
									CommonUtil.showToast(TeacherEditActivity.this, "删除成功");
									// An empty name tells the caller that the account was deleted.
									getIntent().putExtra("name", "");
									setResult(RESULT_OK, getIntent());
									finish();
								}
							}
						});
					}
					
				});
				d.show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==REQUEST_CHOOSE_CLASS && resultCode==RESULT_OK){
			// The returned list fully replaces the selection; classTeacher is left as it was.
			selectedClasses = (ArrayList<SchoolTreeInfo>) data.getSerializableExtra("display");
			refreshClassList();
		}
	}
}
