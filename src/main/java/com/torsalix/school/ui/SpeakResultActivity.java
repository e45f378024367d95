/*
 * Shows the students and the review item recognized from speech, lets the user hold a record
 * button to add more by voice, and then submits one review for all of them. Its inputs arrive as
 * intent extras, and only "students" is required. Spoken text and every candidate name or review
 * title are reduced to the same pinyin form and compared by substring. Matched students are
 * appended to students and to the screen, and a matched title becomes prise. The OK button either
 * posts the review at once when prise is set or opens PriseDialog. The event bus registration
 * lasts from initialize to onDestroy, so EVENT_CLOSE_PRESEDIALOG can close the dialog and the
 * screen.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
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
import com.torsalix.school.app.UserSession;
import com.torsalix.school.custom.PriseDialog;
import com.torsalix.school.custom.RippleBackground;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.PriseInfo;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.Pinyin4jUtil;
import com.torsalix.school.util.SunFlowHelper;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.CollectionUtils;

/**
 * 语音识别结果
 */
@Controller(layoutId=R.layout.activity_speakresult, idFormat="af_?")
public class SpeakResultActivity extends BaseActivity{

	@AutoInject
	RippleBackground contentAnim;
	
	@AutoInject
	SchoolApi requestMain;
	@AutoInject
	UserSession appRunData;
	@AutoInject
	MyApplication app;
	@AutoInject
	TitleLightFragment titleFragment;
	@AutoInject
	LinearLayout container;
	@AutoInject
	TextView okView;
	@AutoInject
	ZWEventBus bus;
	
	/**
	 * Created in buildLayout and refreshed by showPrise whenever prise changes.
	 */
	ImageView headView;
	TextView titleView;
	TextView scoreView;
	
	@AutoInject
	ImageView recordView;

	/**
	 * Created lazily on the first press of recordView and reused afterwards.
	 */
	SunFlowHelper speechHelper;
	
	/**
	 * The students to be reviewed; speech matches add to it and row delete buttons remove from it,
	 * and submission reads it at tap time.
	 */
	List<EvaStudentInfo> students;
	/**
	 * May be null, in which case OK opens the dialog instead of submitting directly.
	 */
	PriseInfo prise;
	
	/**
	 * Built once, then refreshed through setData each time it is reopened.
	 */
	PriseDialog dialog;//点评界面
	List<PriseInfo> allPrises;
	List<EvaStudentInfo> allStudents;
	
	@Override
	protected void addListener() {
	}

