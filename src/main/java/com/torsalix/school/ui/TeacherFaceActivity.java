/*
 * Lets the signed-in teacher replace their profile photo in two network steps. The capture screen
 * returns a file path, which is kept in imagePath and previewed. Saving first uploads the file as
 * multipart form data to the upload endpoint, then sends the returned URL to modifyFace. One
 * loading dialog covers both steps and is dismissed on each outcome: upload failure, an empty URL,
 * a modifyFace result, or a modifyFace error. Only a successful modifyFace changes the session's
 * face URL and closes the screen.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.ui.inject.Injector;
import cn.quanelia.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSON;
import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.custom.LoadingDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.ResponseUpload;
import com.torsalix.school.request.ApiEndpoints;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.util.CommonUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

@Controller(layoutId = R.layout.activity_teacher_face, idFormat = "asd_?")
public class TeacherFaceActivity extends BaseActivity {
	/**
	 * An empty value means no photo has been taken yet. Save checks this before starting any
	 * upload.
	 */
	String imagePath = "";
	/**
	 * Created lazily on the first save and reused for later saves.
	 */
	LoadingDialog progressDialog;
	@AutoInject
	ImageView headView;
	@AutoInject
	Button cameraView;
	@AutoInject
	Button saveView;
	@AutoInject
	LinearLayout mainLayout;

	@AutoInject
	SchoolApi requestMain;
	@AutoInject
	ZWEventBus bus;
	@AutoInject
	UserSession appRunData;

	@Override
	protected void initialize() {
		setStatus(-1, true);
		bus.register(this);
		ImageLoader.getInstance().displayImage(
				appRunData.getUser().getFace(),
				headView,
				MyApplication
						.createDisplayOptions(R.mipmap.icon_student_reg_head));

		Drawable cameraDrawable = CommonUtil.getDrawable(TeacherFaceActivity.this,
				R.mipmap.icon_camera_safeleave);
		// The photo view is sized to the camera icon's minimum width and height. This assumes the
		// layout parent is a RelativeLayout, otherwise the cast fails.
		RelativeLayout.LayoutParams lyp = (RelativeLayout.LayoutParams) headView.getLayoutParams();
		lyp.width = cameraDrawable.getMinimumWidth();
		lyp.height = cameraDrawable.getMinimumHeight();
		headView.setLayoutParams(lyp);

	}

	protected void onDestroy() {
		bus.unregister(this);
		super.onDestroy();
	}

	@Override
	protected void addListener() {
		cameraView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeacherFaceActivity.this,
						CaptureActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				CommonUtil.hideKeyboard(TeacherFaceActivity.this);
				return false;
			}
		});

		saveView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no captured path the user is told to take a photo first, and no request is
				// made.
				if (StringUtils.isNotEmpty(imagePath)) {
					uploadFace(new File(imagePath));
				} else {
					CommonUtil.showToast(TeacherFaceActivity.this,
							"点击[开始自拍]开始拍摄");
				}
			}
		});

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1&&resultCode==RESULT_OK) {
			// The capture screen returns the saved file's path under "path". It is decoded for the
			// preview and kept for the later upload.
			imagePath = data.getStringExtra("path");
			headView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
			// The caller sees RESULT_OK once a photo is captured, whether or not it is later
			// saved.
			setResult(RESULT_OK);
		}
	}
	
	void uploadFace(File file) {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this, "正在上传...");
		}
		progressDialog.show();
		com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		// If the file is missing, the exception is only printed and the post still goes out,
		// carrying no file part.
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Reads the session from the injector's default instance. The upload callback reads the
		// user's fields from it, and on success it is updated.
		final UserSession session = Injector.instance().getDefaultInstance(
				UserSession.class);
		// The thum=1 query flag is sent together with the file, and the response body is expected
		// to be JSON that maps onto ResponseUpload.
		client.post(ApiEndpoints.getUrl(ApiEndpoints.uploadImage) + "?thum=1", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						final ResponseUpload upload = JSON.parseObject(
								new String(responseBody), ResponseUpload.class);
						Log.e("upload", new String(responseBody));
						// An empty URL in the response counts as a failed upload, even though the
						// HTTP call itself succeeded.
						if (StringUtils.isNotEmpty(upload.getUrl())) {
							// Only the part of the URL before the first "@" is sent. For a URL of
							// the form X@Y only X is kept, and a URL without "@" is kept whole.
							requestMain.modifyFace(
									TeacherFaceActivity.this,
									session.getUser().getGuid(),
									session.getUser().getName(),
									upload.getUrl().split("@")[0],
									session.getUser().getUsername(),
									session.getUser().getSchoolid(),
									new DialogLoadingHandler<BaseObjResult<String>>() {
										@Override
										public void postResult(
												ZWResult<BaseObjResult<String>> r) {
											progressDialog.dismiss();
											if (r.bodyObj.isSuccess()) {
												// The session is updated with the same trimmed URL,
												// so other screens that read the user's face show
												// the new photo.
												session.getUser().setFace(
														upload.getUrl()
																.split("@")[0]);
												CommonUtil.showToast(
														TeacherFaceActivity.this,
														"更新成功");
												finish();
											}
										}

										@Override
										public void postError(
												ZWResult<BaseObjResult<String>> body,
												Exception e) {
											// Dismisses the dialog before the default error
											// handling runs, so the loading indicator does not
											// stay on screen after a failed modifyFace.
											progressDialog.dismiss();
											super.postError(body, e);
										}

									});
						} else {
							CommonUtil.showToast(TeacherFaceActivity.this, "上传失败");
							progressDialog.dismiss();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						CommonUtil.showToast(TeacherFaceActivity.this, "上传失败");
						progressDialog.dismiss();
					}
				});
	}

}
