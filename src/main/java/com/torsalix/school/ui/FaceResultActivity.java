/*
 * Shows the face-match candidates passed in the "info" extra, one row each with photo, name, class
 * and score as a percentage, followed by two hint lines. Tapping a row opens a PriseDialog for
 * that single student; choosing a prise submits a review, and choosing the student opens
 * EvaDetailActivity. The prise list is loaded from the server on the first tap and reused after
 * that, and the dialog is created once and refilled on later taps. The activity registers on the
 * event bus in initialize and unregisters in onDestroy, so the close event can dismiss the dialog.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.custom.PriseDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.CompareFaceInfo;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.PriseInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@Controller(layoutId=R.layout.activity_faceresult,idFormat="af_?")
public class FaceResultActivity extends BaseActivity
{
	@AutoInject
	ZWEventBus		bus;
	@AutoInject
	LinearLayout	container;
	@AutoInject
	MyApplication	app;
	@AutoInject
	SchoolApi		requestMain;
	@AutoInject
	TitleLightFragment titleFragment;
	/**
	 * Read from the intent; rows are added in the list's order. A null list finishes the activity
	 * at once.
	 */
	List<CompareFaceInfo>	compareFaces;
	List<PriseInfo>			priseList;
	/**
	 * Created on the first showPriseDialog call and reused on later calls.
	 */
	PriseDialog				priseDialog;

	@Override
	protected void addListener()
	{

	}

	@Override
	protected void initialize()
	{
		// Registered before the null check, so the early-finish path is still balanced by
		// unregister in onDestroy.
		bus.register(this);
		setStatus(-1,true);
		titleFragment.setTitle("识别结果");
		compareFaces = (ArrayList<CompareFaceInfo>) getIntent().getSerializableExtra("info");
		if (compareFaces == null)
		{
			finish();
			return;
		}

		// The percent pattern multiplies by 100 and keeps one decimal, so a score of 0.873 shows
		// as "87.3%".
		DecimalFormat format = new DecimalFormat("0.0%");
		for (final CompareFaceInfo faceInfo : compareFaces)
		{
			// Inflated without a parent, so the item's root layout params in the XML are ignored
			// and the container's defaults apply.
			View faceItem = LayoutInflater.from(this).inflate(R.layout.compare_faceinfo_item, null);
			ImageView headView = (ImageView) faceItem.findViewById(R.id.cfi_headView);
			TextView nameView = (TextView) faceItem.findViewById(R.id.cfi_nameView);
			TextView percentView = (TextView) faceItem.findViewById(R.id.cfi_percentView);
			TextView classView = (TextView) faceItem.findViewById(R.id.cfi_classView);
			ImageLoader.getInstance().displayImage(faceInfo.getData().getImg(), headView);
			nameView.setText(faceInfo.getData().getName());
			classView.setText(faceInfo.getData().getClassname());
			percentView.setText(format.format(faceInfo.getScore()));
			container.addView(faceItem);
			
			faceItem.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// The dialog always gets a one-element list built from the tapped candidate's
					// name, class id and guid.
					final List<EvaStudentInfo> list = new ArrayList<EvaStudentInfo>();
					EvaStudentInfo info = new EvaStudentInfo();
					info.setName(faceInfo.getData().getName());
					info.setClassid(faceInfo.getData().getClassid());
					info.setGuid(faceInfo.getData().getGuid());
					list.add(info);
					// the prise list is loaded once and reused afterwards
					if (priseList == null)
					{

						// The callback caches the loaded list in priseList before showing the
						// dialog, so later taps skip the request.
						requestMain.loadPriseList(FaceResultActivity.this, new DialogLoadingHandler<List<PriseInfo>>()
						{

							@Override
							public void postResult(ZWResult<List<PriseInfo>> result)
							{
								priseList = result.bodyObj;
								showPriseDialog(list, priseList, faceInfo.getData().getClassid());
							}
						});
					}
					else
					{
						showPriseDialog(list, priseList, faceInfo.getData().getClassid());
					}
				}
			});
		}
		// 5dp in pixels, for example 15 at density 3.0; the cast truncates any fraction.
		int padding = (int) (5 * app.density);
		LinearLayout textLayout = new LinearLayout(this);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView text1=new TextView(this);
		text1.setTextColor(Color.BLACK);
		text1.setTextSize(14);
		text1.setText("已根据人脸匹配度进行排名");
		text1.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		text1.setPadding(padding, padding, padding, padding);
		TextView text2=new TextView(this);
		text2.setTextColor(Color.parseColor("#97b5f1"));
		text2.setTextSize(14);
		text2.setText("点击学生可进行在校表现点评");
		text2.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		text2.setPadding(padding, padding, padding, padding);
		textLayout.addView(text1);
		textLayout.addView(text2);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Places the hint block 60dp below the last candidate row.
		lp.topMargin=(int) (60*app.density);
		textLayout.setLayoutParams(lp);
		container.addView(textLayout);
		
		// Up to 10 simultaneous streams on the system stream; playback waits for the load-complete
		// callback.
		SoundPool pool=new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		pool.load(this, R.raw.voice_success_msg, 1);
		pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
			{
				// Plays at full left and right volume, priority 0, no loop, normal rate.
				soundPool.play(1, 1, 1, 0, 0, 1);
			}
		});
	}

	void showPriseDialog(final List<EvaStudentInfo> stus, final List<PriseInfo> priseList, final String classId)
	{
		// Later calls only replace the data, and the listener is set again on every call, so its
		// callbacks see the current stus and classId.
		if (priseDialog == null)
			priseDialog = new PriseDialog(this, stus, priseList, null, classId);
		else
			priseDialog.setData(stus, priseList,null, classId);
		priseDialog.setListener(new PriseDialog.OnPriseListener()
		{

			@Override
			public void onPriseSelected(List<EvaStudentInfo> list, PriseInfo info)
			{
				// Guids and names are joined with commas, and the trailing comma is removed by
				// substring: guids a and b give "a,b," and then "a,b". An empty list would make
				// substring(0, -1) throw.
				StringBuffer buffer = new StringBuffer();
				StringBuffer nameBuffer=new StringBuffer();
				for (EvaStudentInfo info2 : list)
				{
					buffer.append(info2.getGuid());
					buffer.append(",");
					// Names go through CommonUtil.decode before joining, while guids are used as
					// they are.
					nameBuffer.append(CommonUtil.decode(info2.getName()));
					nameBuffer.append(",");
				}
				requestMain.addStudentReview(FaceResultActivity.this, buffer.substring(0, buffer.length() - 1), nameBuffer.substring(0, nameBuffer.length()-1), info, classId, info.getIcon(), new DialogLoadingHandler<BaseObjResult<String>>()
				{

					@Override
					public void postResult(ZWResult<BaseObjResult<String>> result)
					{
						// The server message is shown whatever the outcome; the dialog is not
						// closed here.
						CommonUtil.showToast(FaceResultActivity.this, result.bodyObj.getMsg());
					}
				});
			}

			@Override
			public void onStudentSelected(String guid)
			{
				// The name comes from the first student the dialog was opened with, while the guid
				// comes from the callback.
				StringBuffer buffer = new StringBuffer().append(stus.get(0).getName());

				Intent intent = new Intent(FaceResultActivity.this, EvaDetailActivity.class);
				intent.putExtra("classid", classId);
				intent.putExtra("stuguid", guid);
				intent.putExtra("name", buffer.toString());
				startActivity(intent);
			}
		});
		priseDialog.show();
	}

	/**
	 * Fired by EvaTextTagActivity after a successful send; it dismisses the dialog only when it
	 * exists and is showing.
	 */
	@Subscribe(tag = "EVENT_CLOSE_PRESEDIALOG")
	public void closePriseDialog()
	{
		if (priseDialog != null && priseDialog.isShowing())
			priseDialog.dismiss();
	}

	@Override
	protected void onDestroy()
	{
		// Unregistering here ends the registration made in initialize, so the bus no longer
		// delivers the close event to a destroyed activity.
		bus.unregister(this);
		super.onDestroy();
	}
}
