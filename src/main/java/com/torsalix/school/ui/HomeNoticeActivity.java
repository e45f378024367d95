/*
 * Composes and publishes either a homework item or a notice. The user picks a tab, types or
 * dictates text with a hold-to-talk speech helper, attaches up to nine images and an optional
 * voice recording, and chooses the audience on a separate visibility screen. onActivityResult
 * stores the picked images and the audience (class, times, display flags, students) in fields, and
 * publish reads those fields. publish checks the input first. Plain text goes straight to
 * submitNotice. Anything with media is packed on a background thread, uploaded, and the returned
 * URLs are copied into the HomeNotice before submitNotice sends it. Recording and playback start
 * only after the RECORD_AUDIO grant comes back through the PermissionHelper callbacks.
 */
package com.torsalix.school.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.imageLoader.utils.ImagePathUtils;
import cn.quanelia.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSON;
import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.ApiEndpoints;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.custom.AudioDialog;
import com.torsalix.school.custom.WelcomeWordPopup;
import com.torsalix.school.custom.LoadingDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.HomeNotice;
import com.torsalix.school.entity.ResponseUpload;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.SoftKeyBoardListener;
import com.torsalix.school.util.SunFlowHelper;
import com.torsalix.school.util.permission.PermissionHelper;
import com.torsalix.school.util.permission.PermissionInterface;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import jaygoo.widget.wlv.WaveLineView;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.springframework.util.CollectionUtils;

/**
 * 首页的作业、通知的发布
 */
@Controller(idFormat = "he_?", layoutId = R.layout.homenotice_edit)
public class HomeNoticeActivity extends AudioActivity implements PermissionInterface {

    @AutoInject
    MyApplication app;
    @AutoInject
    ZWEventBus bus;
    @AutoInject
    SchoolApi rest;
    @AutoInject
    LinearLayout titleLayout;
    @AutoInject
    View titleLineView;
    @AutoInject
    EditText titleEdit;
    @AutoInject
    EditText editView;
    @AutoInject
    GridLayout imageLayout;
    @AutoInject
    LinearLayout bottomLayout;
    @AutoInject
    ImageView recordView;
    @AutoInject
    WaveLineView waveLineView;

    /**
     * clickSelector names the OnClick field below, whose onClick compares the clicked view against
     * these fields by identity to pick a branch.
     */
    @AutoInject(clickSelector = "OnClick")
    TextView noticeView;
    @AutoInject(clickSelector = "OnClick")
    TextView welcomeView;

    @AutoInject(clickSelector = "OnClick")
    RelativeLayout canSeeLayout;
    @AutoInject
    TextView canSeeView;
    @AutoInject(clickSelector = "OnClick")
    TextView timeView;

    @AutoInject(clickSelector = "OnClick")
    ImageButton backBtn;
    @AutoInject(clickSelector = "OnClick")
    TextView okBtn;

    @AutoInject(clickSelector = "OnClick")
    ImageView delWordView;
    @AutoInject(clickSelector = "OnClick")
    ImageView addVideoView;

    @AutoInject(clickSelector = "OnClick")
    ImageView addVoiceView;

    @AutoInject(clickSelector = "OnClick")
    TextView exitRecordView;
    @AutoInject(clickSelector = "OnClick")
    ImageView addImageView;
    @AutoInject(clickSelector = "OnClick")
    RelativeLayout voiceLayout;
    @AutoInject(clickSelector = "OnClick")
    ImageView delView;

    @AutoInject
    UserSession appRunData;

    /**
     * Equals the literal 1 passed to MultiImageSelector.start, so the selector's result reaches
     * the image branch of onActivityResult.
     */
    final int imageRequestCode = 1;//图片的请求码

    /**
     * The branch for this code in onActivityResult does nothing.
     */
    final int voiceRequestCode = 2;//录音的请求码

    /**
     * Tags the result of the visibility screen opened from canSeeLayout, whose extras fill the
     * audience fields below.
     */
    final int canSeeRequestCode = 3;