	@Override
	protected void initialize() {
		
		bus.register(this);
		setStatus(-1, true);
		titleFragment.setTitle("识别结果");
		
		// The casts require these extras to have been stored as ArrayList instances.
		students = (ArrayList<EvaStudentInfo>)getIntent().getSerializableExtra("students");
		prise = (PriseInfo) getIntent().getSerializableExtra("priseinfo");
		allPrises = (ArrayList<PriseInfo>) getIntent().getSerializableExtra("allPriseinfos");
		allStudents = (ArrayList<EvaStudentInfo>) getIntent().getSerializableExtra("allStudents");
		
		// Without the student list there is nothing to show, so the screen closes immediately.
		if (students == null) {
			finish();
			return;
		}
		
		buildLayout();
		
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Deleting every row empties students, so OK then just closes the screen.
				if (CollectionUtils.isEmpty(students)) {
					finish();
					return;
				}
				if (prise == null) {
					// The list is fetched once and cached in allPrises, so later taps and speech
					// title matching reuse it.
					if (allPrises == null) {
						requestMain.loadPriseList(SpeakResultActivity.this, new DialogLoadingHandler<List<PriseInfo>>() {

							@Override
							public void postResult(ZWResult<List<PriseInfo>> result) {
								allPrises = result.bodyObj;
								showPriseDialog(students, allPrises, getIntent().getStringExtra("classid"));
							}
						});
					}else {
						showPriseDialog(students, allPrises, getIntent().getStringExtra("classid"));
					}
				} else {//只点评一个
					
					// Ids and decoded names are joined with commas, and the trailing comma is cut
					// off, so guids a and b become "a,b"; the emptiness check above ensures the
					// buffers are non-empty.
					StringBuffer stuIds = new StringBuffer();
					StringBuffer names = new StringBuffer();
					for (EvaStudentInfo info : students) {
						stuIds.append(info.getGuid());
						stuIds.append(",");
						names.append(CommonUtil.decode(info.getName()));
						names.append(",");
					}
					
					requestMain.addStudentReview(SpeakResultActivity.this , stuIds.substring(0, stuIds.length() - 1), 
							names.substring(0, names.length() - 1), prise, getIntent().getStringExtra("classid"),
							prise.getIcon(),
							new DialogLoadingHandler<BaseObjResult<String>> () {

						@Override
						public void postResult(ZWResult<BaseObjResult<String>> result) {
							
							CommonUtil.showToast(SpeakResultActivity.this, "点评成功");
							setResult(Activity.RESULT_OK);
							finish();
						}
					});
				}
			}
		});
		
		//音效
		SoundPool soundPool;
		
		// A pool of up to 10 streams on the system stream; the success sound plays once its load
		// completes.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		
		soundPool.load(SpeakResultActivity.this, R.raw.voice_success_msg, 1);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				
				soundPool.play(1, 1.0f, 1.0f, 0, 0, 1f);
			}
		});
		
		
		recordView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Pressing starts the ripple and recording, and releasing stops both; returning
				// true consumes the press so that the release is delivered here.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					contentAnim.stopRippleAnimation();
					if (speechHelper.isRecording()) {
						speechHelper.stopRecord();
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					contentAnim.startRippleAnimation();
					
					if (speechHelper == null) {
						speechHelper = new SunFlowHelper();
						speechHelper.init(SpeakResultActivity.this, new SunFlowHelper.SunFlowOnTextSpeakListener() {

							@Override
							public void onTextSpeak(String msg) {
								
								Log.i("匹配源", msg);
								// Removes full-width periods, full-width commas and spaces, then
								// converts to spelling and normalizes similar sounds, the same
								// treatment applied to names and titles below.
								msg = Pinyin4jUtil.convertSimilarPinYin(Pinyin4jUtil.converterToSpell(msg.replaceAll("。", "").replaceAll("，", "").replaceAll(" ", "")));
								
								for (EvaStudentInfo temp : allStudents) {
									
									String name = Pinyin4jUtil.convertSimilarPinYin(Pinyin4jUtil.converterToSpell(temp.getName()));
									
									String[] names;
									// A converted name may hold several comma-separated spellings;
									// each is tried on its own.
									if (name.contains(",")) {
										names = name.split(",");
									}else {
										names = new String[]{name};
									}
									
									// Resets for each student; the contains check adds a student
									// at most once, so each new row is posted 100 ms later.
									long delay = 1;
									for (String tempName : names) {
										
										Log.i("开始匹配", msg + "比" + tempName + "=====>" + temp.getName());
										
										if (msg.contains(tempName)) {
											
											// Relies on EvaStudentInfo.equals to skip students who
											// are already listed.
											if (!students.contains(temp)) {
												students.add(temp);
												
												addStudentView(temp, delay *  100);
												delay ++;
											}
											
											Log.e("匹配成功", msg + "比" + tempName + "=====>" + temp.getName());
										}
									}
								}
								
								if (allPrises != null) {
									
									// Every title is checked, so when several match, the last in
									// allPrises order wins; the step is skipped while the list has
									// not been loaded.
									for (PriseInfo temp : allPrises) {
										
										String title = Pinyin4jUtil.convertSimilarPinYin(Pinyin4jUtil.converterToSpell(CommonUtil.decode(temp.getTitle())));
										
										String[] titles;
										if (title.contains(",")) {
											titles = title.split(",");
										}else {
											titles = new String[]{title};
										}
										
										for (String tempTitle : titles) {
											
											Log.i("开始匹配", msg + "比" + tempTitle + "=====>" + CommonUtil.decode(temp.getTitle()));
											if (msg.contains(tempTitle)) {
												
												prise = temp;
												
												Log.e("匹配成功", msg + "比" + tempTitle + "=====>" + CommonUtil.decode(temp.getTitle()));
											}
										}
									}
								}
								showPrise();
							}
						});
					}
					speechHelper.startRecord();
				}
				return true;
			}
		});
	}
	
	/**
	 * Posts a row to container after delay milliseconds, so rows can be added from the speech
	 * callback and animated in.
	 */
	void addStudentView(final EvaStudentInfo info, long delay) {
		
		container.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				final View view = LayoutInflater.from(SpeakResultActivity.this).inflate(R.layout.speak_info_item, null);
				
				ImageView headView = (ImageView) view.findViewById(R.id.cfi_headView);
				TextView nameView = (TextView) view.findViewById(R.id.cfi_nameView);
				ImageView delView = (ImageView) view.findViewById(R.id.cfi_delView);
				TextView classView = (TextView) view.findViewById(R.id.cfi_classView);
				
				classView.setText(getIntent().getStringExtra("classname"));
				
				ImageLoader.getInstance().displayImage(info.getFaceimg(), headView, MyApplication.createDisplayOptions(R.mipmap.icon_student_reg_head));
				
				nameView.setText(info.getName());

				// Inserting at childCount − 1 keeps the header block from buildLayout as the last
				// child, with rows in arrival order above it; with only the header present, the
				// first row goes to index 0.
				container.addView(view, container.getChildCount() - 1);
				
				delView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Removes both the row and the list entry, so submission covers only the
						// rows still shown.
						container.removeView(view);
						students.remove(info);
					}
				});
				
				// Initial rows, posted with delay 0, appear still; speech-added rows slide in from
				// one view-width to the right over 400 ms.
				if (delay != 0) {
					
					TranslateAnimation anim = new TranslateAnimation(
							TranslateAnimation.RELATIVE_TO_SELF, 1.0f, 
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
							TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
					
					anim.setDuration(400);
					view.startAnimation(anim);
				}
			}
		}, delay);
	}
	
	/**
	 * Clears container and rebuilds the header: a 72 dp icon, a title and a score, with sizes
	 * scaled by app.density; a density of 3 gives a 216 px icon and 15 px padding.
	 */
	void buildLayout() {
		
		container.removeAllViews();
		
		int padding = (int) (5 * app.density);
		
		LinearLayout contentView = new LinearLayout(SpeakResultActivity.this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setGravity(Gravity.CENTER_HORIZONTAL);
		
		headView = new ImageView(SpeakResultActivity.this);
		
		int headSize = (int) (72 * app.density);
		
		LinearLayout.LayoutParams headViewLayoutParams = new LinearLayout.LayoutParams(headSize, headSize);
		headView.setLayoutParams(headViewLayoutParams);
		
		titleView = new TextView(SpeakResultActivity.this);
		titleView.setTextColor(Color.BLACK);
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(padding, padding , padding, padding);
		scoreView = new TextView(SpeakResultActivity.this);
		scoreView.setTextColor(Color.parseColor("#4396e2"));
		scoreView.setTextSize(18);
		scoreView.getPaint().setFakeBoldText(true);
		scoreView.setGravity(Gravity.CENTER);
		scoreView.setPadding(padding, padding / 2, padding, padding);
		
		contentView.addView(headView);
		contentView.addView(titleView);
		contentView.addView(scoreView);
		
		LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentViewLayoutParams.topMargin = (int) (25 * app.density);
		contentView.setLayoutParams(contentViewLayoutParams);
		
		LinearLayout.LayoutParams titleViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleViewLayoutParams.topMargin = (int) (10 * app.density);
		titleView.setLayoutParams(titleViewLayoutParams);
		
		container.addView(contentView);
		
		for (EvaStudentInfo info : students) {
			
			addStudentView(info, 0);
		}
		
		// Runs after the header views exist, because showPrise writes into them.
		showPrise();
	}
	
	/**
	 * Does nothing while prise is null, so the header stays blank until a title is matched or
	 * supplied.
	 */
	void showPrise() {
		
		if (prise != null) {
			titleView.setText(prise.getTitle());
			
			// One decimal with a plus sign for positive scores, and then ".0" is stripped: 2.0
			// shows "+2分", -1.5 shows "-1.5分", and 0 shows "0分".
			String scoreTip = prise.getScore() > 0 ? String.format("+%.1f分", prise.getScore()) : String.format("%.1f分", prise.getScore());
			scoreView.setText(scoreTip.replaceAll("\\.0", ""));
			
			// A score of zero counts as non-positive and is shown in red.
			if(prise.getScore() > 0) {
				scoreView.setTextColor(getResources().getColor(R.color.eva_blue));
			}else {
				scoreView.setTextColor(getResources().getColor(R.color.eva_red));
			}
			
			ImageLoader.getInstance().displayImage(prise.getIcon(), headView);
		}
	}
	
	//显示点评框
	void showPriseDialog(final List<EvaStudentInfo> students, List<PriseInfo> priseInfos, final String classId) {
		
		if (dialog == null) {
			dialog = new PriseDialog(SpeakResultActivity.this, students, priseInfos, null, getIntent().getStringExtra("classid"));
		} else {
			dialog.setData(students, priseInfos, null, getIntent().getStringExtra("classid"));
		}
		
		// The listener is replaced on every show, so its callbacks use this call's classId.
		dialog.setListener(new PriseDialog.OnPriseListener() {
			
			@Override
			public void onPriseSelected(final List<EvaStudentInfo> students, final PriseInfo prise) {
				
				StringBuffer stuIds = new StringBuffer();
				StringBuffer names = new StringBuffer();
				for (EvaStudentInfo info : students) {
					stuIds.append(info.getGuid());
					stuIds.append(",");
					names.append(CommonUtil.decode(info.getName()));
					names.append(",");
				}
				requestMain.addStudentReview(SpeakResultActivity.this , stuIds.substring(0, stuIds.length() - 1), 
						names.substring(0, names.length() - 1), prise, classId, prise.getIcon(),
						new DialogLoadingHandler<BaseObjResult<String>> () {

					@Override
					public void postResult(ZWResult<BaseObjResult<String>> result) {
						
						// Shows the server's message rather than a fixed text, then returns
						// RESULT_OK to the caller.
						CommonUtil.showToast(SpeakResultActivity.this, result.bodyObj.getMsg());
						setResult(Activity.RESULT_OK);
						finish();
					}
				});
			}
			
			@Override
			public void onStudentSelected(String stuId) {
				
				StringBuffer names = new StringBuffer();
				
				names.append(students.get(0).getName());
				
				Intent evaIntent = new Intent(SpeakResultActivity.this,EvaDetailActivity.class);
				evaIntent.putExtra("classid", classId);
				evaIntent.putExtra("stuguid", stuId);
				evaIntent.putExtra("name", names.toString());
				startActivity(evaIntent);
			}
		});
		//显示初始化
		dialog.show();
	}
	
	/**
	 * Triggered by a bus event with this tag; dismisses the dialog if it is showing and always
	 * closes the screen.
	 */
	@Subscribe(tag="EVENT_CLOSE_PRESEDIALOG")
	public void closePriseDialog() {
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		finish();
	}
	
	@Override
	protected void onDestroy() {
		
		// Pairs with the register call in initialize so the bus stops delivering events to a
		// destroyed activity.
		bus.unregister(this);
		super.onDestroy();
	}
}
