/*
 * Edits or creates one praise or "to improve" item: its title, its icon and a score picked from a
 * grid. The list screen passes in a PriseInfo and an "isgood" flag. The flag decides whether the
 * grid shows positive or negative scores, and the scores are scaled to tenths when the session's
 * decimal flag is set. Editing is enabled only for new items or for items whose adduser matches
 * the current user. The icon comes back from PriseIconActivity through onActivityResult. Saving
 * uploads a local icon first and then calls savePriseItem; a successful save or delete posts
 * "EVENT_REFRESH_PRISEINFO" on the bus and closes the screen.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.imageLoader.utils.ImagePathUtils;
import cn.quanelia.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSON;
import com.torsalix.publicschool.R;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.adapter.PriseScoreAdapter;
import com.torsalix.school.request.ApiEndpoints;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.custom.DeleteDialog;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.PriseInfo;
import com.torsalix.school.entity.ResponseUpload;
import com.torsalix.school.util.CommonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

@Controller(idFormat = "ap_?", layoutId = R.layout.activity_priseedit)
public class PriseEditActivity extends BaseActivity {

    @AutoInject
    UserSession appRunData;

    @AutoInject
    EditText editView;
    @AutoInject
    TextView tipView;
    @AutoInject
    TextView saveView;
    @AutoInject
    TextView delView;
    @AutoInject
    TextView titleView;
    @AutoInject
    ImageButton backBtn;
    @AutoInject
    ImageView iconView;
    @AutoInject
    GridView gridView;
    @AutoInject
    LinearLayout mainLayout;
    @AutoInject
    SchoolApi requestMain;

    @AutoInject
    ZWEventBus bus;

    /**
     * The item being edited. A missing "info" extra is replaced with an empty PriseInfo, and its
     * empty guid is what marks the item as new in the rest of initialize.
     */
    PriseInfo info;

    /**
     * Grid labels for the negative scores. They are instance fields, so rewriting them in decimal
     * mode affects only this screen.
     */
    String[] negativeScores = new String[]{"-1", "-2", "-3", "-4", "-5", "-6", "-7", "-8", "-9", "-10"};
    String[] positiveScores = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    PriseScoreAdapter scoreAdapter;

    @Override
    protected void initialize() {
        setStatus(Color.parseColor("#4a85f0"), false);

        info = (PriseInfo) getIntent().getSerializableExtra("info");
        // 支持小数时分值缩小为十分之一
        if (appRunData.getLastResult().getDecimalflag() != 0) {
            for (int i = 0, len = negativeScores.length; i < len; i++) {
                // Each label is parsed, divided by ten and turned back into text. For example,
                // "-3" becomes "-0.3" and "-10" becomes "-1.0".
                negativeScores[i] = String.valueOf(Float.valueOf(negativeScores[i]) / 10f);
            }

            for (int i = 0, len = positiveScores.length; i < len; i++) {
                positiveScores[i] = String.valueOf(Float.valueOf(positiveScores[i]) / 10f);
            }
        }
        if (info == null)
            info = new PriseInfo();


        // A missing flag defaults to true, so the praise grid is shown. The default score of 1 or
        // -1 is set only for new items; an existing item keeps its stored score.
        if (getIntent().getBooleanExtra("isgood", true)) {
            titleView.setText("表扬类型");
            scoreAdapter = new PriseScoreAdapter(this, Arrays.asList(positiveScores));
            if (StringUtils.isEmpty(info.getGuid())) {
                info.setScore(1);
            }
        } else {
            titleView.setText("待改进类型");
            scoreAdapter = new PriseScoreAdapter(this, Arrays.asList(negativeScores));
            if (StringUtils.isEmpty(info.getGuid())) {
                info.setScore(-1);
            }
        }
        gridView.setAdapter(scoreAdapter);
        // The key must match a grid label. In decimal mode the raw score is used as is; otherwise
        // it is rounded, so a stored 3.0 selects "3" rather than failing to match "3.0".
        scoreAdapter.selectScore(appRunData.getLastResult().getDecimalflag() != 0 ? String.valueOf(info.getScore()) : String.valueOf(Math.round(info.getScore())));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // selectPosition returns the label of the tapped cell, and Float.valueOf parses it
                // into the score. For example, "-0.4" gives -0.4.
                info.setScore(Float.valueOf(scoreAdapter.selectPosition(i)));
            }
        });

        // The current icon is passed so the picker can preview it, and request code 1 is the one
        // onActivityResult checks. For non-owners this listener stays attached but iconView is
        // disabled further down.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PriseEditActivity.this, PriseIconActivity.class);
                if (info != null) {
                    intent.putExtra("url", info.getIcon());
                }
                startActivityForResult(intent, 1);
            }
        });

        if (StringUtils.isNotEmpty(info.getGuid())) {
            ImageLoader.getInstance().displayImage(info.getIcon(), iconView);
            // Titles are stored encoded; they are decoded for display and encoded again on save.
            editView.setText(CommonUtil.decode(info.getTitle()));

            // Ownership is decided by comparing the user id string with adduser converted to a
            // string. Owners get edit, save and delete; everyone else sees the item read-only with
            // the tip shown.
            if (StringUtils.equals(appRunData.getUser().getId(), String.valueOf(info.getAdduser()))) {
                editView.setEnabled(true);
                tipView.setVisibility(View.GONE);
                saveView.setVisibility(View.VISIBLE);
                delView.setVisibility(View.VISIBLE);

                delView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeleteDialog d1 = new DeleteDialog(PriseEditActivity.this);
                        d1.setListener(new DeleteDialog.DeleteListener() {
                            @Override
                            public void onDelete() {
                                // The screen closes only when the server reports success; a failed
                                // delete leaves the screen open and shows no message from here.
                                requestMain.deletePriseItem(PriseEditActivity.this, info.getGuid(), new DialogLoadingHandler<BaseObjResult<String>>() {
                                    @Override
                                    public void postResult(ZWResult<BaseObjResult<String>> result) {
                                        if (result.bodyObj.isSuccess()) {
                                            CommonUtil.showToast(PriseEditActivity.this, "删除成功");
                                            bus.post("EVENT_REFRESH_PRISEINFO");
                                            PriseEditActivity.this.finish();
                                        }
                                    }
                                });
                            }
                        });
                        d1.show();
                    }
                });

            } else {
                editView.setEnabled(false);
                iconView.setEnabled(false);
                tipView.setVisibility(View.VISIBLE);
                saveView.setVisibility(View.GONE);
                delView.setVisibility(View.GONE);
            }
        } else {
            editView.setEnabled(true);
            tipView.setVisibility(View.GONE);
            saveView.setVisibility(View.VISIBLE);
            delView.setVisibility(View.GONE);
        }

        // This listener is attached in every case, but the save view is hidden for non-owners, so
        // only owners and new items can reach it.
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = editView.getText().toString().trim();
                // The title is trimmed first, so a title of only spaces is rejected as empty.
                if (content.length() == 0) {
                    CommonUtil.showToast(PriseEditActivity.this, "标题不能为空");
                    return;
                }
                if (StringUtils.isEmpty(info.getIcon())) {
                    CommonUtil.showToast(PriseEditActivity.this, "请选择点评项图标");
                    return;
                }
                // The encoded title is written into info before any upload, so it is kept if the
                // upload fails and the user taps save again.
                info.setTitle(CommonUtil.encode(content));
                // An icon containing "http" is taken as a server URL and saved directly. Anything
                // else is a local file path from the icon picker and must be uploaded first.
                if (StringUtils.trimToEmpty(info.getIcon()).contains("http")) {
                    updatePrise(info);
                } else {
                    // 本地图标需先上传
                    try {
                        AsyncHttpClient client = new AsyncHttpClient();
                        RequestParams params = new RequestParams();
                        // Putting a missing file throws FileNotFoundException. The catch below
                        // only prints the stack trace, so the user gets no message.
                        params.put("file", new File(info.getIcon()));
                        client.post(ApiEndpoints.getUrl(ApiEndpoints.uploadImage), params, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // The response is parsed as a ResponseUpload. If its url is empty,
                                // nothing happens: no save and no toast.
                                ResponseUpload upload = JSON.parseObject(new String(responseBody), ResponseUpload.class);
                                if (StringUtils.isNotEmpty(upload.getUrl())) {
                                    // The local path is replaced by the server URL, so the saved
                                    // item points to the uploaded copy.
                                    info.setIcon(upload.getUrl());
                                    updatePrise(info);
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                CommonUtil.showToast(PriseEditActivity.this, "上传失败");
                            }
                        });
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends the item, new or existing, through savePriseItem. On success it notifies listeners
     * through the bus and closes the screen; on failure it stays open.
     */
    void updatePrise(PriseInfo info) {
        requestMain.savePriseItem(this, info, new DialogLoadingHandler<BaseObjResult<String>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<String>> result) {
                if (result.bodyObj.isSuccess()) {
                    CommonUtil.showToast(PriseEditActivity.this, "更新成功");
                    bus.post("EVENT_REFRESH_PRISEINFO");
                    PriseEditActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void addListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Touching the background hides the keyboard. Returning false lets the touch continue to
        // the views underneath.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                CommonUtil.hideKeyboard(PriseEditActivity.this);
                return false;
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the icon picker (request code 1) with RESULT_OK are handled. An empty
        // URL leaves the current icon unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String url = data.getStringExtra("url");
            if (StringUtils.isNotEmpty(url)) {
                info.setIcon(url);
                if (info.getIcon().contains("http")) {
                    ImageLoader.getInstance().displayImage(info.getIcon(), iconView);
                } else {
                    // A local path is not a URL, so it is passed through
                    // ImagePathUtils.getImagePath before loading. The path itself is stored in
                    // info, and the save step later uploads it.
                    ImageLoader.getInstance().displayImage(ImagePathUtils.getImagePath(1, info.getIcon()), iconView);
                }
            }
        }
    }

}
