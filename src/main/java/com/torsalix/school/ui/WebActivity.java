package com.torsalix.school.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.quanelia.base.ui.inject.Injector;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.custom.ConfirmDialog2;
import com.torsalix.school.custom.ShareDialog;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.Util;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import crossoverone.statuslib.StatusUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.CollectionUtils;

public class WebActivity extends AppCompatActivity {
    /**
     * Intent extra keys: URL_EXTRA is both the page loaded and the link shared, TITLE_EXTRA sets
     * the bar title and stands in for missing share text, and SHARE_ENABLE shows the share button
     * only when true.
     */
    public static final String URL_EXTRA = "url";
    public static final String TITLE_EXTRA = "title";
    public static final String SHARE_ENABLE_KEY = "SHARE_ENABLE";
    MyApplication application;
    TitleLightFragment titleFragment;
    WebView webView;
    TextView titleView, shareView;
    UserSession accountManager;
    SchoolApi appConfig;
    ShareDialog shareMenu;
    ZLoadingDialog loadingDialog;
    /**
     * The older openFileChooser overloads set the single-Uri callback and onShowFileChooser sets
     * the array one; each is set to null once answered so the same callback is not called twice.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;
    /**
     * Shared by launchFilePicker and onActivityResult to recognise the picker's result; the
     * parameter of the same name in onActivityResult hides this field, hence this.requestCode
     * there.
     */
    final int requestCode = 1;
    // The school's own hosts: the app opens their pages here, and they may ask for the token.
    static final List<String> SCHOOL_HOSTS = Arrays.asList("api.example", "school.example", "notices.example");

