/*
 * Shows the signed-in user's profile from UserSession and lets them replace their head picture.
 * onCreateView fills in the name, invite code, picture and class name, and shows the
 * head-teacher-only entries when getHeadteacher() is above zero. Tapping faceView opens a
 * single-image picker. Its result goes to the system crop action, which writes a 200x200 JPEG into
 * photoFile. The crop result uploads that file and then passes the returned URL to modifyPicture.
 * photoFile is the state shared between the two results, so the crop branch depends on the pick
 * branch having run first.
 */
package com.torsalix.school.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSON;
import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.app.LoginPrefs;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.custom.ConfirmDialog;
import com.torsalix.school.custom.LoadingDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.ResponseUpload;
import com.torsalix.school.request.ApiEndpoints;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.ui.BaseInfoListActivity;
import com.torsalix.school.ui.DisplayManagerActivity;
import com.torsalix.school.ui.SettingActivity;
import com.torsalix.school.ui.WebActivity;
import com.torsalix.school.util.CommonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.jalrinix.easypusher.StreamActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.springframework.util.CollectionUtils;

/**
 * Views annotated with clickSelector "OnClick" share the single OnClick listener below; the views
 * this code looks up by hand use the same pf_ id prefix.
 */
@Controller(layoutId = R.layout.personal_fragment, idFormat = "pf_?")
public class PersonalFragment extends BaseFragment {
    @AutoInject(clickSelector = "OnClick")
    ImageView faceView;


    @AutoInject
    MyApplication app;


    @AutoInject(clickSelector = "OnClick")
    RelativeLayout displayLayout;

    @AutoInject(clickSelector = "OnClick")
    RelativeLayout helpLayout;

    @AutoInject(clickSelector = "OnClick")
    RelativeLayout settingLayout;

    @AutoInject(clickSelector = "OnClick")
    RelativeLayout adviceLayout;

    @AutoInject
    TextView nameView;

    @AutoInject
    LoginPrefs localData;

    /**
     * The two request codes must differ, because onActivityResult uses them to tell the picker
     * result from the crop result.
     */
    final int pickRequestCode = 1;
    final int cropRequestCode = 2;

    @AutoInject
    SchoolApi requestMain;

    /**
     * Created on the first upload and reused after that; every upload outcome dismisses it.
     */
    LoadingDialog uploadDialog;
    /**
     * Set when a picture is picked and read when the crop finishes; the cropper writes its output
     * here.
     */
    File photoFile;

    @AutoInject
    UserSession appRunData;

    @AutoInject
    TextView monthScoreView;

    @AutoInject
    TextView actScoreView;

    @AutoInject
    LinearLayout topHeaderLayout;

    @AutoInject
    RelativeLayout mainLayout;

    TextView inviteView;
    TextView helpView;
    View bodyView;

    TextView displayView;
    TextView settingView;
    TextView adviceView;

    @AutoInject(clickSelector = "OnClick")
    TextView classView;

    @AutoInject(clickSelector = "OnClick")
    TextView bzrView;

    ConfirmDialog dialog;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        adjustTopLayout(topHeaderLayout, 0, 0, 0, 0);
        inviteView = (TextView) rootView.findViewById(R.id.pf_inviteView);
        helpView = (TextView) rootView.findViewById(R.id.pf_helpView);
        displayView = (TextView) rootView.findViewById(R.id.pf_displayView);
        settingView = (TextView) rootView.findViewById(R.id.pf_settingView);
        adviceView = (TextView) rootView.findViewById(R.id.pf_adviceView);
        // Both scores start at 0.
        monthScoreView.setText("0");
        actScoreView.setText("0");

        // getHeadteacher() also serves as the class id passed to StreamActivity; any value of 0 or
        // below hides the head-teacher entries.
        if (appRunData.getUser().getHeadteacher() > 0) {
            adviceView.setVisibility(View.VISIBLE);
        } else {
            adviceView.setVisibility(View.GONE);
        }

