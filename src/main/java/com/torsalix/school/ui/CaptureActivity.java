/*
 * Captures a face photo for the school app: a Camera preview runs on a SurfaceView, a tap on the
 * capture view takes a JPEG, and a worker thread rotates it, scales it to the app's screen size
 * and crops the square under picView before writing it to the temp photo folder. When the
 * launching intent carries a non-empty guid, the crop is posted to the face service and the
 * activity finishes only on a successful reply; otherwise the file path is returned at once in the
 * result intent. The camera field is shared by the click handlers, the surface callbacks and
 * onDestroy, and several of them release it and set it to null. The recording flag blocks a second
 * capture until the previous one fails or the activity finishes.
 */
package com.torsalix.school.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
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
import com.torsalix.school.entity.FaceInfo;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@Controller(idFormat = "mm_?", layoutId = R.layout.mm)
public class CaptureActivity extends BaseActivity {

    /**
     * Injected application whose screenWidth and screenHight drive the portrait preview height and
     * the size the captured bitmap is scaled to.
     */
    @AutoInject
    MyApplication app;

    /**
     * Opened by openCamera, the reverse button and surfaceCreated, and released and nulled by the
     * reverse button, surfaceDestroyed and onDestroy, so it can be null between a surface being
     * destroyed and created again.
     */
    Camera camera;
    SurfaceView surfaceView;
    /**
     * The crop square is read from this view when a picture is saved, so its position is taken in
     * the same screen pixels the captured bitmap is scaled to.
     */
    ShadowImageView picView;
    TextView captureView;
    TextView tipView;

    ImageView reverseView;

    @AutoInject
    TitleLightFragment titleFragment;

