/*
 * Lets the user write a circle post with text, up to nine picked images and a target class, and
 * then publishes it. Picked images come back through onActivityResult into selectedImages and are
 * shown as grid tiles, each with a delete button. The class comes back from CanSeeCommonActivity
 * into classId. On publish, images are first shrunk on a new thread and uploaded in one multipart
 * request started on the UI thread. The returned addresses are split into full-size and thumbnail
 * lists before submitCircle sends the post, and without images submitCircle is called directly.
 * The image picker opens only after PermissionHelper grants storage read access.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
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
import cn.quanelia.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSON;
import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.ApiEndpoints;
import com.torsalix.school.custom.LoadingDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.CircleInfo;
import com.torsalix.school.entity.ResponseUpload;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.permission.PermissionHelper;
import com.torsalix.school.util.permission.PermissionInterface;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.springframework.util.CollectionUtils;

@Controller(idFormat = "he_?", layoutId = R.layout.circle_edit)
public class CircleEditActivity extends BaseActivity implements PermissionInterface {
    @AutoInject(clickSelector = "OnClick")
    TextView okBtn;
    @AutoInject
    SchoolApi rest;
    @AutoInject(clickSelector = "OnClick")
    ImageButton backBtn;
    @AutoInject
    MyApplication app;
    @AutoInject
    UserSession appRunData;
    @AutoInject
    GridLayout imageLayout;
    @AutoInject
    RelativeLayout addImageLayout;
    @AutoInject(clickSelector = "OnClick")
    ImageView addImageView;
    @AutoInject
    ZWEventBus bus;
    @AutoInject
    EditText editView;
    @AutoInject
    LinearLayout mainLayout;
    @AutoInject(clickSelector = "OnClick")
    TextView canSeeView;
    @AutoInject(clickSelector = "OnClick")
    ImageView delView;

    /**
     * onActivityResult uses these request codes to tell an image-picker result from a
     * visibility-selection result.
     */
    final int imageRequestCode = 1;
    final int canSeeRequestCode = 2;

    LoadingDialog progressDialog;
    /**
     * Paths chosen in the picker. It is null until the first pick, replaced on each pick, and
     * shrunk by the tile delete buttons, and it is handed back to the picker as the preselection.
     */
    ArrayList<String> selectedImages;
    PermissionHelper permissionHelper;
    /**
     * Target class for the post. It stays empty until a visibility choice returns, and publish
     * refuses to send while it is empty.
     */
    String classId = "";

    @Override
    protected void initialize() {
        setStatus(-1, true);
        // Registered here and unregistered in onDestroy, so the bus does not keep this activity
        // after it is destroyed.
        bus.register(this);
        // The helper reports back through requestPermissionsSuccess or requestPermissionsFail,
        // using the request code and permission list this class supplies below.
        permissionHelper = new PermissionHelper(this, this);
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
     * Shared by every view injected with clickSelector OnClick, and view identity picks the
     * action. delView matches no branch, so its clicks do nothing here.
     */
    View.OnClickListener OnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == okBtn) {
                publish(okBtn);
            } else if (v == backBtn) {
                finish();
            } else if (v == addImageView) {
                // The picker is not opened here; requestPermissionsSuccess starts it once the read
                // permission is granted.
                permissionHelper.requestPermissions();
            } else if (v == canSeeView) {
                Intent intent = new Intent(CircleEditActivity.this, CanSeeCommonActivity.class);
                // The current classId, possibly empty, is sent under the key classid, and the
                // answer returns to onActivityResult with canSeeRequestCode.
                intent.putExtra("classid", classId);
                startActivityForResult(intent, canSeeRequestCode);
            }
        }
    };

    /**
     * Validates the input, shows the loading dialog, disables the tapped view and builds the post.
     * With images the post goes through upload and then submitCircle; otherwise it goes straight
     * to submitCircle. Each later failure path re-enables okBtn and dismisses the dialog.
     */
    void publish(final View view) {
        // Blocks only when both text and images are absent. Whitespace-only text passes here
        // because it is trimmed only when copied into the post, and submitCircle checks that
        // trimmed value again.
        if (org.apache.commons.lang.StringUtils.isEmpty(editView.getText().toString())
                && CollectionUtils.isEmpty(selectedImages)) {
            CommonUtil.showToast(this, "请先添加点东西吧！");
            return;
        }

        if (StringUtils.isEmpty(classId)) {
            CommonUtil.showToast(this, "请先选择发布班级");
            return;
        }

        // The dialog is created once and reused on later attempts.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this, "正在发布...");
        }

        progressDialog.show();
        // Disabled so a second publish cannot start while one is running. The callbacks re-enable
        // okBtn, which is the view the click handler passes in.
        view.setEnabled(false);

        final CircleInfo circleInfo = new CircleInfo();
        circleInfo.setPic(appRunData.getUser().getPic());
        circleInfo.setMsgContent(editView.getText().toString().trim());
        circleInfo.setName(appRunData.getUser().getName());

        if (!CollectionUtils.isEmpty(selectedImages)) {
            // decodeBigImage runs on a new thread, off the UI thread, and the upload request is
            // then started back on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final RequestParams params = new RequestParams();

                    final List<String> picKeys = new ArrayList<>();

                    try {
                        if (!CollectionUtils.isEmpty(selectedImages)) {
                            List<String> filePaths = CommonUtil.decodeBigImage(selectedImages);
                            // Each returned file becomes a part named pic0, pic1 and so on, and
                            // picKeys records the same names. For three images the keys are pic0,
                            // pic1 and pic2, later used to read the response's data map in picker
                            // order.
                            for (int i = 0; i < filePaths.size(); i++) {
                                params.put("pic" + i, new File(filePaths.get(i)));
                                picKeys.add("pic" + i);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // A missing file ends the loop, and the request still goes out with the
                        // parts added so far.
                        e.printStackTrace();
                    }

                    // The client is created and started on the UI thread, and its callbacks update
                    // okBtn and progressDialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.post(ApiEndpoints.getUrl(ApiEndpoints.uploadImage) + "?thum=1",
                                    params, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                            ResponseUpload upload = JSON.parseObject(new String(responseBody),
                                                    ResponseUpload.class);
                                            System.out.println("upload:" + upload);
                                            // An empty url in the response counts as failure: the
                                            // button and dialog are reset and nothing is
                                            // submitted.
                                            if (!org.apache.commons.lang.StringUtils.isNotEmpty(upload.getUrl())) {
                                                okBtn.setEnabled(true);
                                                progressDialog.dismiss();
                                                return;
                                            }
                                            List<String> fileNames = new ArrayList<>();
                                            if (picKeys != null) {
                                                for (String key : picKeys) {
                                                    // Reads each uploaded part's address from the
                                                    // response by its key, keeping the picker order.
                                                    fileNames.add(upload.getData().get(key));
                                                }
                                            }

                                            StringBuffer stringBuffer = new StringBuffer();
                                            StringBuffer smallBuffer = new StringBuffer();
                                            // split each returned entry at '@' into full-size and thumbnail addresses
                                            for (String address : fileNames) {
                                                // An entry without '@' adds nothing to either list.
                                                if (org.apache.commons.lang.StringUtils.contains(address, "@")) {
                                                    String[] arr = address.split("@");
                                                    for (String add : arr) {
                                                        if (org.apache.commons.lang.StringUtils.trimToEmpty(add).contains("_small_")) {
                                                            smallBuffer.append(add);
                                                            smallBuffer.append(",");
                                                        } else {
                                                            stringBuffer.append(add);
                                                            stringBuffer.append(",");
                                                        }
                                                    }
                                                }
                                            }

                                            // Drops the trailing comma, so a buffer holding
                                            // a.jpg,b.jpg, becomes a.jpg,b.jpg, and an empty
                                            // buffer stays empty.
                                            circleInfo.setPics(stringBuffer.length() > 0 ? stringBuffer.subSequence(0, stringBuffer.length() - 1).toString() : stringBuffer.toString());
                                            circleInfo.setSmall(smallBuffer.length() > 0 ? smallBuffer.subSequence(0, smallBuffer.length() - 1).toString() : smallBuffer.toString());

                                            submitCircle(circleInfo);
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            // An upload failure resets the button and dialog
                                            // without showing a toast.
                                            error.printStackTrace();
                                            okBtn.setEnabled(true);
                                            progressDialog.dismiss();
                                        }
                                    });
                        }
                    });
                }
            }).start();

        } else {
            submitCircle(circleInfo);
        }
    }

    /**
     * Final check and server call. Each error path restores okBtn and the dialog, and a successful
     * result closes the screen.
     */
    void submitCircle(CircleInfo circleInfo) {
        // Checks the trimmed content and the uploaded pics, so whitespace-only text with an empty
        // image result is stopped here even though publish let it through.
        if (StringUtils.isEmpty(circleInfo.getPics()) && StringUtils.isEmpty(circleInfo.getMsgContent())) {
            CommonUtil.showToast(this, "请写点东西吧");
            okBtn.setEnabled(true);
            progressDialog.dismiss();
            return;
        }
        // The school id and guid come from the session's logged-in user, and classId is the chosen
        // target.
        rest.publishCircleInfo(this, circleInfo, appRunData.getUser().getSchoolid(), classId,
                appRunData.getUser().getGuid(), new DialogLoadingHandler<BaseObjResult<String>>() {
                    @Override
                    public void postResult(ZWResult<BaseObjResult<String>> result) {
                        if (result.bodyObj.isSuccess()) {
                            // Posts the refresh event on the shared bus before this screen closes.
                            bus.post("EVENT_REFRESH_CIRCLE");
                            finish();
                        } else {
                            CommonUtil.showToast(CircleEditActivity.this, result.bodyObj.getMsg());
                        }

                        // The reset runs on both branches, so a rejected post lets the user try
                        // again.
                        okBtn.setEnabled(true);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void postError(ZWResult<BaseObjResult<String>> result, Exception e) {
                        okBtn.setEnabled(true);
                        super.postError(result, e);
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or a result that is not RESULT_OK, leave the state
        // unchanged.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK) {
            // The new list replaces the old one, and the grid is rebuilt from scratch.
            selectedImages = data.getStringArrayListExtra("select_result");
            imageLayout.removeAllViews();

            // Tile size leaves 40 dp of outer spacing, fits four tiles across and keeps a 5 dp
            // margin on each side. At density 2 and a screen width of 1080, padding is 10 and
            // width is (1080-80)/4-20 = 230.
            final int padding = (int) (5 * app.density);
            final int width = (int) ((app.screenWidth - 40 * app.density) / 4 - padding * 2);

            if (!CollectionUtils.isEmpty(selectedImages)) {
                for (final String path : selectedImages) {
                    final RelativeLayout imageItem = new RelativeLayout(this);
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            width, width);
                    layoutParams.leftMargin = padding;
                    layoutParams.topMargin = padding;
                    layoutParams.rightMargin = padding;
                    layoutParams.bottomMargin = padding;
                    imageView.setLayoutParams(layoutParams);

                    // Picasso loads the local file resized and center-cropped to the square tile
                    // size.
                    Picasso.get()
                            .load(new File(path)).resize(width, width).centerCrop()
                            .into(imageView);

                    imageItem.addView(imageView);

                    ImageView delImage = new ImageView(this);
                    delImage.setImageResource(R.mipmap.del_photo);
                    // The delete icon is aligned to the tile's right edge, layered over the image.
                    RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    imageItem.addView(delImage, rp);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.width = width;
                    params.height = width;
                    params.leftMargin = (int) (5 * app.density);
                    params.rightMargin = (int) (5 * app.density);

                    imageItem.setLayoutParams(params);
                    imageLayout.addView(imageItem);

                    // Deleting removes the path from selectedImages by value and the tile from the
                    // grid, so the next publish or picker launch sees the shorter list.
                    delImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!CollectionUtils.isEmpty(selectedImages)) {
                                selectedImages.remove(path);
                                imageLayout.removeView(imageItem);
                            }
                        }
                    });

                }
            }

        } else if (requestCode == canSeeRequestCode && resultCode == RESULT_OK) {
            // The visibility screen returns the class id under display and its label under
            // displayname. Without a label, the default prompt text is shown.
            classId = data.getStringExtra("display");
            String classname = data.getStringExtra("displayname");
            canSeeView.setText(classname == null ? "谁可以看" : classname);
        }
    }

    /**
     * Hides the soft keyboard for this activity; the view argument is not used.
     */
    public void hideKeyboard(View view) {
        CommonUtil.hideKeyboard(this);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // When the helper reports that it handled the result, the superclass is skipped.
        if (permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void requestPermissionsSuccess() {
        // Opens the multi-image picker with no camera, a limit of nine images and the current
        // selection preselected. The result returns under imageRequestCode.
        MultiImageSelector.create(this).showCamera(false).count(9).multi().origin(selectedImages).start(this, imageRequestCode);
    }

    @Override
    public void requestPermissionsFail() {
        CommonUtil.showToast(this, "请开启录音权限");
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code for the permission request, kept apart from the two activity request codes.
        return 1008;
    }

    @Override
    public String[] getPermissions() {
        // Only storage read access is requested before the picker opens.
        return new String[]{
                "android.permission.READ_EXTERNAL_STORAGE"};
    }
}