    /** Whether the host is one of the school's own. */
    public static boolean isSchoolHost(String host) {
        return host != null && SCHOOL_HOSTS.contains(host.toLowerCase());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusUtil.setUseStatusBarColor(this, Color.WHITE);//最外层
        StatusUtil.setSystemStatus(this, false, true);
        // Dependencies come from Injector before the WebView clients are set, since those clients
        // use accountManager and application.
        application = Injector.instance().getDefaultInstance(MyApplication.class);
        accountManager = Injector.instance().getDefaultInstance(UserSession.class);
        appConfig = Injector.instance().getDefaultInstance(SchoolApi.class);

        titleFragment = (TitleLightFragment) getSupportFragmentManager().findFragmentById(R.id.aw_titleFragment);
        webView = (WebView) findViewById(R.id.aw_webView);
        titleView = titleFragment.getTitleView();
        shareView = titleFragment.getOkView();
        shareView.setText("分享");
        shareView.setCompoundDrawables(CommonUtil.getDrawable(this, R.mipmap.icon_share), null, null, null);
        shareView.setOnClickListener(OnClick);
        loadingDialog = new ZLoadingDialog(this);
        loadingDialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)//设置类型
                .setLoadingColor(Color.BLACK)//颜色
                .setHintText("");
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // INVISIBLE rather than GONE, so the hidden button still keeps its space in the title bar.
        shareView.setVisibility(getIntent().getBooleanExtra(SHARE_ENABLE_KEY, false) ? View.VISIBLE : View.INVISIBLE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e("webview", "pageFinished");
                // Closes the spinner that onPageStarted showed for this load.
                loadingDialog.dismiss();
                super.onPageFinished(view, url);
                // Each script calls getMeta with a key made of metaNameKey plus an attribute name,
                // e.g. "describtion" + "content" gives "describtioncontent", the key the share
                // methods read. If the page has no element with that name, the script throws
                // before getMeta runs, so any value kept from an earlier page stays in metaTags.
                view.loadUrl("javascript:window.school.getMeta('" + metaNameKey + contentAttr + "',document.getElementsByName('" + metaNameKey + "')[0].getAttribute('" + contentAttr + "'));");
                view.loadUrl("javascript:window.school.getMeta('" + metaNameKey + msgImgAttr + "',document.getElementsByName('" + metaNameKey + "')[0].getAttribute('" + msgImgAttr + "'));");
                view.loadUrl("javascript:window.school.getMeta('" + metaNameKey + msgContentAttr + "',document.getElementsByName('" + metaNameKey + "')[0].getAttribute('" + msgContentAttr + "'));");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other app schemes go to the system as a VIEW intent; if no app handles them, the
                // exception is only logged, and returning true still keeps the WebView from
                // loading the link.
                if (url.startsWith("weixin://") || url.startsWith("alipay://")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.startsWith("action://getToken")) {
                    // String.valueOf turns a null URL into "null", whose parsed host is null, so
                    // the check below fails instead of throwing. The token goes to the page's
                    // global getNewToken function only when the current host equals the start
                    // URL's host (ignoring case) or is in SCHOOL_HOSTS.
                    String pageHost = Uri.parse(String.valueOf(view.getUrl())).getHost();
                    String startHost = Uri.parse(String.valueOf(getIntent().getStringExtra(URL_EXTRA))).getHost();
                    if (pageHost != null && (pageHost.equalsIgnoreCase(startHost) || isSchoolHost(pageHost))) {
                        webView.loadUrl("javascript:getNewToken('" + accountManager.getToken().access_token + "')");
                    }
                    return true;
                } else if (url.startsWith("action://closePage")) {
                    // The text after the first '=' is decoded, then shown both as a toast and in a
                    // confirm dialog; the activity finishes only when the user confirms. Without
                    // '=' the link is consumed and nothing happens.
                    if (url.contains("=")) {
                        String data = url.substring(url.indexOf("=") + 1);
                        CommonUtil.showToast(WebActivity.this, CommonUtil.decode(data));
                        new ConfirmDialog2(WebActivity.this, CommonUtil.decode(data), new ConfirmDialog2.OkListener() {
                            @Override
                            public void onOk() {
                                WebActivity.this.finish();
                            }
                        }).show();
                    }
                    return true;
                } else if (url.startsWith("action://showPic")) {
                    if (url.contains("=")) {
                        String data = url.substring(url.indexOf("=") + 1);
                        // The image address is passed undecoded, as the only entry at index 0 of
                        // the viewer's list.
                        CommonUtil.imageBrower(WebActivity.this, 0, new String[]{data});
                    }
                    return true;
                } else if (url.startsWith("action://inchShare")) {
                    // performClick runs the same OnClick listener as a tap, so the page can open
                    // the share menu even while the button is INVISIBLE.
                    shareView.performClick();
                    return true;
                }

                // Any other URL gets the default handling, so the WebView loads it itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                loadingDialog.show();
            }
        });
        //设置Web视图
        webView.setWebChromeClient(new WebChromeClient() {
            // These overloads carry no @Override because older WebView versions find them by
            // signature; their parameter lists must stay unchanged.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                launchFilePicker();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                launchFilePicker();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                launchFilePicker();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageArray = filePathCallback;
                launchFilePicker();
                // Returning true means the app will answer the callback later, through
                // onActivityResult or cancelUpload.
                return true;
            }

            private void launchFilePicker() {
                // The selector runs in single mode, and onActivityResult uses only the first path
                // it returns.
                MultiImageSelector.create(WebActivity.this)
                        .showCamera(true)
                        .count(50)
                        .single()
                        .start(WebActivity.this, requestCode);
            }
        });
        webView.addJavascriptInterface(new Handler(), "school");
        CommonUtil.initWebViewSettingFull(webView);
        webView.loadUrl(getIntent().getStringExtra(URL_EXTRA));
        Log.e(URL_EXTRA, getIntent().getStringExtra(URL_EXTRA));
        titleView.setText(StringUtils.isNotEmpty(getIntent().getStringExtra(TITLE_EXTRA)) ? getIntent().getStringExtra(TITLE_EXTRA)
                : "校园动态");
    }

    /**
     * Only the share view is handled. The ShareDialog is built on the first tap and reused after
     * that. Positions 0 to 3 map to WeChat chat, WeChat moments, QQ and Qzone; any other position
     * does nothing.
     */
    android.view.View.OnClickListener OnClick = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            if (v == shareView) {
                if (shareMenu == null) {
                    shareMenu = new ShareDialog(WebActivity.this);
                    shareMenu.setItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, android.view.View view, int i, long l) {
                            switch (i) {
                                case 0://微信
                                    shareToWeChat(false);
                                    break;
                                case 1://朋友圈
                                    shareToWeChat(true);
                                    break;
                                case 2://QQ
                                    shareToQQ(false);
                                    break;
                                case 3://QQ Qzone
                                    shareToQQ(true);
                                    break;
                            }
                        }
                    });
                }
                shareMenu.show();
            }
        }
    };

    /**
     * Keys are metaNameKey followed by an attribute name. Entries are overwritten from page to
     * page but never cleared.
     */
    Map<String, String> metaTags = new HashMap<>();
    final String metaNameKey = "describtion";
    final String contentAttr = "content";
    final String msgContentAttr = "data-msg-content";
    final String msgImgAttr = "data-msg-img";

    class Handler {
        @JavascriptInterface
        public void getMeta(String name, String content) {
            if (StringUtils.isNotEmpty(content)
                    && !"undefined".equals(content))
                metaTags.put(name, content);
        }
    }


    /**
     * The title comes from the page's content attribute and the description from data-msg-content;
     * each falls back to the intent title, then to the default text.
     */
    void shareToWeChat(final boolean isWechatMoment) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getIntent().getStringExtra(URL_EXTRA);
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        String title = metaTags.get(metaNameKey + contentAttr);
        String describe = metaTags.get(metaNameKey + msgContentAttr);
        msg.title = StringUtils.isNotEmpty(title) ? title :
                (StringUtils.isNotEmpty(getIntent().getStringExtra(TITLE_EXTRA)) ? (getIntent().getStringExtra(TITLE_EXTRA)) : "校园动态");
        msg.description = StringUtils.isNotEmpty(describe) ? describe :
                (StringUtils.isNotEmpty(getIntent().getStringExtra(TITLE_EXTRA)) ? (getIntent().getStringExtra(TITLE_EXTRA)) : "校园动态");
        //压缩图片成指定大小120*120
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The thumbnail is built on the new thread, and the request is sent only after
                // thumbData is set. Without a page image, the launcher icon is scaled to 120 by
                // 120 and encoded as PNG.
                if (StringUtils.isNotEmpty(metaTags.get(metaNameKey + msgImgAttr))) {
                    msg.thumbData = Util.getHtmlByteArray(metaTags.get(metaNameKey + msgImgAttr));
                } else {
                    Bitmap shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    Bitmap bmp = Bitmap.createScaledBitmap(shareBitmap, 120, 120, true);
                    msg.thumbData = compressBitmap(bmp, true);  // 设置缩略图
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = Util.buildTransaction("webpage");
                req.message = msg;
                // The flag chooses the moments timeline or a chat session; the transaction id
                // comes from Util.buildTransaction.
                req.scene = isWechatMoment ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;    // 发送朋友圈/好友
                application.getWxApi().sendReq(req);
            }
        }).start();
    }

    /**
     * @param needRecycle 不再需要此bmp
     */
    public byte[] compressBitmap(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect. The bitmap is recycled only after
        // compress has written its bytes, and callers must not use it afterwards when needRecycle
        // is true.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);//quality:100 means no compress  Bitmap.CompressFormat.PNG
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream does nothing; the catch exists only for the checked
            // IOException.
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void shareToQQ(boolean isQZone) {
        final Bundle params = new Bundle();
        String title = metaTags.get(metaNameKey + contentAttr);
        String describe = metaTags.get(metaNameKey + msgContentAttr);
        String imgUrl = metaTags.get(metaNameKey + msgImgAttr);

        // Title and summary use the same fallbacks as the WeChat share; the image URL becomes an
        // empty string when the page gave none.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, StringUtils.isNotEmpty(title) ? title :
                (StringUtils.isNotEmpty(getIntent().getStringExtra(TITLE_EXTRA)) ? (getIntent().getStringExtra(TITLE_EXTRA)) : "校园动态"));
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, StringUtils.isNotEmpty(describe) ? describe :
                (StringUtils.isNotEmpty(getIntent().getStringExtra(TITLE_EXTRA)) ? (getIntent().getStringExtra(TITLE_EXTRA)) : "校园动态"));
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, getIntent().getStringExtra(URL_EXTRA));
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, StringUtils.isNotEmpty(imgUrl) ? imgUrl : "");
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(jaygoo.widget.wlv.R.string.app_name));
        // For Qzone, a flag asks QQ to open the Qzone share right away; the listener below ignores
        // complete, error and cancel alike.
        if (isQZone) params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        this.application
                .getTencent()
                .shareToQQ(
                        this,
                        params,
                        new IUiListener() {
                            @Override
                            public void onComplete(Object o) {
                            }

                            @Override
                            public void onError(UiError uiError) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        }
                );
    }

    @Override
    protected void onDestroy() {
        // The page is replaced with a blank one before the WebView is destroyed, and both steps
        // come before super.onDestroy.
        webView.loadUrl("about:blank");
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves through the WebView's history; the default handling, which closes the
        // activity, runs only when there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();//返回上个页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result = null;

        // With a callback waiting and at least one path, the first path becomes a Uri: a file Uri
        // before Android N, and from N on a content Uri from FileProvider, whose authority must
        // match a provider declared in the manifest.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            // Nothing is waiting, so there is no callback to answer.
            if (uploadMessage == null && uploadMessageArray == null)
                return;
            ArrayList<String> mSelectPath = intent.getStringArrayListExtra("select_result");
            if (CollectionUtils.isEmpty(mSelectPath)) {
                cancelUpload();
                return;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                result = Uri.fromFile(new File(mSelectPath.get(0)));
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                result = Uri.fromFile(new File(mSelectPath.get(0)));
            } else {
                result = FileProvider.getUriForFile(this, "com.torsalix.school.provider", new File(mSelectPath.get(0)));
            }

            // The array callback takes priority; if both are set, only it is answered in this
            // call.
            if (uploadMessageArray != null) {
                uploadMessageArray.onReceiveValue(new Uri[]{result});
                uploadMessageArray = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else if (requestCode == this.requestCode) {
            // A cancelled or failed pick answers with null so the page's request is not left
            // pending.
            cancelUpload();
        }
    }

    /**
     * Answers every waiting callback with null and clears it, so a later chooser starts with no
     * stored callback.
     */
    private void cancelUpload() {
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || uploadMessageArray == null) {
            return;
        }

        Uri[] results = null;
        // Collects every ClipData Uri for multiple picks, but a non-null data string then replaces
        // them with that single Uri; if the result is not OK or there is no data, null is passed.
        if (resultCode == RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                clipData = data.getClipData();
            }
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageArray.onReceiveValue(results);
        uploadMessageArray = null;
    }
}