    LoadingDialog progressDialog;

    /**
     * Null until the first image pick. It is handed back to the selector as origin so earlier
     * picks show as selected, and each result replaces it wholesale.
     */
    ArrayList<String> imagePaths;
    /**
     * This and the start/end times and classId are overwritten from the visibility screen's
     * result; an empty or null classId stops publish.
     */
    String atClassId = "";//@的班级ID
    /**
     * Only non-empty values are uploaded, and a non-empty videoPath forces screenVisible off in
     * publish and on the visibility screen.
     */
    String videoPath;
    String videoThumbPath;
    String startTime = "";
    String endTime = "";
    String classId = "";
    /**
     * Starts true but is set false whenever a voice file or video exists; if it and familyVisible
     * are both false, publish refuses to send.
     */
    boolean screenVisible = true;
    boolean familyVisible = false;//家长是否可见

    PermissionHelper permissionHelper;

    WelcomeWordPopup extraDialog;

    /**
     * Comes back from the visibility screen, is sent to it again on reopen, and is only read by
     * submitNotice on the notice tab.
     */
    ArrayList<EvaStudentInfo> selectedStudents;

    /**
     * Created on the first touch-down on recordView, so it stays null until the user first holds
     * the record button.
     */
    SunFlowHelper sunFlowHelper;

    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == okBtn) {
                publish(okBtn);
            } else if (v == backBtn) {
                finish();
            } else if (v == addVideoView) {
                // addVideoView toggles between the voice-input panel and the keyboard; when the
                // panel is already showing, the tap returns to keyboard input.
                if(bottomLayout.isShown()) {
                    switchToKeyboardInput();
                }
                else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    addVideoView.setImageResource(R.mipmap.icon_keyboard_input);

                    // Passing 0 clears ALIGN_PARENT_BOTTOM so the button moves up with the panel
                    // now visible; switchToKeyboardInput adds the rule back.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addVideoView.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                    addVideoView.setLayoutParams(params);

                    // The keyboard is hidden so it does not cover the panel just shown.
                    CommonUtil.hideKeyboard(HomeNoticeActivity.this);
                }
            }  else if (v == addImageView) {
                // Camera is off, at most 9 images can be picked, and the current imagePaths are
                // preselected; the result replaces the whole list.
                MultiImageSelector.create(HomeNoticeActivity.this)
                        .showCamera(false)
                        .count(9)
                        .multi()
                        .origin(imagePaths)
                        .start(HomeNoticeActivity.this, 1);
            } else if (v == addVoiceView) {
                // Recording or playback does not start here; it begins in
                // requestPermissionsSuccess once RECORD_AUDIO is granted.
                permissionHelper.requestPermissions();
            } else if (v == delView) {
                // Clears the temp dir, the recorder and its file, then empties both video paths
                // and resets the voice icon, timer and delete button, so the visibility screen is
                // enabled again on its next open.
                CommonUtil.deleteFile(new File(AppConfig.getTempDir()));
                releaseRecorder();
                deleteRecordFile();
                videoPath = "";
                videoThumbPath = "";
                addVoiceView.setImageResource(R.mipmap.btn_voice);
                timeView.setText("");
                delView.setVisibility(View.GONE);
            } else if (v == canSeeLayout) {
                // The homework tab opens CanSeeActivity and the notice tab CanSeeOnlyActivity.
                Intent canLook = new Intent(HomeNoticeActivity.this, welcomeView.isSelected() ? CanSeeActivity.class : CanSeeOnlyActivity.class);
                // enable is false when a voice file exists on disk or a video path is set. After a
                // recording, for example, enable is false and screenVisible is forced false before
                // both are passed on.
                boolean enable = !(!StringUtils.isEmpty(filePath) && new File(filePath).exists() || !StringUtils.isEmpty(videoPath));
                if (!enable)
                    screenVisible = false;
                // Current choices are passed so the screen reopens with them; showAt is true only
                // on the notice tab.
                canLook.putExtra("showAt", noticeView.isSelected());
                canLook.putExtra("enable", enable);
                canLook.putExtra("classid", classId);
                canLook.putExtra("family", familyVisible);
                canLook.putExtra("screen", screenVisible);
                canLook.putExtra("atClassId", atClassId);
                canLook.putExtra("list", selectedStudents);
                startActivityForResult(canLook, canSeeRequestCode);
            } else if (v == welcomeView) {
                selectTab(welcomeView);
            } else if (v == noticeView) {
                selectTab(noticeView);
            } else if (v==exitRecordView) {
                // Only acts while the panel is visible, running the same steps as
                // switchToKeyboardInput.
                if(bottomLayout.isShown()) {
                    bottomLayout.setVisibility(View.GONE);
                    addVideoView.setImageResource(R.mipmap.icon_voice_input);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addVideoView.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    addVideoView.setLayoutParams(params);

                    CommonUtil.showKeyboard(HomeNoticeActivity.this, editView);
                }
            } else if (v==delWordView) {
                // Removes a single trailing char from the text, and does nothing when the text is
                // empty.
                if(editView.getText().length()>0)
                    editView.getText().delete(editView.getText().length()-1, editView.getText().length());
            }
        }
    };

    /**
     * Marks one tab selected and highlights it. The homework tab shows the title row with the
     * user's course prefilled; the notice tab hides the row and clears the title, so submitNotice
     * only sends a title for homework.
     */
    void selectTab(TextView v){
        if(v == welcomeView){
            welcomeView.setSelected(true);
            noticeView.setSelected(false);
            welcomeView.setTextColor(Color.parseColor("#ffed5d"));
            noticeView.setTextColor(Color.BLACK);
            titleLayout.setVisibility(View.VISIBLE);
            titleLineView.setVisibility(View.VISIBLE);
            editView.setHint("请输入作业内容");
            // trimToEmpty turns a null course into an empty string, so the title then holds only
            // the fixed suffix.
            titleEdit.setText(StringUtils.trimToEmpty(appRunData.getUser().getCourse()) + "作业");
        }
        else{
            noticeView.setSelected(true);
            welcomeView.setSelected(false);
            noticeView.setTextColor(Color.parseColor("#ffed5d"));
            welcomeView.setTextColor(Color.BLACK);
            titleLayout.setVisibility(View.GONE);
            titleLineView.setVisibility(View.GONE);
            titleEdit.setText("");
            editView.setHint("请输入通知内容");
        }
    }

    /**
     * Hides the voice panel, swaps the icon back, re-anchors addVideoView to the parent bottom and
     * shows the keyboard on the content field.
     */
    void switchToKeyboardInput(){
        bottomLayout.setVisibility(View.GONE);
        addVideoView.setImageResource(R.mipmap.icon_voice_input);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addVideoView.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addVideoView.setLayoutParams(params);

        CommonUtil.showKeyboard(HomeNoticeActivity.this, editView);
    }

    /**
     * Sets the status bar color and registers on the event bus (unregistered in onDestroy). It
     * then opens the notice tab only when the "notice" extra is true, so a missing extra gives the
     * homework tab.
     */
    @Override
    protected void initialize() {
        setStatus(Color.parseColor("#ffed5d"),true);
        bus.register(this);
        permissionHelper = new PermissionHelper(this, this);
        selectTab(getIntent().getBooleanExtra("notice", false) ? noticeView : welcomeView);

        // Hold-to-talk: touch-down starts speech recording and the wave animation, and lifting the
        // finger stops both. Returning true consumes each event so the up event is delivered here.
        recordView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(sunFlowHelper.isRecording()){
                        waveLineView.setVisibility(View.INVISIBLE);
                        sunFlowHelper.stopRecord();
                        waveLineView.stopAnim();
                    }
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    // The helper is built once. Each piece of recognized text is appended to the
                    // content field, with a doubled full stop reduced to one.
                    if(sunFlowHelper == null){
                        sunFlowHelper = new SunFlowHelper();
                        sunFlowHelper.init(HomeNoticeActivity.this, new SunFlowHelper.SunFlowOnTextSpeakListener() {
                            @Override
                            public void onTextSpeak(String text) {
                                editView.append(text.replaceAll("。。", "。"));
                            }
                        });
                    }
                    waveLineView.setVisibility(View.VISIBLE);
                    sunFlowHelper.startRecord();
                    waveLineView.startAnim();
                }
                return true;
            }
        });


        // The screen starts in keyboard mode with the voice panel hidden.
        switchToKeyboardInput();

        // When the soft keyboard appears, an open voice panel is hidden and addVideoView is
        // anchored to the bottom again; hiding the keyboard does nothing.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                if (bottomLayout.isShown()) {
                    bottomLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addVideoView.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    addVideoView.setLayoutParams(params);
                }
            }

            @Override
            public void keyBoardHide(int height) {

            }
        });
    }

    @Override
    protected void addListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    /**
     * Checks run in order: some content must exist, a class must be chosen, a title must be
     * present, and at least one display mode must remain. Only then is the dialog shown and the
     * button disabled.
     */
    void publish(View btnView) {
        // Text, images, video and voice file all empty means nothing to send.
        if (StringUtils.isEmpty(editView.getText().toString()) && CollectionUtils.isEmpty(imagePaths) && StringUtils.isEmpty(videoPath) && StringUtils.isEmpty(filePath)) {
            CommonUtil.showToast(HomeNoticeActivity.this, "请先添加点东西吧！");
            return;
        }
        if (StringUtils.isEmpty(classId)) {
            CommonUtil.showToast(HomeNoticeActivity.this, "请选择班级！");
            return;
        }
        if (StringUtils.isEmpty(titleEdit.toString())) {
            CommonUtil.showToast(HomeNoticeActivity.this, "请填写标题!");
            return;
        }
        // Media forces screen display off. For example, a recorded voice with familyVisible false
        // fails the next check and shows the display-mode toast.
        if (StringUtils.isNotEmpty(videoPath)||(StringUtils.isNotEmpty(filePath) && new File(filePath).exists()))
            screenVisible = false;
        if (!screenVisible && !familyVisible) {
            CommonUtil.showToast(HomeNoticeActivity.this, "请选择显示方式!");
            return;
        }
        // The loading dialog is created once and reused. Each upload or submit outcome below
        // re-enables okBtn and dismisses it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(HomeNoticeActivity.this, "正在发布...");
        }
        progressDialog.show();
        btnView.setEnabled(false);

        // The content text goes through CommonUtil.encode; the times are those last returned by
        // the visibility screen.
        final HomeNotice notice = new HomeNotice();
        notice.setClassid(classId);
        notice.setNotice(CommonUtil.encode(editView.getText().toString()));
        notice.setBegintime(startTime);
        notice.setEndtime(endTime);

        // No images, no video path and no voice path means plain text, sent without any upload.
        if (CollectionUtils.isEmpty(imagePaths) && (!StringUtils.isNotEmpty(videoPath)) && !StringUtils.isNotEmpty(filePath)) {//纯文本
            submitNotice(notice, welcomeView.isSelected(),screenVisible,familyVisible);
        } else {
            // Image decoding runs on this background thread; the upload is then started from the
            // UI thread, and its callbacks update views.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final RequestParams params = new RequestParams();
                    final List<String> picKeys = new ArrayList<String>();
                    try {
                        if (!CollectionUtils.isEmpty(imagePaths)) {
                            List<String> tempUrls = CommonUtil.decodeBigImage(imagePaths);
                            // Each image becomes a part named pic0, pic1 and so on, and picKeys
                            // keeps those names in order so the response map can be read back in
                            // the same order. Three images give pic0, pic1 and pic2.
                            for (int i=0;i<tempUrls.size();i++) {
                                params.put("pic" + i, new File(tempUrls.get(i)));
                                picKeys.add("pic"+i);
                            }
                        }

                        // Video, thumbnail and voice parts are attached only when screenVisible is
                        // false, which publish guarantees whenever a video or voice file exists.
                        if (!screenVisible) {
                            if (!TextUtils.isEmpty(videoThumbPath)) {
                                List<String> tempUrls = new ArrayList<String>();
                                tempUrls.add(videoThumbPath);
                                tempUrls = CommonUtil.decodeBigImage(tempUrls);
                                // The thumbnail goes through the same decodeBigImage step as the
                                // images, and the first returned path is uploaded.
                                params.put("videoPicPath", new File(tempUrls.get(0)));
                            }

                            if (!TextUtils.isEmpty(videoPath))
                                params.put("videoPath", new File(videoPath));
                            if (!TextUtils.isEmpty(filePath))
                                params.put("voicePath", new File(filePath));
                        }

                    } catch (FileNotFoundException e) {
                        // A missing file is only printed; the upload still goes ahead with the
                        // parts added before it.
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            AsyncHttpClient client = new AsyncHttpClient();
                            // The request asks for thumbnails with thum=1. A non-empty url in the
                            // parsed response counts as success, and the per-part URLs are read
                            // from getData by part name.
                            client.post(ApiEndpoints.getUrl(ApiEndpoints.uploadImage) + "?thum=1", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int arg0, Header[] headers, byte[] string) {
                                    String json = new String(string);
                                    ResponseUpload upload = JSON.parseObject(json, ResponseUpload.class);
                                    System.out.println("upload:" + upload);
                                    if (StringUtils.isNotEmpty(upload.getUrl())) {

                                        List<String> picUrls = new ArrayList<String>();
                                        if (picKeys != null) {
                                            for (String key : picKeys) {
                                                picUrls.add(upload.getData().get(key));
                                            }
                                        }

                                        String videoPicUrl = upload.getData().get("videoPicPath");
                                        String videoUrl = upload.getData().get("videoPath");
                                        String voiceUrl = upload.getData().get("voicePath");
                                        StringBuffer pic = new StringBuffer();
                                        StringBuffer picSmall = new StringBuffer();
                                        for (String pics : picUrls) {
                                            if (StringUtils.contains(pics, "@")) {
                                                String[] picArr = pics.split("@");
                                                for (String p : picArr) {
                                                    if (StringUtils.trimToEmpty(p).contains("_small_")) {
                                                        picSmall.append(p);
                                                        picSmall.append(",");
                                                    } else {
                                                        pic.append(p);
                                                        pic.append(",");
                                                    }
                                                }
                                            }
                                        }
                                        // The trailing comma is dropped, and an empty buffer
                                        // becomes an empty string.
                                        notice.setPic(pic.toString().length() > 0 ? pic.substring(0, pic.length() - 1) : "");
                                        notice.setPicsmall(picSmall.toString().length() > 0 ? picSmall.substring(0, picSmall.length() - 1) : "");

                                        // The video thumbnail URL is split the same way into its
                                        // small and full image.
                                        if (StringUtils.contains(videoPicUrl, "@")) {
                                            String[] vArr = videoPicUrl.split("@");
                                            for (String v : vArr) {
                                                if (StringUtils.trimToEmpty(v).contains("_small_")) {
                                                    notice.setVideosmallimg(v);
                                                } else {
                                                    notice.setVideoimg(v);
                                                }
                                            }
                                        }

                                        if (StringUtils.isNotEmpty(videoUrl))
                                            notice.setVideo(videoUrl);

                                        if (StringUtils.isNotEmpty(voiceUrl)) {
                                            notice.setVoice(voiceUrl);
                                            // The length is the inherited recordTime cut to whole
                                            // seconds, so 7.8 becomes "7".
                                            notice.setVolicelen(String.valueOf(((int) recordTime)));
                                        }

                                        submitNotice(notice, welcomeView.isSelected(),screenVisible,familyVisible);
                                    } else {
                                        // A response without a url counts as a failed upload: the
                                        // button and dialog are reset so the user can retry.
                                        okBtn.setEnabled(true);
                                        progressDialog.dismiss();
                                        CommonUtil.showToast(HomeNoticeActivity.this, "上传失败，请重试");
                                    }

                                }

                                @Override
                                public void onFailure(int arg0, Header[] headers, byte[] arg2, Throwable arg3) {
                                    arg3.printStackTrace();
                                    okBtn.setEnabled(true);
                                    progressDialog.dismiss();
                                    CommonUtil.showToast(HomeNoticeActivity.this, "上传失败，请重试");
                                }
                            });
                        }
                    });


                }
            }).start();
        }
    }

    /**
     * isHomework true means the homework tab, and only then is a title sent. The notice tab
     * instead sends any chosen students.
     */
    void submitNotice(HomeNotice notice, boolean isHomework,boolean screen, boolean family) {
        // isHomework is the homework tab's selection state, so a title is only sent from that tab.
        if (isHomework){
            notice.setTitle(CommonUtil.encode(titleEdit.getText().toString()));
        }
        else{
            // Guids and names are joined with commas in the same order and the trailing comma is
            // cut. The non-empty check means the buffers are never empty here, so the substring is
            // in range.
            if (!CollectionUtils.isEmpty(selectedStudents)){
                StringBuffer guidBuffer = new StringBuffer();
                StringBuffer studentBuffer = new StringBuffer();
                for(EvaStudentInfo studentInfo : selectedStudents){
                    guidBuffer.append(studentInfo.getGuid());
                    guidBuffer.append(",");
                    studentBuffer.append(studentInfo.getName());
                    studentBuffer.append(",");
                }

                notice.setStuguid(guidBuffer.substring(0, guidBuffer.length() - 1));
                notice.setStuname(studentBuffer.substring(0, studentBuffer.length() - 1));
            }
        }



        // On success a refresh event goes out on the bus and the screen closes. Otherwise the
        // server message is shown as a toast.
        rest.publishHomeNotice(this, notice,isHomework, screen, family, new DialogLoadingHandler<BaseObjResult<String>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<String>> result) {
                if (result.bodyObj.isSuccess()) {
                    bus.post("EVENT_REFRESH_INDEX");
                    finish();
                }
                else
                    CommonUtil.showToast(HomeNoticeActivity.this,result.bodyObj.getMsg());
                // Runs after both branches, so the button and dialog are reset even after finish.
                okBtn.setEnabled(true);
                progressDialog.dismiss();
            }

            @Override
            public void postError(ZWResult<BaseObjResult<String>> result, Exception e) {
                okBtn.setEnabled(true);
                // Resets the button, then lets the handler's default error handling run before
                // dismissing the dialog.
                super.postError(result, e);
                progressDialog.dismiss();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The image grid is rebuilt from scratch on each result, so it always matches the latest
        // imagePaths.
        if ((requestCode == imageRequestCode) && (resultCode == RESULT_OK)) {
            imagePaths = data.getStringArrayListExtra("select_result");
            imageLayout.removeAllViews();
            // The padding is 5dp, and the cell size is the screen width minus 40dp, divided by
            // 4.5, minus twice the padding. For density 2 and width 1080 that gives a padding of
            // 10 and a size of (1080-80)/4.5-20, which is 202 px.
            final int padding = (int) (5 * app.density);
            final int imageSize = (int) (((app.screenWidth - 40 * app.density) / 4.5) - padding * 2);
            if (!CollectionUtils.isEmpty(imagePaths)) {
                for (String imagePath : imagePaths) {
                    LinearLayout linearLayout = new LinearLayout(this);
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
                    params.leftMargin = padding;
                    params.topMargin = padding;
                    params.rightMargin = padding;
                    params.bottomMargin = padding;
                    imageView.setLayoutParams(params);
                    // Each image sits in its own LinearLayout wrapper so the margins apply inside
                    // the GridLayout.
                    ImageLoader.getInstance().displayImage(ImagePathUtils.getImagePath(1, imagePath), imageView);
                    linearLayout.addView(imageView);
                    imageLayout.addView(linearLayout);
                }
            }

        } else if ((requestCode == voiceRequestCode) && (resultCode == RESULT_OK)) {
        } else if (requestCode == canSeeRequestCode && resultCode == RESULT_OK) {
            // Every audience field is overwritten. A missing string extra becomes null, and a null
            // classId still fails the empty check in publish; missing booleans read as false.
            startTime = data.getStringExtra("startTime");
            endTime = data.getStringExtra("endTime");
            classId = data.getStringExtra("display");
            atClassId = data.getStringExtra("atClassId");
            screenVisible = data.getBooleanExtra("screen", false);
            familyVisible = data.getBooleanExtra("family", false);
            String displayName = data.getStringExtra("displayname");
            // The label falls back to the default prompt when no display name came back.
            canSeeView.setText(displayName == null ? "谁可以看" : displayName);
            selectedStudents = (ArrayList<EvaStudentInfo>) data.getSerializableExtra("list");
        }
    }

    public void hideKeyboard(View v) {
        // The passed view is ignored; only the activity's keyboard is hidden.
        CommonUtil.hideKeyboard(HomeNoticeActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission, @NonNull int[] grantResults) {
        // The helper returns true when the result carried its own request code and it has already
        // called the success or fail callback.
        if (permissionHelper.requestPermissionsResult(requestCode, permission, grantResults)) {
            //权限请求结果，并已经处理了该回调
            return;
        }
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
    }

    @Override
    public String[] getPermissions() {
        // RECORD_AUDIO is the only permission the helper asks for before the voice feature runs.
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    @Override
    public int getPermissionsRequestCode() {
        // The helper matches permission results against this code.
        return 1008;
    }

    @Override
    public void requestPermissionsSuccess() {
        // If an inherited recording file exists, the tap plays it with an animated icon and stops
        // the animation on completion; otherwise a new recording starts.
        if (isFileExists(filePath)) {
            addVoiceView.setImageResource(R.drawable.audio_play_anim);
            AnimationDrawable anim = (AnimationDrawable) addVoiceView.getDrawable();
            anim.start();
            playFile(filePath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    anim.stop();
                    addVoiceView.setImageResource(R.drawable.audio_play_anim);
                }
            });
        } else {
            // Any earlier recorder is released before a new dialog-driven recording starts.
            releaseRecorder();
            AudioDialog audioDialog = new AudioDialog(this, new AudioDialog.AudioListener() {
                @Override
                public void onConfirm() {
                    // Confirming stops recording, shows the length in whole seconds, and shows the
                    // delete button.
                    stopRecord();
                    timeView.setText((int) recordTime + " S");
                    if (isFileExists(filePath)) {
                        voiceLayout.setBackgroundResource(R.mipmap.btn_voice_empty);
                        addVoiceView.setImageResource(R.drawable.audio_play_anim);
                        ((AnimationDrawable) addVoiceView.getDrawable()).stop();
                    }
                    delView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCancel() {
                    // Cancelling stops recording and discards the file, so the next tap records
                    // again.
                    stopRecord();
                    deleteRecordFile();
                }
            });
            audioDialog.show();
            // Recording starts right after the dialog is shown, so the dialog's buttons control
            // when it ends.
            startRecord();
        }
    }

    @Override
    public void requestPermissionsFail() {
        // Without the permission only this toast appears; no recording or playback is attempted.
        CommonUtil.showToast(this, "请开启录音权限");
    }
}
