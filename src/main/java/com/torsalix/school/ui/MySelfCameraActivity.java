/*
 * Runs a portrait face-recognition camera screen: it opens a camera, sizes the preview surface to
 * the chosen preview size and lets the user flip cameras or tap to focus. A capture decodes the
 * JPEG on a worker thread, rotates it upright, scales it to the screen, crops a square when
 * preview and picture sizes match, and writes it to a temp file. The file is posted to the
 * face-compare endpoint, and matches go to FaceResultActivity. The camera, cameraId,
 * previewFitsPicture and the recognizing flag are shared by the UI handlers, the surface callbacks
 * and the capture thread.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.ui.inject.Injector;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.custom.ShadowImageView;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.CompareFaceInfo;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CameraParamUtil;
import com.torsalix.school.util.CommonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.springframework.util.CollectionUtils;

@Controller(idFormat="mm_?",layoutId=R.layout.mm)
public class MySelfCameraActivity extends BaseActivity {
	SurfaceView surfaceView;
	ShadowImageView picView;
	TextView captureView;
	@AutoInject
	MyApplication app;
	Camera camera;
	/**
	 * Becomes true when a supported picture size equals the chosen preview size, so the saved
	 * photo has the preview's framing; capture crops the square only in that case.
	 */
	boolean previewFitsPicture=false;
	@Override
	protected void addListener() {
		
	}
	TextView tipView;
	@Override
	protected void initialize() {
		setStatus(-1, true);
		surfaceView = (SurfaceView) findViewById(R.id.mm_surfaceView);
		picView = (ShadowImageView) findViewById(R.id.mm_picView);
		tipView = (TextView) findViewById(R.id.mm_tipView);
		captureView = (TextView) findViewById(R.id.mm_captureView);
		titleFragment.setTitle("人脸识别");
		reverseCameraView = (ImageView) findViewById(R.id.mm_reverseCameraView);
		reverseCameraView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only one client can hold a camera, so the current one is stopped and released
				// before the other id is opened.
				if(camera!=null){
					camera.stopPreview();
					camera.release();
					camera = null;
				}
				// Toggles between ids 0 and 1 only; capture later rotates by 90 for id 0 and 270
				// otherwise.
				if(cameraId==0){
					cameraId=1;
				}else{
					cameraId=0;
				}
				try {
					camera = Camera.open(cameraId);
					camera.setDisplayOrientation(90);
					Camera.Parameters parameters = camera.getParameters();
					int screenWidth = getResources().getDisplayMetrics().widthPixels;
					int screenHeight = getResources().getDisplayMetrics().heightPixels;
					// The aspect is passed as height over width, e.g. 1920 / 1080 gives about
					// 1.78.
					Size preViewSize = CameraParamUtil.getInstance().getPreviewSize(parameters.getSupportedPreviewSizes(), screenWidth, (float) screenHeight / screenWidth);
					Size picSize = CameraParamUtil.getInstance().getPictureSize(parameters.getSupportedPictureSizes(), screenWidth, (float) screenHeight / screenWidth);
					parameters.setPreviewSize(preViewSize.width, preViewSize.height);
					// An exact preview-size match overrides the picture size from getPictureSize,
					// so preview and photo cover the same area.
					for (Size s : parameters.getSupportedPictureSizes()) {
						if (s.height == preViewSize.height&&s.width==preViewSize.width) {
							previewFitsPicture = true;
							picSize = s;
						}
					}
					parameters.setPictureSize(picSize.width, picSize.height);
					Log.e("preview", preViewSize.width + "," + preViewSize.height);
					Log.e("pic", picSize.width + "," + picSize.height);
					Log.e("sufaceview", surfaceView.getWidth() + "," + surfaceView.getHeight());
					camera.setParameters(parameters);
					android.view.ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
					// A non-4:3 preview fills the parent; a 4:3 one gets width times 4/3, e.g.
					// 1080 gives 1440.
					if (!CameraParamUtil.getInstance().equalRate(preViewSize, 1.33f))
						lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
					else
						lp.height = (screenWidth) * 4 / 3;
					// In portrait this replaces the height above: preview sizes are landscape, so
					// height is preview width times screen width over preview height, e.g.
					// 1920x1080 on a 1080-wide screen gives 1920.
					if (app.screenWidth < app.screenHight)
						lp.height = preViewSize.width * app.screenWidth / preViewSize.height;
					surfaceView.setLayoutParams(lp);
					// The surface already exists here, so surfaceCreated will not fire again; the
					// new camera is attached to the holder and started directly.
					camera.setPreviewDisplay(surfaceView.getHolder());
					camera.startPreview();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		});
		captureView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag blocks a second capture while one is in progress; it is cleared on I/O
				// errors, on an unsuccessful result and on any HTTP failure.
				if(recognizing){
					CommonUtil.showToast(MySelfCameraActivity.this, "正在识别");
					return;
				}
				recognizing = true;
				capture();
			}
		});
		openCamera(cameraId);
	}
	/**
	 * Opens the camera, picks preview and picture sizes, sizes the surface, then wires
	 * tap-to-focus and the surface callbacks; if opening throws, it shows the permission toast and
	 * finishes the activity.
	 */
	void openCamera(int id){
		try{
			camera = Camera.open(id);
		}catch(Exception ex){
			CommonUtil.showToast(this, "相机权限被禁用,请在设置中将权限打开");
			MySelfCameraActivity.this.finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		Size preViewSize = CameraParamUtil.getInstance().getPreviewSize(parameters.getSupportedPreviewSizes(), screenWidth, (float) screenHeight / screenWidth);
		Size picSize = CameraParamUtil.getInstance().getPictureSize(parameters.getSupportedPictureSizes(), screenWidth, (float) screenHeight / screenWidth);
		parameters.setPreviewSize(preViewSize.width, preViewSize.height);
		for (Size s : parameters.getSupportedPictureSizes()) {
			if (s.height == preViewSize.height&&s.width==preViewSize.width) {
				previewFitsPicture = true;
				picSize = s;
			}
		}
		parameters.setPictureSize(picSize.width, picSize.height);
		Log.e("preview", preViewSize.width + "," + preViewSize.height);
		Log.e("pic", picSize.width + "," + picSize.height);
		Log.e("sufaceview", surfaceView.getWidth() + "," + surfaceView.getHeight());
		camera.setParameters(parameters);
		// When focus succeeds, any one-shot preview callback is cleared.
		final Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				Log.e("对焦", success+"");
				if (success) {
					camera.setOneShotPreviewCallback(null);
				}

			}
		};
		android.view.ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
		if (!CameraParamUtil.getInstance().equalRate(preViewSize, 1.33f))
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		else
			lp.height = (screenWidth) * 4 / 3;
		if (app.screenWidth < app.screenHight)
			lp.height = preViewSize.width * app.screenWidth / preViewSize.height;
		surfaceView.setLayoutParams(lp);
		// Rotates the preview 90 degrees so it appears upright in portrait.
		camera.setDisplayOrientation(90);
		SurfaceHolder holder = surfaceView.getHolder();
		holder.setFixedSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		// Tapping the preview runs autofocus with the shared callback.
		surfaceView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				camera.autoFocus(focusCallback);
			}
		});
		holder.addCallback(new SurfaceHolder.Callback() {
			// Holds the parameters saved when the surface is destroyed, so a camera reopened later
			// gets the same sizes back.
			Camera.Parameters lastParameters;

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// The camera is null when a previous surfaceDestroyed released it, e.g. after the
				// activity went to the background.
				if (camera == null) {
					try {
						camera = Camera.open(cameraId);
					} catch (Exception ex) {
						CommonUtil.showToast(MySelfCameraActivity.this, "相机权限被禁用,请在设置中将权限打开");
						MySelfCameraActivity.this.finish();
						return;
					}
					camera.setDisplayOrientation(90);
					if (lastParameters != null) {
						camera.setParameters(lastParameters);
					}
				}
				// The preview starts only once a surface exists, then autofocus runs once.
				try {
					camera.setPreviewDisplay(holder);
					camera.startPreview();
					camera.autoFocus(focusCallback);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Saving parameters before release lets surfaceCreated restore them; errors are
				// only logged so teardown continues.
				if (holder.getSurface() == null)
					return;
				try {
					lastParameters = camera.getParameters();
					camera.stopPreview();
					camera.release();
					camera = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	boolean recognizing = false;
	void capture(){
		// Only the JPEG callback is given; the preview stops after a picture is taken, hence the
		// restart below.
		camera.takePicture(null, null, new PictureCallback() {
			@Override
			public void onPictureTaken(final byte[] data, final Camera camera) {
				recognizing = true;
				camera.startPreview();
				// Decoding, rotating and writing run off the UI thread; the tip and the upload go
				// back to it through runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showTip("正在识别...", Color.RED);
							}
						});
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						// The same file name is used each time, so every capture overwrites the
						// last one.
						String picPath = AppConfig.getTempPhotoDir() + File.separator + "facetemp.jpg";
						try {
							File file = new File(picPath);
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
							
							// The three values are used as the crop's left, top and side length in
							// the screen-sized bitmap below.
							int[] res = picView.getXAndWidth();
							Bitmap pb = rotateBitmap(bitmap, cameraId==0?90:270);
							// Scaling to the screen size puts the photo in the same coordinates as
							// the crop values from picView.
							Bitmap cacheBm = Bitmap.createScaledBitmap(pb, app.screenWidth, app.screenHight, true);
							Log.e("cacheBm", cacheBm.getWidth() + "," + cacheBm.getHeight());
							if (previewFitsPicture) {
								Bitmap.createBitmap(cacheBm, res[0], res[1] , res[2], res[2]).compress(Bitmap.CompressFormat.JPEG, 90, bos);
							} else {
								cacheBm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
							}
							bos.flush();
							bos.close();

							bitmap.recycle();

							cacheBm.recycle();
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									uploadFace(file);
								}
							});
						} catch (FileNotFoundException e) {
							// Clearing the flag on a write error lets the user capture again.
							recognizing = false;
							e.printStackTrace();
						} catch (IOException e) {
							recognizing = false;
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
	}
	// 旋转Bitmap
	public Bitmap rotateBitmap(Bitmap b, int rotateDegree) {
		Matrix matrix = new Matrix();
		matrix.postRotate((float) rotateDegree);
		Bitmap rotaBitmap = null;
		try {
			rotaBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		} catch (OutOfMemoryError ex) {

		}
		if (rotaBitmap == null)
			rotaBitmap = b;
		if (b != rotaBitmap)
			b.recycle();
		return rotaBitmap;
	}
	/**
	 * Scales both axes by screen width over bitmap width, keeping the aspect ratio, e.g. 540 wide
	 * on a 1080 screen doubles both sides. Like rotateBitmap it recycles the input only when a new
	 * bitmap was made; sy is computed but not applied.
	 */
	public Bitmap scaleBitmap(Bitmap origin) {
		Matrix m = new Matrix();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		float sx = (float) screenWidth / origin.getWidth();
		float sy = (float) screenHeight / origin.getHeight();
		Log.e("scaleX", sx + "");
		m.setScale(sx, sx);
		Bitmap rotaBitmap = null;
		try {
			rotaBitmap = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), m, true);
		} catch (OutOfMemoryError ex) {

		}
		if (rotaBitmap == null)
			rotaBitmap = origin;
		if (origin != rotaBitmap)
			origin.recycle();
		return rotaBitmap;
	}
	@AutoInject
	TitleLightFragment titleFragment;
	ImageView reverseCameraView;
	int cameraId=0;
	/**
	 * A null tip hides the view; any other text shows it on the given background colour.
	 */
	void showTip(String tip, int bg) {
		tipView.setText(tip);
		tipView.setBackgroundColor(bg);
		if (tip == null)
			tipView.setVisibility(View.GONE);
		else
			tipView.setVisibility(View.VISIBLE);
	}
	/**
	 * Posts the photo as multipart part "file", with the signed-in user's school id as a query
	 * parameter; the response is parsed into a result holding a list of matches.
	 */
	void uploadFace(File file){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = "https://api.example:9207/face/compareList.do";
		RequestParams rp = new RequestParams();
		// If the file is missing, the error is only logged and the request is still sent without
		// the part.
		try {
			rp.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		UserSession userSession = Injector.instance().getDefaultInstance(UserSession.class);
		client.post(url + "?schoolid=" + userSession.getUser().getSchoolid(), rp, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
				BaseObjResult<List<CompareFaceInfo>> result = JSON.parseObject(response.toString(), new TypeReference<BaseObjResult<List<CompareFaceInfo>>>() {
				});
				if (result.isSuccess()) {
					showTip("识别成功", Color.parseColor("#237ef9"));
					// A successful result with an empty list shows the success tip but stays on
					// this screen.
					if (!CollectionUtils.isEmpty(result.getData())) {
						Intent intent = new Intent(MySelfCameraActivity.this, FaceResultActivity.class);
						intent.putExtra("info", new ArrayList<>(result.getData()));
						// Started for a result (CheckSARSPreActivity), the matches go back under "info".
						if (getCallingActivity() != null) {
							setResult(RESULT_OK, intent);
						} else {
							startActivity(intent);
						}
						MySelfCameraActivity.this.finish();
					}
				} else {
					// The server's message is shown in red and the flag is cleared so the user can
					// retry.
					showTip(result.getMsg(), Color.RED);
					recognizing = false;
				}
			}

			// Each failure overload, for a JSON object, raw text or JSON array error body, clears
			// the flag so capture is possible again.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
				recognizing = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				recognizing = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, org.json.JSONArray errorResponse) {
				recognizing = false;
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The camera may already be null if surfaceDestroyed released it first; callbacks are
		// cleared before release so none arrive after teardown.
		if (camera != null)
			try {
				camera.setPreviewCallback(null);
				camera.setPreviewCallbackWithBuffer(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
