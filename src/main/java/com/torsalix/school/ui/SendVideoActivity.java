/*
 * Collects one video, a description, a target display and a validity window, then publishes them
 * in two requests. Taps route through OnClick to the media picker, SchoolTreeActivity or the
 * time-range dialog, and onActivityResult stores the returned videoPath or classId. publish checks
 * all three inputs, uploads the file with AsyncHttpClient and reads the stored path from the
 * reply. Only then does it call submitVideo with a VideoInfo built from the fields. Each success
 * or failure branch of that chain dismisses the loading dialog and re-enables okBtn, and the bus
 * registration made in initialize is dropped in onDestroy.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSON;
import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.ApiEndpoints;
import com.torsalix.school.custom.LoadingDialog;
import com.torsalix.school.custom.TimeRangeDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.ResponseUpload;
import com.torsalix.school.entity.VideoInfo;
import com.torsalix.school.util.CommonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.MediaOptions;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

@Controller(layoutId = R.layout.video_edit, idFormat = "he_?")
public class SendVideoActivity extends AudioActivity {

    /**
     * Set from the picker result; publish refuses to run while it is null or empty.
     */
    String videoPath;

    /**
     * onActivityResult uses these two codes to tell the display chooser's reply from the media
     * picker's.
     */
    final int treeRequestCode = 1, pickRequestCode = 2;

    @AutoInject(clickSelector = "OnClick")
    ImageView addVideoView;
    @AutoInject
    SchoolApi rest;
    @AutoInject(clickSelector = "OnClick")
    TextView chooseDisplayView;
    @AutoInject
    CheckBox unShareChx;
    /**
     * The chosen display id. It is sent to SchoolTreeActivity under the "display" extra and
     * replaced by the id that activity returns.
     */
    String classId;
    @AutoInject(clickSelector = "OnClick")
    ImageButton backBtn;

    @AutoInject(clickSelector = "OnClick")
    TextView setTimeView, expireView;

    @AutoInject(clickSelector = "OnClick")
    Button okBtn;

    @AutoInject
    EditText editView;

    @AutoInject
    TextView helloView;

    TimeRangeDialog pickerDialog;

    @AutoInject
    MyApplication app;

    /**
     * Created on the first publish and reused after that; every upload branch dismisses it.
     */
    LoadingDialog loadingDialog;
    @AutoInject
    ZWEventBus bus;

    /**
     * The window sent with the video, in yyyy-MM-dd HH:mm form until the dialog supplies its own
     * strings.
     */
    String beginTime = "", endTime = "";

    @AutoInject
    UserSession appRunData;


    @Override
    protected void addListener() {

    }

    @Override
    protected void initialize() {
        setBar(Color.parseColor("#5b5564b5"), this);
        // Must stay paired with the unregister in onDestroy.
        bus.register(this);

        helloView.setText("视频管理");


        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Calendar cal = Calendar.getInstance();
        Date begin, end;
        begin = cal.getTime();
        // One day is added with month rollover and the time of day kept, so the default window is
        // 24 hours and shows as 1 day.
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) + 1);
        end = cal.getTime();
        beginTime = simple.format(begin);
        endTime = simple.format(end);
        showExpireRange(begin, end, beginTime);
    }

    public void hideKeyboard(View v){
        CommonUtil.hideKeyboard(this);
    }

    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == okBtn) {
                publish(okBtn);
            } else if (v == backBtn) {
                SendVideoActivity.this.finish();
            } else if (v == setTimeView) {
                if (pickerDialog == null) {
                    pickerDialog = new TimeRangeDialog(SendVideoActivity.this);
                    pickerDialog.setListener(new TimeRangeDialog.OnTimeRangeListener() {
                        @Override
                        public void onRangeSelected(String strBegin, String strEnd, Date begin, Date end) {
                            beginTime = strBegin;
                            endTime = strEnd;
                            showExpireRange(begin, end, strBegin);
                        }
                    });
                }
                pickerDialog.show();
            } else if (v == addVideoView) {
                pickVideo();
            } else if (v == chooseDisplayView) {
                Intent intent = new Intent(SendVideoActivity.this, SchoolTreeActivity.class);
                intent.putExtra("display", classId);
                // The current classId, which is null before any choice, goes out under "display".
                // The reply returns with treeRequestCode and replaces it.
                startActivityForResult(intent, treeRequestCode);
            }
        }
    };

    private void showExpireRange(Date start, Date end, String beginTime) {
        // The suffix holds the day unit, three spaces and the start time. The day number itself
        // comes from the Date objects.
        String suffix = " 天" + "   " + beginTime;

        // whole days between start and end
        setExpireText("有效期： ", (int) ((end.getTime() - start.getTime()) / 1000 / 3600 / 24), suffix);
    }

    /**
     * Only the day number between pre and post is made white and enlarged 2.5 times.
     */
    private void setExpireText(String pre, int days, String post) {
        SpannableString ss;
        ss = new SpannableString(pre + days + post);
        // The span ends at ss.length() - post.length(), which covers exactly the digits of days
        // and any minus sign.
        ss.setSpan(new ForegroundColorSpan(Color.WHITE), pre.length(), ss.length() - post.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(2.5f), pre.length(), ss.length() - post.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        expireView.setText(ss);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    void publish(final View v) {
        // The inputs are checked in this order: video, description, display. The first missing one
        // shows its toast and nothing is sent.
        if (StringUtils.isEmpty(videoPath)) {
            CommonUtil.showToast(this, "请先添加视频吧！");
            return;
        }

        if (StringUtils.isEmpty(editView.getText().toString())) {
            CommonUtil.showToast(this, "请先添加点描述吧！");
            return;
        }

        if(StringUtils.isEmpty(classId)){
            CommonUtil.showToast(this, "请先选择显示屏！");
            return;
        }

        // Created once and reused, so repeated publishes share one dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, "正在发布...");
        }

        loadingDialog.show();
        // The button stays disabled until a callback below re-enables okBtn. publish is only
        // called with okBtn, so this is the same view.
        v.setEnabled(false);

        RequestParams params = new RequestParams();
        try {
            // The file goes under the videoPath key, the same key later read from the upload
            // reply's data map.
            if (!TextUtils.isEmpty(videoPath)) params.put("videoPath", new File(videoPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // upload the video file first, then submit the video info with its stored path
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(ApiEndpoints.getUrl(ApiEndpoints.uploadImage), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] res) {
                // The raw reply bytes are parsed as JSON into ResponseUpload, and a non-empty url
                // field is taken as a successful upload.
                ResponseUpload upload = JSON.parseObject(new String(res), ResponseUpload.class);
                System.out.println("upload:" + upload);
                if (StringUtils.isNotEmpty(upload.getUrl())) {
                    String filePath = null;
                    // This is the stored path under the same videoPath key used for the upload,
                    // and it becomes the video URL.
                    filePath = upload.getData().get("videoPath");

                    VideoInfo info = new VideoInfo();
                    info.setBegintime(beginTime);

                    info.setEndtime(endTime);

                    info.setVideourl(filePath);
                    // A ticked unShareChx is sent as "1" and an unticked one as "0".
                    info.setUnshared(unShareChx.isChecked() ? "1" : "0");

                    // Only the description goes through CommonUtil.encode; the time strings and
                    // classId are sent as they are.
                    info.setTitle(CommonUtil.encode(editView.getText().toString()));

                    info.setClassid(classId);

                    // Without a stored path nothing is submitted, and the user sees the same retry
                    // toast as a failed upload.
                    if (StringUtils.isNotEmpty(filePath)) {
                        rest.submitVideo(SendVideoActivity.this, info, new DialogLoadingHandler<BaseObjResult<String>>() {

                            @Override
                            public void postResult(ZWResult<BaseObjResult<String>> response) {
                                // The dialog and button are reset before branching, so both
                                // outcomes leave the screen usable. Success also posts the refresh
                                // event and closes.
                                loadingDialog.dismiss();
                                okBtn.setEnabled(true);
                                if (response.bodyObj.isSuccess()) {
                                    bus.post("EVENT_REFRESH_CLASSMANAGE");
                                    finish();
                                } else {
                                    CommonUtil.showToast(SendVideoActivity.this, response.bodyObj.getMsg());
                                }
                            }

                            @Override
                            public void postError(ZWResult<BaseObjResult<String>> response, Exception e) {
                                // A failed submit only resets the dialog and button, leaving all
                                // inputs in place for another try.
                                loadingDialog.dismiss();
                                okBtn.setEnabled(true);
                            }
                        });
                    } else {
                        CommonUtil.showToast(SendVideoActivity.this, "上传失败,请重试");
                        loadingDialog.dismiss();
                        okBtn.setEnabled(true);
                    }
                } else {
                    CommonUtil.showToast(SendVideoActivity.this, "上传失败,请重试");
                    loadingDialog.dismiss();
                    okBtn.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable error) {
                // An HTTP or transport failure gets the same toast and reset as an upload reply
                // without a url.
                CommonUtil.showToast(SendVideoActivity.this, "上传失败,请重试");
                loadingDialog.dismiss();
                okBtn.setEnabled(true);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker reply is used only when exactly one item came back; any other count leaves
        // videoPath unchanged.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK) {
            final List<MediaItem> images = MediaPickerActivity.getMediaItemSelected(data);

            if (images.size() == 1) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                // The path is stored before the thumbnail is built, so publish can use it.
                videoPath = images.get(0).getPathOrigin(this);
                mmr.setDataSource(videoPath);

                // Setting the layout size to the view's current measured size keeps the view from
                // resizing to the frame's dimensions.
                addVideoView.getLayoutParams().width = addVideoView.getMeasuredWidth();
                addVideoView.getLayoutParams().height = addVideoView.getMeasuredHeight();

                // Called with no time, getFrameAtTime returns a representative frame, which is
                // shown as the thumbnail.
                Bitmap bitmap = mmr.getFrameAtTime();
                addVideoView.setImageBitmap(bitmap);
            }
        } else if (requestCode == treeRequestCode && resultCode == RESULT_OK) {
            // The display id comes back under the same "display" key that was sent to
            // SchoolTreeActivity.
            classId = data.getStringExtra("display");
            Log.e("aa", classId);
        }
    }

    private void pickVideo() {
        // The picker is limited to videos and to a single selection, which matches the one-item
        // check in onActivityResult.
        MediaPickerActivity.open(this, pickRequestCode, new MediaOptions.Builder().selectVideo().canSelectMultiVideo(false).build());
    }
}
