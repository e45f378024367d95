/*
 * Repair-request form: the user's name is shown, address and description are typed, and up to
 * three photos are picked and shown as removable thumbnails next to an add button. The picker
 * returns through onActivityResult into selectedImages, and refreshImages rebuilds the thumbnail
 * row from that list. On submit with photos, a background thread decodes the images, the upload
 * runs on the UI thread with AsyncHttpClient, and the returned URLs are trimmed and joined before
 * submit sends the form with saveFixReg; without photos submit is called with null right away. The
 * title bar's right button opens FixRecordActivity.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.imageLoader.utils.ImagePathUtils;
import cn.quanelia.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSON;
import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.ApiEndpoints;
import com.torsalix.school.custom.SquareImageView;
import com.torsalix.school.custom.LoadingDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.ResponseUpload;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.springframework.util.CollectionUtils;

@Controller(layoutId = R.layout.activity_fixreg,idFormat = "af_?")
public class FixRegActivity extends BaseActivity {
    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject UserSession appRunData;
    @AutoInject
    LinearLayout container;
    @AutoInject
    TextView nameView;
    @AutoInject
    EditText addressView;
    @AutoInject
    EditText contentView;
    @AutoInject
    SchoolApi requestMain;
    @AutoInject
    TextView submitView;
    @AutoInject
    MyApplication app;
    /**
     * Request code shared by the picker launch in addAddButton and the check in onActivityResult.
     */
    final int pickRequestCode = 1;
    /**
     * Created on the first submit that has photos; submit dismisses it only when it exists.
     */
    LoadingDialog loadingDialog;
    /**
     * Null until the first picker result; also passed back to the picker as the preselected set.
     */
    ArrayList<String> selectedImages;

    @Override
    protected void initialize() {
        setStatus(-1,true);
        titleFragment.setTitle(getIntent().getStringExtra("title"));
        nameView.setText(appRunData.getUser().getName());

        // The title bar's OK view is reused as the link to the request history.
        titleFragment.getOkView().setText("历史记录");
        titleFragment.getOkView().setVisibility(View.VISIBLE);
        titleFragment.getOkView().setTextColor(getResources().getColor(R.color.eva_blue));
        // The row starts with only the add button, since nothing is selected yet.
        addAddButton();
    }

    @Override
    protected void addListener() {
        titleFragment.getOkView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FixRegActivity.this, FixRecordActivity.class));
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CollectionUtils.isEmpty treats a null list as empty, so submitting before any
                // pick goes straight to submit(null).
                if(!CollectionUtils.isEmpty(selectedImages)) {
                    if(loadingDialog == null){
                        loadingDialog = new LoadingDialog(FixRegActivity.this, "正在发布");
                    }
                    loadingDialog.show();
                    // Image decoding runs off the main thread so it does not block the UI.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final RequestParams params = new RequestParams();
                            // Each decoded path is attached as a separate multipart file under
                            // pic0, pic1 and so on.
                            List<String> images = CommonUtil.decodeBigImage(selectedImages);
                            for(int i = 0; i < images.size(); i++){
                                String imagePath = images.get(i);
                                try {
                                    params.put("pic" + i, new File(imagePath));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The client and its handler are created back on the UI thread, which
                            // has the Looper that AsyncHttpResponseHandler uses to deliver its
                            // callbacks.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AsyncHttpClient client = new AsyncHttpClient();
                                    client.post(ApiEndpoints.getUrl(ApiEndpoints.uploadImage)+"?thum=1", params, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                            ResponseUpload upload = JSON.parseObject(new String(bytes), ResponseUpload.class);
                                            // Several images come back as one comma-joined string;
                                            // each entry is cut at its first "@", so
                                            // "a.jpg@x,b.jpg@y" becomes "a.jpg,b.jpg".
                                            if(upload.getUrl().contains(",")) {
                                                String[] uploads = upload.getUrl().split(",");
                                                StringBuffer buffer = new StringBuffer();
                                                for(String uploadUrl : uploads){
                                                    buffer.append(uploadUrl.split("@")[0]).append(",");
                                                }
                                                // Drops the comma appended after the last URL.
                                                submit(buffer.substring(0, buffer.length() - 1));
                                            } else {
                                                submit(upload.getUrl().split("@")[0]);
                                            }
                                        }

                                        @Override
                                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                            // On upload failure the dialog is closed and the form
                                            // is not submitted.
                                            throwable.printStackTrace();
                                            loadingDialog.dismiss();
                                        }
                                    });
                                }
                            });
                        }
                    }).start();
                } else {
                    submit(null);
                }
            }
        });
    }

    /**
     * Reads the address and description when called, so edits made while the upload was running
     * are included.
     */
    void submit(String picUrl){
        String address = addressView.getText().toString();
        String content = contentView.getText().toString();
        // The handler gets a loading message only when there are no photos, since the upload path
        // already shows loadingDialog and would otherwise show two.
        requestMain.saveFixReg(this, content, address, picUrl, new DialogLoadingHandler<BaseObjResult<String>>(picUrl==null ? "正在发布" : null){
            @Override
            public void postResult(ZWResult<BaseObjResult<String>> result) {
                // Both outcomes close the upload dialog if one was shown; nothing else is done
                // with the result.
                if(loadingDialog != null) loadingDialog.dismiss();
            }
            @Override
            public void postError(ZWResult<BaseObjResult<String>> result, Exception e) {
                if(loadingDialog != null) loadingDialog.dismiss();
            }
        });
    }

    /**
     * Adds a 60dp square tile with a 10dp right margin, scaled by the screen density. A non-empty
     * path marks a selected photo: it gets a delete badge at the top right and is inserted at
     * index 0, while the add button, with a null path, is appended at the end. So selecting [a, b]
     * shows b, a, then the add button.
     */
    void addThumbnail(String url, String path, View.OnClickListener listener){
        final RelativeLayout layout = new RelativeLayout(this);
        ImageView thumbnail = new SquareImageView(this);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        CommonUtil.displayImage(url, thumbnail);
        int width = (int)(60*app.density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
        lp.rightMargin = (int)(10*app.density);
        thumbnail.setOnClickListener(listener);
        layout.setLayoutParams(lp);
        layout.addView(thumbnail);
        if(StringUtils.isNotEmpty(path)){
            ImageView delete = new SquareImageView(this);
            delete.setImageResource(R.mipmap.del_photo);
            RelativeLayout.LayoutParams deleteLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            deleteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layout.addView(delete, deleteLayoutParams);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removes the photo by its path and rebuilds the whole row, which also brings
                    // back the add button if it was hidden.
                    selectedImages.remove(path);
                    refreshImages();
                }
            });
            container.addView(layout, 0);
        } else {
            container.addView(layout);
        }
    }

    void refreshImages(){
        // Rebuilds from scratch so the row always mirrors selectedImages.
        container.removeAllViews();
        for(String path : selectedImages){
            addThumbnail(ImagePathUtils.getImagePath(1, path), path, null);
        }
        // Only photo tiles exist at this point, so the add button appears only while fewer than
        // three photos are selected, the same limit the picker enforces.
        if(container.getChildCount() < 3){
            addAddButton();
        }
    }

    void addAddButton(){
        // The add button's image is a drawable resource id passed through ImagePathUtils, with no
        // path, so it gets no delete badge.
        addThumbnail(ImagePathUtils.getImagePath(4, String.valueOf(R.mipmap.icon_picadd_btn)), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens the picker with the current selection checked, limited to three images
                // and results under pickRequestCode.
                MultiImageSelector.create(FixRegActivity.this)
                        // 是否显示拍摄图片
                        .showCamera(true)
                        // 最大可选择图片数量
                        .count(3)
                        // 设置模式
                        .multi()
                         .origin(selectedImages)
                        // 自定义选择结果的request code
                        .start(FixRegActivity.this, pickRequestCode);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A new result replaces the whole selection rather than adding to it; cancelled picks and
        // other request codes are ignored.
        if(requestCode == pickRequestCode && resultCode == Activity.RESULT_OK){
            selectedImages = data.getStringArrayListExtra("select_result");
            refreshImages();
        }
    }


}
