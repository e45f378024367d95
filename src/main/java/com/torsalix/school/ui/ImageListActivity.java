/*
 * Grid of the images in the album named by the "pguid" intent extra, with pull-to-refresh,
 * per-image delete and a title-bar button for adding photos. loadImages fetches the list and
 * builds the adapter on its first successful result, after which it only swaps in the new data.
 * Adding runs in steps: the picker result arrives in onActivityResult, images are decoded on a
 * background thread and uploaded from the UI thread, the server's URL string goes into
 * uploadedUrl, and addImage saves it to the album and reloads the grid.
 */
package com.torsalix.school.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSON;
import com.torsalix.publicschool.R;
import com.torsalix.school.adapter.ImageRecyclerAdapter;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.ApiEndpoints;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.circle.ImageInfo;
import com.torsalix.school.custom.LoadingDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.ResponseUpload;
import com.torsalix.school.ui.fragment.TitleFragment;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.SpaceItemDecoration;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.springframework.util.CollectionUtils;

@Controller(idFormat = "il_?", layoutId = R.layout.imagelist)
public class ImageListActivity extends BaseActivity {
    @AutoInject
    SwipeRefreshLayout refreshLayout;
    @AutoInject
    SchoolApi rest;
    @AutoInject
    RecyclerView recyclerView;
    /**
     * Created by the first successful load and reused afterwards, so the delete listener is
     * attached only once.
     */
    ImageRecyclerAdapter imageAdapter;
    private final int pickRequestCode = 1;
    /**
     * Created on the first picker result and reused; addImage dismisses it before saving.
     */
    LoadingDialog loadingDialog;
    /**
     * URL string returned by the last upload; cleared each time the picker is opened so an earlier
     * upload is not saved again.
     */
    String uploadedUrl = "";
    @AutoInject
    TitleFragment titleFragment;

    @Override
    protected void initialize() {
        setBar(0, this);
        titleFragment.addTitle(getIntent().getStringExtra("title"));
        titleFragment.addRightButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadedUrl = "";
                // Up to 50 images can be picked; the result comes back in onActivityResult under
                // pickRequestCode.
                MultiImageSelector.create(ImageListActivity.this)
                        // 是否显示拍摄图片
                        .showCamera(true)
                        // 最大可选择图片数量
                        .count(50)
                        // 设置模式
                        .multi()
                        // 自定义选择结果的request code
                        .start(ImageListActivity.this, pickRequestCode);
            }
        });
        // Three-column grid; the item decoration is also given 3 as its first argument.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.addItemDecoration(new SpaceItemDecoration(3, 10));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Initial load; the pull-to-refresh listener registered in addListener calls the same
        // method.
        loadImages();
    }

    @Override
    protected void addListener() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadImages();
            }
        });
    }

    void loadImages(){
        // The album id from the intent is also the one addImage saves into.
        rest.loadImages(this, getIntent().getStringExtra("pguid"), new DialogLoadingHandler<BaseObjResult<List<ImageInfo>>>(){
            @Override
            public void postResult(ZWResult<BaseObjResult<List<ImageInfo>>> result) {
                if(result.bodyObj.isSuccess()) {
                    // The first success builds the adapter and its delete handler; later successes
                    // only replace its data.
                    if(imageAdapter==null){
                        imageAdapter = new ImageRecyclerAdapter(result.bodyObj.getData());
                        imageAdapter.setOnDeleteListener(new ImageRecyclerAdapter.OnDeleteListener<ImageInfo>() {
                            @Override
                            public void onDelete(ImageInfo data, final int position) {
                                // Delete goes through deleteAlbumImage with the image guid. The row is
                                // removed locally only after the server reports success, at the
                                // position captured when delete was pressed.
                                rest.deleteAlbumImage(ImageListActivity.this, data.getGuid(), new DialogLoadingHandler<BaseObjResult<String>>(){
                                    @Override
                                    public void postResult(ZWResult<BaseObjResult<String>> result) {
                                        if(result.bodyObj.isSuccess()){
                                            imageAdapter.removeItem(position);
                                        }
                                    }
                                });
                            }
                        });
                        recyclerView.setAdapter(imageAdapter);
                    } else {
                        imageAdapter.setImages(result.bodyObj.getData());
                    }
                }
                // The refresh spinner is stopped on every response, successful or not, and on
                // errors below.
                refreshLayout.setRefreshing(false);
            }
            @Override
            public void postError(ZWResult<BaseObjResult<List<ImageInfo>>> result, Exception e) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void addImage() {
        // Nothing is saved unless an upload produced a URL.
        if(StringUtils.isEmpty(uploadedUrl)) return;
        // addImage is only reached from the upload success callback, after onActivityResult has
        // created the dialog.
        loadingDialog.dismiss();
        // The begin and end times are passed through from the launching intent unchanged.
        rest.saveAlbumImage(this, getIntent().getStringExtra("pguid"), uploadedUrl, getIntent().getStringExtra("begintime"), getIntent().getStringExtra("endtime"), new DialogLoadingHandler<BaseObjResult<String>>(){
            @Override
            public void postResult(ZWResult<BaseObjResult<String>> result) {
                if (result.bodyObj.isSuccess()) {
                    // The grid is reloaded from the server rather than updated locally, so the new
                    // image shows as stored; on failure the server's message is shown instead.
                    loadImages();
                    CommonUtil.showToast(ImageListActivity.this, "添加成功");
                } else {
                    CommonUtil.showToast(ImageListActivity.this, result.bodyObj.getMsg());
                }
            }

            @Override
            public void postError(ZWResult<BaseObjResult<String>> result, Exception e) {
                CommonUtil.showToast(ImageListActivity.this, "添加失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == pickRequestCode && resultCode == Activity.RESULT_OK){
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this, "正在上传...");
            }
            loadingDialog.show();
            // Paths are read under the same "select_result" key the picker uses in the repair
            // form.
            final List<String> selectedPaths = data.getStringArrayListExtra("select_result");
            if (!CollectionUtils.isEmpty(selectedPaths)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Decoding runs off the main thread; the upload itself is started back on
                        // the UI thread.
                        final List<String> images = CommonUtil.decodeBigImage(selectedPaths);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The try covers both the loop and the post, so one missing file
                                // aborts the whole upload.
                                try {
                                    AsyncHttpClient client = new AsyncHttpClient();
                                    RequestParams params = new RequestParams();
                                    for(int i = 0; i < images.size(); i++){
                                        // Files are attached as file0, file1 and so on, in picked
                                        // order.
                                        params.put("file" + i, new File(images.get(i)));
                                    }
                                    // The upload URL carries extra query flags for this album
                                    // upload.
                                    client.post(ApiEndpoints.getUrl(ApiEndpoints.uploadImage)+"?ispress=1&thum=1&maxW=519&maxH=389", params, new AsyncHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] header, byte[] body) {
                                            ResponseUpload responseUpload = JSON.parseObject(new String(body), ResponseUpload.class);
                                            if (StringUtils.isNotEmpty(responseUpload.getUrl())) {
                                                // The whole URL string is kept as returned, without
                                                // the "@" trimming the repair form does.
                                                uploadedUrl = responseUpload.getUrl();
                                                addImage();
                                            } else {
                                                CommonUtil.showToast(ImageListActivity.this, "上传失败");
                                                loadingDialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] header, byte[] error, Throwable throwable) {
                                            // On a failed request the dialog is closed and nothing
                                            // is saved.
                                            CommonUtil.showToast(ImageListActivity.this, "上传失败");
                                            loadingDialog.dismiss();
                                        }
                                    });
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }
}
