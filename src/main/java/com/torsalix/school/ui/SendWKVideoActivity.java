/*
 * Publishes a video with a description, a display and a category, the category coming from a
 * spinner filled by SchoolApi.loadWkTypes. onActivityResult fills videoPath, displayId and a
 * thumbnail from the two pickers. submitVideo checks all four inputs, uploads the file as a
 * multipart POST, and on an upload reply carrying a URL sends a WKVideoInfo through
 * SchoolApi.submitWkVideo. The bus is registered in initialize and unregistered in onDestroy, and
 * a successful submit posts EVENT_REFRESH_CLASSMANAGE before finishing.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSON;
import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.adapter.BaseTextAdapter;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.ApiEndpoints;
import com.torsalix.school.custom.LoadingDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.ResponseUpload;
import com.torsalix.school.entity.WKTypeInfo;
import com.torsalix.school.entity.WKVideoInfo;
import com.torsalix.school.util.CommonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

@Controller(layoutId = R.layout.wkvideo_edit, idFormat = "he_?")
public class SendWKVideoActivity extends AudioActivity {
	@AutoInject
	MyApplication app;
	@AutoInject
	SchoolApi rest;
	@AutoInject
	ZWEventBus bus;
	@AutoInject
	UserSession appRunData;
	@AutoInject
	Spinner spinner;
	/**
	 * Created from the first category response rather than injected; while it is null no category
	 * list has arrived, and submitVideo refuses to send.
	 */
	BaseTextAdapter typeAdapter;
	@AutoInject
	EditText editView;
	@AutoInject
	TextView helloView;
	@AutoInject(clickSelector = "OnClick")
	Button okBtn;
	@AutoInject(clickSelector = "OnClick")
	ImageButton backBtn;
	@AutoInject(clickSelector = "OnClick")
	TextView chooseDisplayView;
	@AutoInject(clickSelector = "OnClick")
	ImageView addVideoView;
	/**
	 * Absolute path of the picked video, set only by onActivityResult; it stays empty until then,
	 * which blocks submitVideo.
	 */
	String videoPath;
	/**
	 * Display chosen in SchoolTreeActivity, read from its "display" extra and sent back under the
	 * same key when that screen is reopened.
	 */
	String displayId;
	/**
	 * Request codes that let onActivityResult tell the display result from the media result.
	 */
	final int displayRequestCode = 1, mediaRequestCode = 2;
	/**
	 * Built on the first submit and reused for later attempts; every ending of a submit dismisses
	 * it.
	 */
	LoadingDialog progressDialog;

	@Override
	protected void addListener() {
	}

	@Override
	protected void initialize() {
		setBar(Color.parseColor("#5b5564b5"), this);
		bus.register(this);
		helloView.setText("微课视频");	
		loadWkTypes();
	}
	void loadWkTypes(){
		rest.loadWkTypes(this,new DialogLoadingHandler<BaseObjResult<List<WKTypeInfo>>>(){

			@Override
			public void postResult(ZWResult<BaseObjResult<List<WKTypeInfo>>> response) {
				// Only the first response builds the adapter; a later one leaves the existing list
				// and selection alone.
				if(typeAdapter==null){
					typeAdapter=new BaseTextAdapter(SendWKVideoActivity.this, response.bodyObj.getData());
					spinner.setAdapter(typeAdapter);
				}
			}});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}
	/**
	 * Checks run in the order video, description, display, category; the first that fails shows a
	 * toast and returns before anything is disabled or sent.
	 */
	void submitVideo(final View view){
		if(StringUtils.isEmpty(videoPath)){
			CommonUtil.showToast(SendWKVideoActivity.this, "请先添加视频吧！");
			return;
		}
		if(StringUtils.isEmpty(editView.getText().toString())){
			CommonUtil.showToast(SendWKVideoActivity.this, "请先添加点描述吧！");
			return;
		}
		if(StringUtils.isEmpty(displayId)){
			CommonUtil.showToast(SendWKVideoActivity.this, "请先选择显示屏！");
			return;
		}
		if(typeAdapter==null||spinner.getSelectedItem()==null) {
			CommonUtil.showToast(SendWKVideoActivity.this, "请先选择类别！");
			return;
		}
		if(progressDialog==null){
			progressDialog=new LoadingDialog(this, "正在发布...");
		}
		progressDialog.show();
		// The view passed in is okBtn, and every callback path below re-enables okBtn, so a second
		// tap cannot start a parallel upload meanwhile.
		view.setEnabled(false);
		RequestParams params=new RequestParams();
		
		try {
			// If the file cannot be opened the exception is printed and the POST goes out without
			// the file part.
			if(!TextUtils.isEmpty(videoPath)){
				params.put("videoPath", new File(videoPath));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(ApiEndpoints.getUrl(ApiEndpoints.uploadImage), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String json=new String(responseBody);
			ResponseUpload upload=JSON.parseObject(json,ResponseUpload.class);
			System.out.println("upload:"+upload);
			// A non-empty url marks the upload as accepted; the stored video's address is then
			// read from the data map under videoPath, the same key the file was sent with.
			if(StringUtils.isNotEmpty(upload.getUrl())){
				String videoUrl=upload.getData().get("videoPath");
				WKVideoInfo snd=new WKVideoInfo();
				snd.setVideourl(videoUrl);
				snd.setTitle(CommonUtil.encode(editView.getText().toString()));
				snd.setClassid(displayId);
				// The spinner holds WKTypeInfo items from typeAdapter, so the selected item's guid
				// becomes the category sent with the video.
				snd.setType(((WKTypeInfo) spinner.getSelectedItem()).getGuid());
				// The second request is sent only when the upload returned an address; otherwise
				// the same failure toast and reset run as for a rejected upload.
				if(StringUtils.isNotEmpty(videoUrl)){
					rest.submitWkVideo(SendWKVideoActivity.this, snd, new DialogLoadingHandler<BaseObjResult<String>>(){
						@Override
						public void postResult(ZWResult<BaseObjResult<String>> response) {
							progressDialog.dismiss();
							okBtn.setEnabled(true);
							// On success other screens are told to refresh and this one closes; on
							// a refusal the server's message is shown and the form stays for
							// another try.
							if(response.bodyObj.isSuccess()){
								bus.post("EVENT_REFRESH_CLASSMANAGE");
								finish();
							}else{
								CommonUtil.showToast(SendWKVideoActivity.this, response.bodyObj.getMsg());
							}
						
						}

						@Override
						public void postError(ZWResult<BaseObjResult<String>> response, Exception e) {
							progressDialog.dismiss();
							okBtn.setEnabled(true);
						}
					});
				}else{
					CommonUtil.showToast(SendWKVideoActivity.this, "上传失败,请重试");
					progressDialog.dismiss();
					okBtn.setEnabled(true);
				}
			}else{
				CommonUtil.showToast(SendWKVideoActivity.this, "上传失败,请重试");
				progressDialog.dismiss();
				okBtn.setEnabled(true);
			}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				CommonUtil.showToast(SendWKVideoActivity.this, "上传失败,请重试");
				progressDialog.dismiss();
				okBtn.setEnabled(true);
				
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a single returned item is used; the picker is opened with multi-select off, and any
		// other count leaves the previous video in place.
		if(requestCode==mediaRequestCode&&resultCode==Activity.RESULT_OK){
			List<MediaItem> selectedList = MediaPickerActivity.getMediaItemSelected(data);
			if(selectedList.size()==1){
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				videoPath=selectedList.get(0).getPathOrigin(this);
				mmr.setDataSource(videoPath);
				// Pins the layout size to the size the view currently measures, so showing the
				// frame bitmap does not change how much room the view takes. With no time
				// argument, getFrameAtTime returns a representative frame to use as the thumbnail.
				addVideoView.getLayoutParams().width=addVideoView.getMeasuredWidth();
				addVideoView.getLayoutParams().height=addVideoView.getMeasuredHeight();
				Bitmap bmp = mmr.getFrameAtTime();
				addVideoView.setImageBitmap(bmp);
			}
		}else if (requestCode == displayRequestCode && resultCode == Activity.RESULT_OK) {
			displayId = data.getStringExtra("display");
			Log.e("aa", displayId);
		} 
	}

	/**
	 * Its field name matches the clickSelector value on the clickable views; it tells them apart
	 * by identity.
	 */
	View.OnClickListener OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == okBtn) {
				submitVideo(okBtn);
			} else if (v == backBtn) {
				finish();
			} else if (v == addVideoView) {
				openMediaPicker();
			} else if (v == chooseDisplayView) {
				Intent i = new Intent(SendWKVideoActivity.this, SchoolTreeActivity.class);
				i.putExtra("display", displayId);
				startActivityForResult(i, displayRequestCode);
			}
		}
	};

	private void openMediaPicker() {
		MediaOptions options = new MediaOptions.Builder()
				.selectVideo().canSelectMultiVideo(false).build();
		MediaPickerActivity.open(this, mediaRequestCode, options);
	}
	public void hideKeyboard(View view) {
		CommonUtil.hideKeyboard(this);
	}
}