        classView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (appRunData.getUser().getHeadteacher() > 0) {
                    Intent intent = new Intent(getContext(), StreamActivity.class);
                    intent.putExtra("classid", appRunData.getUser().getHeadteacher());
                    startActivity(intent);
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        nameView.setText(appRunData.getUser().getName());


        // trimToEmpty turns a null invite code into an empty string and strips surrounding
        // whitespace.
        inviteView.setText(StringUtils.trimToEmpty(appRunData.getUser().getInvitecode()));



        // A null or empty picture URL falls back to the bundled default picture; the same default
        // is also passed to createDisplayOptions for loaded URLs.
        if (StringUtils.isNotEmpty(appRunData.getUser().getPic())) {
            String url = appRunData.getUser().getPic();
            CommonUtil.displayImage(url, faceView, MyApplication.createDisplayOptions(R.mipmap.default_headpic));
        } else {
            faceView.setImageResource(R.mipmap.default_headpic);
        }


        if (appRunData.getUser().getHeadteacher() > 0) {
            bzrView.setVisibility(View.VISIBLE);
            adviceLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the space these views take in the layout, whereas adviceView above
            // uses GONE and gives its space up.
            bzrView.setVisibility(View.INVISIBLE);
            adviceLayout.setVisibility(View.INVISIBLE);
        }

        // A null or empty class name shows fixed text instead.
        if (StringUtils.isEmpty(appRunData.getUser().getHeaderClassName())) {
            classView.setText("老师您辛苦了");
        } else {
            classView.setText(appRunData.getUser().getHeaderClassName());
        }

    }



    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Each branch checks both the request code and RESULT_OK, so a cancelled picker or crop
        // does nothing.
        if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK) {
            // The picker is in single mode, so only the first selected path is used.
            List<String> lst = data.getStringArrayListExtra("select_result");
            if (!CollectionUtils.isEmpty(lst)) {
                // A random UUID file name gives each crop a new output file; the name is appended
                // straight onto getTempPhotoDir(), which therefore has to end with a path
                // separator.
                photoFile = new File(AppConfig.getTempPhotoDir() + UUID.randomUUID().toString() + ".jpg");

                Intent intent = new Intent("com.android.camera.action.CROP");
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setDataAndType(getMediaUri(new File(lst.get(0))), "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }else{
                    intent.setDataAndType(Uri.parse("file:///" + lst.get(0)), "image/*");
                }
                intent.putExtra("crop", "true");
                // aspectX , aspectY :宽高的比例
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                // outputX,outputY : 裁剪图片宽高
                intent.putExtra("outputX", 200);
                intent.putExtra("outputY", 200);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);
                // The cropper writes its result to photoFile, the file the crop branch then
                // uploads.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true);

                // Started from the fragment, so the result comes back to this onActivityResult
                // with cropRequestCode.
                this.startActivityForResult(intent, cropRequestCode);
            }


        } else if (requestCode == cropRequestCode && resultCode == Activity.RESULT_OK) {

            if(uploadDialog == null){
                uploadDialog = new LoadingDialog(getContext(),"正在上传");
            }
            uploadDialog.show();
            try {
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                // RequestParams.put throws FileNotFoundException if the cropped file is missing,
                // which the catch below turns into a failure toast.
                params.put("file", photoFile);
                client.post(ApiEndpoints.getUrl(ApiEndpoints.uploadImage), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        // The upload takes two requests: this one returns the stored image URL,
                        // and modifyPicture then records that URL for the user.
                        final ResponseUpload response = JSON.parseObject(new String(responseBody), ResponseUpload.class);
                        // An empty or missing URL in the upload response counts as a failure, and
                        // modifyPicture is not called.
                        if (StringUtils.isNotEmpty(response.getUrl())) {
                            requestMain.modifyPicture(getActivity(), response.getUrl(), new DialogLoadingHandler<BaseObjResult<String>>() {
                                @Override
                                public void postResult(ZWResult<BaseObjResult<String>> result) {
                                    // faceView is updated only after the server has recorded the
                                    // new URL.
                                    CommonUtil.displayImage(response.getUrl(), faceView);
                                    uploadDialog.dismiss();
                                }

                                @Override
                                public void postError(ZWResult<BaseObjResult<String>> result, Exception e) {
                                    // Every error passed here shows the same fixed message.
                                    CommonUtil.showToast(getContext(), "服务器请求超时");
                                    uploadDialog.dismiss();
                                }
                            });
                        } else {
                            CommonUtil.showToast(getContext(), "上传失败");
                            uploadDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        CommonUtil.showToast(getContext(), "上传失败");
                        uploadDialog.dismiss();
                    }
                });


            } catch (FileNotFoundException e) {
                e.printStackTrace();
                CommonUtil.showToast(getContext(), "上传失败");
                uploadDialog.dismiss();
            }


        }
    }


    /**
     * Dispatches on the identity of the clicked view; views that match no branch, such as
     * classView and bzrView, do nothing.
     */
    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == faceView) {
                // Single selection with the camera option; the result returns to this fragment
                // under pickRequestCode.
                MultiImageSelector.create(getContext()).showCamera(true).count(50).single().start(PersonalFragment.this, pickRequestCode);

            } else if (v == displayLayout) {
                Intent intent = new Intent(getContext(), DisplayManagerActivity.class);
                startActivity(intent);
            } else if (v == settingLayout) {
                Intent intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
            } else if (v == helpLayout) {
                // WebActivity receives the page title, a share flag and the page URL as extras.
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("title", "使用说明");
                intent.putExtra("SHARE_ENABLE", true);
                intent.putExtra("url", "https://school.example:9207//view/app/score/classin.html");
                startActivity(intent);
            } else if (v == adviceLayout) {
                Intent intent = new Intent(getContext(), BaseInfoListActivity.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Gives the crop intent a content URI for a local picture by looking up the MediaStore row
     * whose DATA column equals the file's absolute path.
     */
    public Uri getMediaUri(File photo) {
        String pathToStoreLong = photo.getAbsolutePath();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[] {pathToStoreLong}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            // With no matching row, an existing file goes through the app's FileProvider. A
            // missing file gives null.
            if (photo.exists()) {
                return CommonUtil.getFileUri(getContext(), photo);
            } else {
                return null;
            }
        }
    }

}
