/*
 * Lets the user write a text review and send it through SchoolApi, either for a whole group or for
 * specific students. initialize reads the group, student guids, names, class id and title from the
 * launching intent. It turns the title bar's OK view into the send button and fills a tag flow
 * layout with preset phrases; tapping a tag appends it to the bottom edit text. A successful send
 * posts "EVENT_CLOSE_PRESEDIALOG" on the event bus, which FaceResultActivity.closePriseDialog
 * listens for, and then finishes the screen.
 */
package com.torsalix.school.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.EvaGroupInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

@Controller(layoutId=R.layout.activity_evatexttag,idFormat="ae_?")
public class EvaTextTagActivity extends BaseActivity
{

	/**
	 * Null when the intent has no "group" extra; the group send path then passes empty strings for
	 * its name and guid.
	 */
	EvaGroupInfo	groupInfo;
	@AutoInject
	MyApplication	app;
	@AutoInject
	ZWEventBus		bus;
	@AutoInject
	SchoolApi		requestMain;
	@AutoInject
	UserSession		appRunData;
	@AutoInject
	TagFlowLayout	flowTagLayout;
	@AutoInject
	 EditText bottomEt;
	@AutoInject
	TitleLightFragment		titleFragment;


	/**
	 * guids picks the send path: null or empty sends a group review, anything else sends a student
	 * review with names.
	 */
	String			guids, names,classId;

	@Override
	protected void addListener()
	{

	}

	@Override
	protected void initialize()
	{
		setStatus(-1,true);
		groupInfo = (EvaGroupInfo) getIntent().getSerializableExtra("group");
		guids = getIntent().getStringExtra("guids");
		names = getIntent().getStringExtra("names");
		classId = getIntent().getStringExtra("classid");
		titleFragment.setTitle(StringUtils.trimToEmpty(getIntent().getStringExtra("title")));
		titleFragment.getOkView().setText("发送");
		titleFragment.getOkView().setVisibility(View.VISIBLE);
		titleFragment.getOkView().setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// no selected students: submit a comment for the whole group
				if(StringUtils.isEmpty(guids))
				{
				// The edit text is trimmed before sending, and the user's picture is passed along
				// with the review.
				requestMain.addClassTextReview(EvaTextTagActivity.this, classId, bottomEt.getText().toString().trim(), groupInfo==null?"":groupInfo.getGroupname(), groupInfo!=null?groupInfo.getGuid():"", appRunData.getUser().getPic(), new DialogLoadingHandler<BaseObjResult<String>>(){


					public void postResult(ZWResult<BaseObjResult<String>> result) {
						// On failure nothing happens here, so the screen stays open with the typed
						// text kept for another try.
						if(result.bodyObj.isSuccess()){
							CommonUtil.showToast(EvaTextTagActivity.this, "点评成功");
							// Posting before finish lets a subscriber such as FaceResultActivity
							// dismiss its prise dialog while this screen closes.
							bus.post("EVENT_CLOSE_PRESEDIALOG");
							finish();
						}
					            }});
				}else{
					// Unlike the group path, this call also sends the user's school id together
					// with the guids and names from the intent.
					requestMain.addStudentTextReview(EvaTextTagActivity.this, classId, appRunData.getUser().getSchoolid(),bottomEt.getText().toString().trim(), guids, names, appRunData.getUser().getPic(), new DialogLoadingHandler<BaseObjResult<String>>(){


						@Override
						public void postResult(ZWResult<BaseObjResult<String>> result) {
							if(result.bodyObj.isSuccess()){
								CommonUtil.showToast(EvaTextTagActivity.this, "点评成功");
								bus.post("EVENT_CLOSE_PRESEDIALOG");
								finish();
							}
						            }});
				}
			}
		});
		
		// Adapter positions index this same list, and onTagClick reads the phrase back with
		// tagList.get(i), so the list must stay final and unchanged after the adapter is set.
		final List<String> tagList = new ArrayList<String>();
		tagList.add("值得表扬");
		tagList.add("作业认真完成");
		tagList.add("上课不认真");
		tagList.add("课堂表现积极");
		tagList.add("作业没有完成");
		tagList.add("望家长多关注");
		tagList.add("再接再厉");
		tagList.add("课上认真听讲");
		tagList.add("期待你更好的表现");
		tagList.add("态度端正");
		tagList.add("要多加注意");
		tagList.add("表现不错");
		flowTagLayout.setAdapter(new TagAdapter<String>(tagList)
		{

			@Override
			public View getView(FlowLayout parent, int position, String t)
			{
				return createTagView(parent, position, t);
			}

			public View createTagView(FlowLayout parent, int position, String t)
			{
				// Passing flowTagLayout as the parent with attachToRoot false gives the item its
				// layout params without adding it, which leaves adding the view to the flow
				// layout.
				TextView tv = (TextView) LayoutInflater.from(EvaTextTagActivity.this).inflate(R.layout.eva_tag_item, flowTagLayout, false);
				tv.setTextColor(Color.parseColor("#808080"));
				tv.setText(t);
				GradientDrawable gd = new GradientDrawable();
				gd.setColor(Color.WHITE);
				// The corner radius is 8dp converted to pixels, for example density 2.0 gives 16
				// px.
				gd.setCornerRadius(app.density*8);
			    tv.setBackground(gd);
				return tv;
			}
		});

		flowTagLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				CommonUtil.hideKeyboard(EvaTextTagActivity.this);
				// Returning false leaves the touch unconsumed, so the keyboard hides and tag
				// clicks still reach the tags.
				return false;
			}
		});

		flowTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener()
		{
			@Override
			public boolean onTagClick(View view, int i, FlowLayout flowLayout)
			{
				Log.e("click", tagList.get(i));
				
				// The separator is added only after existing text: tapping A on an empty field
				// gives "A", then tapping B gives "A，B".
				if (bottomEt.getText().length() > 0)
					bottomEt.append("，");
				bottomEt.append(tagList.get(i));
				return false;
			}
		});
	}

}
