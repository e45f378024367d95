/*
 * Lets the user pick an icon for a praise item, either from a server-loaded list of system icons
 * or from a custom photo that is picked, cropped to 100x100 and written to a temporary JPEG. The
 * incoming "url" extra previews the current icon. Tapping a system icon clears both iconUrl and
 * customFile, so the adapter's selection applies. Save returns RESULT_OK with a "url" extra only
 * when a new choice exists; otherwise the screen closes with no result. A crop in progress is
 * tracked in pendingFile, which survives the screen being recreated.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.imageLoader.utils.ImagePathUtils;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.adapter.PriseIconAdapter;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.PriseInfo;
import com.torsalix.school.util.CommonUtil;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

@Controller(idFormat = "ap_?", layoutId = R.layout.activity_priseicon)
public class PriseIconActivity extends BaseActivity {

    @AutoInject
    UserSession appRunData;
    @AutoInject
    ImageButton backBtn;
    @AutoInject
    TextView tipView;
    @AutoInject
    TextView saveView;
    @AutoInject
    TextView titleView;
    @AutoInject
    TextView customView;
    @AutoInject
    GridView gridView;
    @AutoInject
    ImageView iconView;
    @AutoInject
    SchoolApi requestMain;

    PriseIconAdapter iconAdapter;

    /**
     * Request codes for the image picker and the crop tool, which onActivityResult uses to tell
     * the two results apart.
     */
    final int pickRequest = 0x01;
    final int cropRequest = 0x02;

    /**
     * The finished crop, set only after the crop tool returns. When present it takes priority over
     * any system icon on save.
     */
    File customFile;
    /**
     * Target file of the crop currently in progress. It becomes customFile only when the crop
     * succeeds.
     */
    File pendingFile;

    /**
     * Holds the incoming icon. While it is non-empty, save does not return the adapter's
     * selection, so an existing icon is not replaced unless the user picks something.
     */
    String iconUrl = "";

    @Override
    protected void initialize() {
        setStatus(Color.parseColor("#4a85f0"), false);

        iconUrl = getIntent().getStringExtra("url");
        // getStringExtra may return null, and isNotEmpty treats null as empty, so the preview is
        // skipped when no icon was passed.
        if (StringUtils.isNotEmpty(iconUrl)) {
            ImageLoader.getInstance().displayImage(iconUrl, iconView);
        }
        tipView.setText("系统图标");

        requestMain.loadPriseIcons(this, new DialogLoadingHandler<BaseObjResult<List<PriseInfo>>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<List<PriseInfo>>> result) {
                // The icon count is shown in the header; for example, twelve icons give
                // "系统图标（12）".
                tipView.setText(String.format("系统图标（%d）", result.bodyObj.getData().size()));
                iconAdapter = new PriseIconAdapter(PriseIconActivity.this, result.bodyObj.getData());
                gridView.setAdapter(iconAdapter);

                // The first icon is preselected and previewed only when no icon was passed in,
                // which gives a new item a default without hiding an existing item's icon.
                if (result.bodyObj.getData().size() > 0 && StringUtils.isEmpty(getIntent().getStringExtra("url"))) {
                    iconAdapter.selectPosition(0);
                    ImageLoader.getInstance().displayImage(((PriseInfo) iconAdapter.getItem(0)).getIcon(), iconView);
                }

                // The click listener is attached only after the list loads, so iconAdapter is
                // never null when it runs.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // Clearing both fields hands the choice to the adapter, so save returns
                        // this system icon even if a custom crop was made earlier.
                        iconUrl = "";
                        customFile = null;
                        iconAdapter.selectPosition(i);
                        ImageLoader.getInstance().displayImage(((PriseInfo) iconAdapter.getItem(i)).getIcon(), iconView);
                    }
                });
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

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Returns the custom file path if there is one; otherwise returns the adapter's
                // selection once the list has loaded and iconUrl is empty. For example, opening
                // the picker for an existing item and saving at once leaves iconUrl set and
                // customFile null, so no result is sent and the caller keeps its icon.
                if ((iconAdapter != null && StringUtils.isEmpty(iconUrl)) || customFile != null) {
                    // The launching intent is reused as the result intent, and its "url" extra is
                    // overwritten with the choice.
                    getIntent().putExtra("url", (customFile != null ? customFile.getPath() : iconAdapter.getSelectedIcon()));
                    setResult(RESULT_OK, getIntent());
                }
                finish();
            }
        });

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });

        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker();
            }
        });
    }

    void openImagePicker() {

        // Opens a single-image picker with a camera option. The chosen path comes back under
        // "select_result".
        MultiImageSelector.create(this)
                .showCamera(true)
                .count(50)
                .single()
                .start(this, pickRequest);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == pickRequest && resultCode == RESULT_OK) {

            List<String> result = data.getStringArrayListExtra("select_result");
            // Only the first selected path is used. An empty or missing selection ends the flow
            // without cropping.
            if (!CollectionUtils.isEmpty(result)) {
                // The timestamp gives each crop a new file name. customFile is set only once the
                // crop finishes.
                pendingFile = new File(AppConfig.getTempPhotoDir() + System.currentTimeMillis() + ".jpg");
                Intent intent = new Intent("com.android.camera.action.CROP");
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setDataAndType(CommonUtil.getFileUri(this, new File(result.get(0))), "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.setDataAndType(Uri.parse("file:///" + result.get(0)), "image/*");
                }
                //crop为true是设置在开启的intent中设置显示的view可以剪裁
                intent.putExtra("crop", "true");

                // aspectX aspectY 是宽高的比例
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);

                // outputX,outputY 是剪裁图片的宽高
                intent.putExtra("outputX", 100);
                intent.putExtra("outputY", 100);
                intent.putExtra("scale", true);
                intent.putExtra("scaleUpIfNeeded", true);

                // The crop tool writes its output to pendingFile, and the crop result branch below
                // reads it from there.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pendingFile));
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                intent.putExtra("noFaceDetection", true); // no face detection

                startActivityForResult(intent, cropRequest);
            }
        } else if (requestCode == cropRequest && resultCode == RESULT_OK) {
            // The crop tool wrote its output to pendingFile via EXTRA_OUTPUT.
            customFile = pendingFile;
            // customFile holds a local path, so it goes through ImagePathUtils.getImagePath the
            // same way the edit screen loads local icons.
            ImageLoader.getInstance().displayImage(ImagePathUtils.getImagePath(1, customFile.getPath()), iconView);
        }
    }

    // The crop tool may outlive this screen; the recreated screen takes the crop's file back.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingFile != null) {
            // Only a crop in progress needs saving; a finished crop is not written to the bundle.
            outState.putString("pendingFile", pendingFile.getPath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The path is restored only if it was saved, so pendingFile stays null after a recreation
        // that happened with no crop pending.
        if (savedInstanceState.getString("pendingFile") != null) {
            pendingFile = new File(savedInstanceState.getString("pendingFile"));
        }
    }

}