    @Override
    protected void initialize() {
        setStatus(-1, true);
        // Starts at 1 when a guid is passed and 0 otherwise; the flip on the next line means an
        // upload capture opens camera 0 and a plain capture opens camera 1.
        cameraId = StringUtils.isNotEmpty(getIntent().getStringExtra("guid")) ? 1 : 0;
        cameraId ^= 1; //前后置转换

        surfaceView = (SurfaceView) findViewById(R.id.mm_surfaceView);
        picView = (ShadowImageView) findViewById(R.id.mm_picView);
        tipView = (TextView) findViewById(R.id.mm_tipView);
        captureView = (TextView) findViewById(R.id.mm_captureView);
        reverseView = (ImageView) findViewById(R.id.mm_reverseCameraView);
        // Switching cameras repeats the sizing from openCamera on a fresh Camera but starts the
        // preview directly, because the surface already exists and surfaceCreated will not run
        // again for it.
        reverseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current camera is stopped and released before the other id is opened, so
                // only one Camera is held at a time.
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                if (cameraId == 0) {
                    cameraId = 1;
                } else {
                    cameraId = 0;
                }
                try {
                    camera = Camera.open(cameraId);
                    camera.setDisplayOrientation(90);
                    Camera.Parameters parameters = camera.getParameters();
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    int screenHeight = getResources().getDisplayMetrics().heightPixels;
                    // Height over width of the display, e.g. 2340 / 1080 ≈ 2.17, handed to
                    // CameraParamUtil to pick sizes close to the screen shape.
                    float previewRate = (float) screenHeight / screenWidth;
                    Camera.Size previewSize = CameraParamUtil.getInstance().getPreviewSize(parameters.getSupportedPreviewSizes(), screenWidth, previewRate);
                    Camera.Size pictureSize = CameraParamUtil.getInstance().getPictureSize(parameters.getSupportedPictureSizes(), screenWidth, previewRate);
                    parameters.setPreviewSize(previewSize.width, previewSize.height);

                    // A supported picture size exactly equal to the chosen preview size replaces
                    // the utility's pick, so the photo has the same framing as the preview.
                    for (Camera.Size item : parameters.getSupportedPictureSizes()) {
                        if (item.height == previewSize.height && item.width == previewSize.width) {
                            sizeMatched = true;
                            pictureSize = item;
                        }
                    }

                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                    Log.e("preview", previewSize.width + "," + previewSize.height);
                    Log.e("pic", pictureSize.width + "," + pictureSize.height);
                    camera.setParameters(parameters);
                    ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
                    // -1 is MATCH_PARENT; a 4:3 preview instead gets width * 4 / 3, e.g. 1080 →
                    // 1440.
                    if (!CameraParamUtil.getInstance().equalRate(previewSize, 1.33f)) {
                        params.height = -1;
                    } else {
                        params.height = screenWidth * 4 / 3;
                    }

                    // In portrait this overrides the height chosen above: with the 90-degree
                    // display rotation the preview width runs down the screen, e.g. 1080 * 1920 /
                    // 1080 = 1920, with integer division truncating.
                    if (app.screenWidth < app.screenHight) {
                        params.height = app.screenWidth * previewSize.width / previewSize.height;
                    }

                    surfaceView.setLayoutParams(params);
                    camera.setPreviewDisplay(surfaceView.getHolder());
                    camera.startPreview();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        titleFragment.setTitle("人脸录入");
        captureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a capture is being saved or uploaded, further taps only show a toast.
                if (recording) {
                    CommonUtil.showToast(CaptureActivity.this, "正在录入");
                    return;
                }
                recording = true;
                takePicture();
            }
        });
        // openCamera only opens and configures; the preview itself starts in surfaceCreated once
        // the surface exists.
        openCamera(cameraId);
    }

    /**
     * Set when a supported picture size equal to the preview size was found.
     */
    boolean sizeMatched = false;
    /**
     * Set on a capture tap and cleared only by an I/O failure while saving or by a failed or
     * rejected upload; on success it stays set because the activity finishes.
     */
    boolean recording = false;
    /**
     * Id passed to Camera.open; set before openCamera runs, toggled between 0 and 1 by the reverse
     * button, and read again by surfaceCreated when it reopens the camera.
     */
    int cameraId = 0;

    /**
     * Opens the given camera, sizes its preview, picture and the SurfaceView, and registers
     * surface callbacks that start the preview when the surface appears and release the camera
     * when it goes away. An open failure is treated as a denied camera permission: a toast is
     * shown and the activity finishes.
     */
    void openCamera(final int id) {
        try {
            camera = Camera.open(id);
        } catch (Exception e) {
            CommonUtil.showToast(this, "相机权限被禁用,请在设置中将权限打开");
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        float previewRate = (float) screenHeight / screenWidth;
        Camera.Size previewSize = CameraParamUtil.getInstance().getPreviewSize(parameters.getSupportedPreviewSizes(), screenWidth, previewRate);
        Camera.Size pictureSize = CameraParamUtil.getInstance().getPictureSize(parameters.getSupportedPictureSizes(), screenWidth, previewRate);
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        for (Camera.Size item : parameters.getSupportedPictureSizes()) {
            if (item.height == previewSize.height && item.width == previewSize.width) {
                sizeMatched = true;
                pictureSize = item;
            }
        }

        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        Log.e("preview", previewSize.width + "," + previewSize.height);
        Log.e("pic", pictureSize.width + "," + pictureSize.height);
        camera.setParameters(parameters);
        // Used both for the first focus after the preview starts and for taps on the preview; a
        // successful focus clears any one-shot preview callback.
        final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                Log.e("对焦", success + "");
                if (success) {
                    camera.setOneShotPreviewCallback(null);
                }
            }
        };
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        if (!CameraParamUtil.getInstance().equalRate(previewSize, 1.33f)) {
            params.height = -1;
        } else {
            params.height = screenWidth * 4 / 3;
        }

        if (app.screenWidth < app.screenHight) {
            params.height = app.screenWidth * previewSize.width / previewSize.height;
        }

        surfaceView.setLayoutParams(params);

        camera.setDisplayOrientation(90);
        final SurfaceHolder holder = surfaceView.getHolder();
        // The surface buffer is fixed to the full display size in pixels, independent of the
        // layout height set above.
        holder.setFixedSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera.autoFocus(autoFocusCallback);
            }
        });
        //调用surfaceview的生命方法
        holder.addCallback(new SurfaceHolder.Callback() {

            // Saved when the surface is destroyed and applied to the reopened camera, so the
            // chosen preview and picture sizes survive the surface being recreated.
            Camera.Parameters lastParameters;

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // With no surface nothing is saved or released.
                if (holder.getSurface() == null) {
                    return;
                }
                try {
                    lastParameters = camera.getParameters();
                    //3.停止摄像头
                    camera.stopPreview();
                    //4.释放摄像头资源.
                    camera.release();
                    camera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The camera is null only after surfaceDestroyed, so on the first creation the one
                // opened by openCamera is reused as is.
                if (camera == null) {
                    try {
                        camera = Camera.open(cameraId);
                    } catch (Exception e) {
                        CommonUtil.showToast(CaptureActivity.this, "相机权限被禁用,请在设置中将权限打开");
                        finish();
                        return;
                    }
                    camera.setDisplayOrientation(90);
                    // Null on the first creation, when the parameters from openCamera are already
                    // on the camera.
                    if (lastParameters != null) {
                        camera.setParameters(lastParameters);
                    }
                }
                try {
                    //1.设置预览空间;
                    camera.setPreviewDisplay(holder);
                    //2.打开预览功能
                    camera.startPreview();
                    camera.autoFocus(autoFocusCallback);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
            }
        });
        //设置类型SURFACE_TYPE_PUSH_BUFFERS指定surfaceview自己不维护缓冲,等待Android系统自己维护
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }



    /**
     * Requests only the JPEG callback, with no shutter or raw callbacks. Because taking a picture
     * stops the preview, the callback restarts it and then hands the bytes to a worker thread for
     * decoding, cropping and saving.
     */
    void takePicture() {
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, final Camera camera) {
                // Kept set for the whole save so taps during it stay blocked.
                recording = true;
                camera.startPreview();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTip("正在录入...", Color.RED);
                            }
                        });
                        // Decoding, rotating and compressing run off the UI thread; only the tip
                        // update is posted back.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        String path = AppConfig.getTempPhotoDir() + File.separator + UUID.randomUUID().toString() + ".jpg";
                        File picFile;
                        FileOutputStream fos;
                        try {
                            final File file = new File(path);
                            picFile = file;
                            fos = new FileOutputStream(picFile);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);

                            int[] values = picView.getXAndWidth();
                            // Camera 0 is turned 90 degrees and any other id 270, matching the
                            // 90-degree rotation applied to the preview display.
                            Bitmap ob = rotateBitmap(bitmap, cameraId == 0 ? 90 : 270);
                            // Scaling to the app's screen size puts the bitmap in screen pixel
                            // space, so picView's values can be used as crop coordinates directly;
                            // the aspect ratio is not kept.
                            Bitmap obk = Bitmap.createScaledBitmap(ob, app.screenWidth, app.screenHight, true);
                            Log.e("cacheBm", obk.getWidth() + "," + obk.getHeight());
                            // values[0] and values[1] give the top-left corner and values[2] the
                            // side of a square crop, which must lie inside the scaled bitmap or
                            // createBitmap throws.
                            Bitmap crop = Bitmap.createBitmap(obk, values[0], values[1], values[2], values[2]);
                            crop.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                            bos.flush();
                            bos.close();
                            bitmap.recycle();
                            obk.recycle();
                            // The upload is posted to the UI thread, which has a Looper for the
                            // async client's response handler.
                            if (StringUtils.isNotEmpty(getIntent().getStringExtra("guid"))) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadFace(file);
                                    }
                                });
                            } else {
                                // Without a guid the path goes back at once in the launching
                                // intent and the file stays in the temp folder.
                                getIntent().putExtra("path", path);
                                setResult(RESULT_OK, getIntent());
                                finish();
                            }
                        } catch (FileNotFoundException e) {
                            recording = false;
                            e.printStackTrace();
                        } catch (IOException e) {
                            recording = false;
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Returns a copy of origin rotated by the given degrees; on OutOfMemoryError it returns origin
     * unrotated. Origin is recycled only when a distinct bitmap was produced, so the returned
     * bitmap is never a recycled one.
     */
    public Bitmap rotateBitmap(Bitmap origin, int defaultNumber) {
        Matrix matrix = new Matrix();
        matrix.postRotate(defaultNumber);
        Bitmap newBM = null;
        try {
            newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }

        if (newBM == null) newBM = origin;

        if (origin != newBM) {
            origin.recycle();
        }
        return newBM;
    }

    /**
     * Scales uniformly so the width equals the display width, e.g. a 720 x 960 bitmap on a
     * 1080-pixel screen uses factor 1.5 and becomes 1080 x 1440. The out-of-memory fallback and
     * recycle rule match rotateBitmap.
     */
    public Bitmap scaleBitmap(Bitmap origin) {
        Matrix matrix = new Matrix();
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        float scaleX = (float) screenWidth / (float) origin.getWidth();
        float scaleY = (float) (origin.getHeight());
        Log.e("scaleX", scaleX + "");
        matrix.setScale(scaleX, scaleX);
        Bitmap newBM = null;
        try {
            newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }

        if (newBM == null) newBM = origin;

        if (origin != newBM) {
            origin.recycle();
        }
        return newBM;
    }

    /**
     * Text and background are always set; a null message hides the view instead of showing an
     * empty bar.
     */
    void showTip(String msg, int color) {
        tipView.setText(msg);
        tipView.setBackgroundColor(color);
        if (msg == null) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Posts the file as the multipart field "file" with the encoded guid in the query, then parses
     * a success reply as BaseObjResult<FaceInfo>. Every failure path clears recording so the user
     * can retry, while the red progress tip stays visible.
     */
    void uploadFace(final File file) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            // If the file cannot be read, the exception is only logged and the post is still sent
            // without a file part.
            params.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        UserSession appRunData = Injector.instance().getDefaultInstance(UserSession.class);
        client.post("https://face-api.example:9207/face/add.do?clientid=app&guid=" + encodeQueryValue(getIntent().getStringExtra("guid")), params, new JsonHttpResponseHandler() {
            // The handler reports failures through whichever overload matches the body (JSON
            // array, plain text or JSON object), so each one clears recording.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                recording = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseObjResult<FaceInfo> faceInfoBaseObjResult = JSON.parseObject(response.toString(), new TypeReference<BaseObjResult<FaceInfo>>() {
                });
                // A rejection shows the server's message in red and re-enables capture; acceptance
                // returns the file path the same way as the no-guid branch.
                if (faceInfoBaseObjResult.isSuccess()) {
                    showTip("录入成功", Color.parseColor("#237ef9"));
                    getIntent().putExtra("path", file.getPath());
                    setResult(RESULT_OK, getIntent());
                    finish();
                } else {
                    showTip(faceInfoBaseObjResult.getMsg(), Color.RED);
                    recording = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                recording = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                recording = false;
            }
        });
    }

    /**
     * String.valueOf turns a null guid into the text "null" before encoding; UTF-8 is always
     * supported in Java, so the raw-text fallback should not be reached.
     */
    private static String encodeQueryValue(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * The camera may already be null after surfaceDestroyed; otherwise preview callbacks are
     * cleared before stopping and releasing it, and any exception is logged so teardown continues.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (camera != null) {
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

    /**
     * Nothing is registered here; the click and surface listeners are attached in initialize and
     * openCamera.
     */
    @Override
    protected void addListener() {

    }
}
