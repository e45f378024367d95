/*
 * Runs a one-to-one chat screen between the logged-in user and the friend named in the launching
 * Intent. It pages stored messages from the local database into a list adapter and sends text,
 * voice, picked image, camera photo, video and location messages. Each outgoing message is stored
 * locally and shown in the adapter right away. Media is first posted over HTTP by uploadFile, and
 * only the UploadCallback then rewrites the stored record with the remote name and hands the DTO
 * to the socket listener cs. Incoming messages and send acknowledgements arrive through the event
 * bus, which is registered in initialize and unregistered in onDestroy.
 */
package com.torsalix.school.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.ui.inject.Injector;

import com.alibaba.fastjson.JSON;
import com.torsalix.publicschool.R;
import com.torsalix.school.util.MyAudioRecorder;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.app.LoginPrefs;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.entity.ResponseUpload;
import com.torsalix.school.request.ApiEndpoints;
import com.torsalix.school.socket.ChatListener;
import com.torsalix.school.socket.SendCommandOKEvent;
import com.torsalix.school.socket.dto.BaseSocketDto;
import com.torsalix.school.socket.dto.ChatMessageType;
import com.torsalix.school.socket.dto.FtpFileDto;
import com.torsalix.school.socket.dto.LocationDto;
import com.torsalix.school.socket.dto.MessageDto;
import com.torsalix.school.socket.dto.VideoDto;
import com.torsalix.school.socket.orm.ChatMessage;
import com.torsalix.school.socket.orm.DBDaoCenter;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

@Controller(layoutId = R.layout.activity_chat, idFormat = "ac_?")
public class ChatActivity extends BaseAudioActivity {

    /**
     * Request codes that onActivityResult uses to tell apart results from the image selector, the
     * video recorder, the location picker and the still camera.
     */
    final static int REQUEST_PICTURE = 0x01;
    final static int REQUEST_VIDEO = 0x02;
    final static int REQUEST_LOCATION = 0x03;
    final static int REQUEST_CAMERA = 0x04;
    ListView listView;
    ImageButton voiceModeButton, keyboardModeButton, moreButton;
    TextView sendButton;
    EditText editView;
    LinearLayout speakPressLayout, moreLayout, indicatorLayout, btnContainer, bottomLayout;
    RelativeLayout faceContainer, editTextLayout;
    ImageView cancelImage, faceImage, locationImage, videoImage, extraImage, pictureImage, takePictureImage;
    ViewPager facePager;
    AudioManager audioManager;
    EmotionPagerAdapter emaPagerAdapter, faceAdapter;
    ChatMessageAdapter messageAdapter;

    @AutoInject
    TitleLightFragment titleFragment;
    /**
     * Holds the file from the most recent REQUEST_CAMERA result; that file is compressed in place
     * and then sent.
     */
    File tempFile = null;
    /**
     * Total stored messages between the two users, read once in initMessageList and passed to
     * every page query, so paging keeps working from that fixed total.
     */
    int personMessageCount;
    boolean enabled = true;
    /**
     * Next page number for loadMessages. It starts at 1 and is post-incremented on every query, so
     * a value of 2 means only the first page has been loaded.
     */
    int pageIndex = 1;
    /**
     * These stay empty until initialize fills them from the Intent extras and the current user.
     */
    public String userGuid = "", userName = "", friendId = "", headPic = "";
    public String sessionTitle;
    @AutoInject
    MyApplication app;
    @AutoInject
    DBDaoCenter bdDao;
    @AutoInject
    ZWEventBus bus;
    @AutoInject
    ChatListener cs;
    /**
     * Created with the activity, so runnables that the image-compression thread posts here run
     * their bitmap and adapter work on this handler's thread.
     */
    Handler handler = new Handler();
    /**
     * Set in onStop and cleared in onStart; finishIfStopped reads it.
     */
    boolean stopped = false;
    @AutoInject
    UserSession runTimeData;

    /**
     * userGuid must be set before initViews, because initMessageList passes it to the adapter and
     * to the database queries. addListener runs last because it attaches to views that initViews
     * looks up.
     */
    @Override
    protected void initialize() {
        bus.register(this);
        this.setStatus(-1, true);
        sessionTitle = StringUtils.trimToEmpty(getIntent().getStringExtra("title"));
        headPic = StringUtils.trimToEmpty(getIntent().getStringExtra("headpic"));
        friendId = StringUtils.trimToEmpty(getIntent().getStringExtra("friendId"));
        // Requires a logged-in user: getUser() is dereferenced here with no null check, unlike in
        // getUserPic.
        userGuid = runTimeData.getUser().getGuid();
        userName = runTimeData.getUser().getName();
        titleFragment.setTitle(sessionTitle);
        initViews();
        addListener();
    }

    /**
     * Looks up every view and points the clickable ones at the shared OnClick listener. It then
     * sets audio routing and sizes the emoji panel, and finally loads the message list.
     */
    protected void initViews() {
        editView = (EditText) findViewById(R.id.ac_editView);
        bottomLayout = (LinearLayout) findViewById(R.id.ac_bottomLayout);
        listView = (ListView) findViewById(R.id.ac_listView);
        voiceModeButton = (ImageButton) findViewById(R.id.ac_voiceModeBtn);
        keyboardModeButton = (ImageButton) findViewById(R.id.ac_keyboardModeBtn);
        sendButton = (TextView) findViewById(R.id.ac_sendBtn);
        moreButton = (ImageButton) findViewById(R.id.ac_moreBtn);
        speakPressLayout = (LinearLayout) findViewById(R.id.ac_speakPressLayout);
        moreLayout = (LinearLayout) findViewById(R.id.ac_moreLayout);
        btnContainer = (LinearLayout) findViewById(R.id.ac_btnContainer);
        indicatorLayout = (LinearLayout) findViewById(R.id.ac_indicatorLayout);
        editTextLayout = (RelativeLayout) findViewById(R.id.ac_editTextlayout);
        faceContainer = (RelativeLayout) findViewById(R.id.ac_faceContainer);
        facePager = (ViewPager) findViewById(R.id.ac_viewPager);
        faceImage = (ImageView) findViewById(R.id.ac_faceImgView);
        takePictureImage = (ImageView) findViewById(R.id.ac_takePictureImgView);
        pictureImage = (ImageView) findViewById(R.id.ac_pictureImgView);
        locationImage = (ImageView) findViewById(R.id.ac_locationImgView);
        videoImage = (ImageView) findViewById(R.id.ac_videoImgView);
        voiceModeButton.setOnClickListener(OnClick);
        keyboardModeButton.setOnClickListener(OnClick);
        sendButton.setOnClickListener(OnClick);
        moreButton.setOnClickListener(OnClick);
        faceImage.setOnClickListener(OnClick);
        takePictureImage.setOnClickListener(OnClick);
        pictureImage.setOnClickListener(OnClick);
        locationImage.setOnClickListener(OnClick);
        videoImage.setOnClickListener(OnClick);

        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Right padding leaves room for the face icon that sits over the right end of the text
        // box, plus 5 px.
        int padding = 5 + this.getResources().getDrawable(R.mipmap.icon_face_nor).getMinimumWidth();
        // The left padding is 10 dp turned into pixels; with a density of 2.0 it is 20 px.
        editView.setPadding((int) (10 * this.getResources().getDisplayMetrics().density), 0, padding, 0);
        enableSpeaker();
        initHook();
        ViewGroup.LayoutParams params = faceContainer.getLayoutParams();
        double h = this.getResources().getDisplayMetrics().heightPixels;
        // The emoji panel takes screen height divided by 2.7; on a 1920 px tall screen that is 711
        // px.
        params.height = (int) (h / 2.7);
        initMessageList();
    }

    /**
     * Routes playback to the loudspeaker and puts the audio system in communication mode for voice
     * messages. Exceptions are only logged, so the screen still opens if audio setup fails.
     */
    protected void enableSpeaker() {
        try {
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes enableSpeaker when the screen is destroyed. The null check covers an audioManager
     * that initViews never assigned.
     */
    protected void disableSpeaker() {
        try {
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                }
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the emoji pager lazily on the first face-button tap. The faceAdapter null check keeps
     * later taps from adding a second set of indicator dots. Face groups are cached in the static
     * MyApplication.chatFaceGroups, so only the first build in the process reads them through
     * loadFaces.
     */
    void setupFacePager() {

        if (faceAdapter == null) {
            List<List<FaceItem>> emaList = new ArrayList<>();
            if (MyApplication.chatFaceGroups == null) {
                // Seven groups, pages 1 to 7, which match the seven indicator dots added below.
                for (int i = 1; i < 8; i++) {
                    List<FaceItem> list = loadFaces(i);
                    emaList.add(list);
                }
                MyApplication.chatFaceGroups = emaList;
            } else {
                emaList = MyApplication.chatFaceGroups;
            }

            // 添加指示器
            for (int i = 1; i < 8; i++) {
                ImageView imageView = new ImageView(this);
                // The first dot starts highlighted because the pager opens on page 0.
                if (i == 1) {
                    imageView.setImageResource(R.mipmap.type_change1);
                } else {
                    imageView.setImageResource(R.mipmap.type_change2);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = (int) (10 * getResources().getDisplayMetrics().density);
                imageView.setLayoutParams(lp);
                indicatorLayout.addView(imageView);
            }
            faceAdapter = new EmotionPagerAdapter(this, emaList, 7, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FaceItem ema = (FaceItem) parent.getAdapter().getItem(position);
                    // An item whose text is "delete" removes the last character of the input; any
                    // other item inserts its face image.
                    if ("delete".equals(ema.getText())) {
                        String text = editView.getText().toString();
                        if (text.length() > 0) {
                            int length = text.length();
                            Editable editable = editView.getEditableText();
                            // An inserted face is one object-replacement character carrying an
                            // image span, so removing one character removes a whole face.
                            editable.delete(length - 1, length);
                        }
                    } else {
                        // The img source is the decimal resource id, which imageGetter parses back
                        // into a drawable.
                        editView.append(Html.fromHtml("<img src='" + ema.getResId() + "'/>", imageGetter, null));
                    }
                }
            });
            facePager.setAdapter(faceAdapter);
            facePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int position) {
                    updateIndicator(position);
                }
            });
        }
    }

    /**
     * 更新切换页面指示器
     */
    void updateIndicator(int position) {
        // Highlights the dot whose child index equals the selected page and resets the rest. This
        // relies on dots being added in page order in setupFacePager.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
            if (position == i) {
                imageView.setImageResource(R.mipmap.type_change1);
            } else {
                imageView.setImageResource(R.mipmap.type_change2);
            }
        }
    }

    /**
     * Creates the adapter and installs a scroll listener that loads older pages. It then reads the
     * message total, shows the newest page and scrolls down. If the socket is down it starts a
     * connection; otherwise it resends this conversation's failed messages at once.
     */
    void initMessageList() {
        messageAdapter = new ChatMessageAdapter(this, imageGetter, handler, bdDao, userGuid);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    int lastVisibleIndex = listView.getLastVisiblePosition();
                    int total = listView.getCount();
                    int firstVisibleIndex = listView.getFirstVisiblePosition();
                    // The list has come to rest with its top row visible, so the next older page
                    // is prepended. Once pages run out the query returns nothing and the list is
                    // left unchanged.
                    if (firstVisibleIndex == 0) {
                        loadMessages();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        listView.setAdapter(messageAdapter);
        // Read before the first loadMessages call, which needs it for its offset arithmetic.
        personMessageCount = bdDao.getPersonMessageCnt(userGuid, friendId);
        loadMessages();
        scrollToBottom();
        // Failed messages are resent only when the socket is already connected; the connect branch
        // does not resend them here.
        if (cs.isDisconnected()) {
            cs.connect();
        } else {
            resendFailMessages();
        }
    }

    /*小喇叭样式*/
    public void setModeVoice(View view) {
        hideKeyboard();
        editTextLayout.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        keyboardModeButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        speakPressLayout.setVisibility(View.VISIBLE);
        faceImage.setSelected(false);
        btnContainer.setVisibility(View.VISIBLE);
        faceContainer.setVisibility(View.GONE);
    }

    /*往下箭头按钮样式*/
    public void setModeKeyboard(View view) {
        editTextLayout.setVisibility(View.VISIBLE);
        moreLayout.setVisibility(View.GONE);
        view.setVisibility(View.GONE);
        voiceModeButton.setVisibility(View.VISIBLE);
        editView.requestFocus();
        speakPressLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(editView.getText())) {
            moreButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * One listener serves every toolbar view and tells them apart by identity.
     */
    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == sendButton) {
                sendText();
            } else if (view == faceImage) {
                // Must run before the panel is shown so the pager already has its adapter.
                setupFacePager();
                // The face image's selected state is the toggle flag for the emoji panel.
                // moreLayout hosts both the emoji container and the button grid, and shows one of
                // them at a time.
                if (!faceImage.isSelected()) {
                    faceImage.setSelected(true);
                    moreLayout.setVisibility(View.VISIBLE);
                    btnContainer.setVisibility(View.GONE);
                    faceContainer.setVisibility(View.VISIBLE);
                    hideKeyboard();
                    scrollToBottom();
                } else {
                    faceImage.setSelected(false);
                    btnContainer.setVisibility(View.VISIBLE);
                    faceContainer.setVisibility(View.GONE);
                    moreLayout.setVisibility(View.GONE);
                }

            } else if (view == moreButton) {
                // Three states: panel closed opens it on the button grid; emoji showing switches
                // it to the grid; grid showing closes the panel.
                if (moreLayout.getVisibility() == View.GONE) {
                    hideKeyboard();
                    moreLayout.setVisibility(View.VISIBLE);
                    btnContainer.setVisibility(View.VISIBLE);
                    faceContainer.setVisibility(View.GONE);
                    scrollToBottom();
                } else {
                    if (faceContainer.getVisibility() == View.VISIBLE) {
                        faceContainer.setVisibility(View.GONE);
                        btnContainer.setVisibility(View.VISIBLE);
                        faceImage.setVisibility(View.VISIBLE);
                        faceImage.setSelected(false);
                    } else {
                        moreLayout.setVisibility(View.GONE);
                    }
                }
            } else if (view == voiceModeButton) {
                setModeVoice(voiceModeButton);
            } else if (view == keyboardModeButton) {
                setModeKeyboard(keyboardModeButton);
            } else if (view == pictureImage) {
                // The in-app camera is left out because takePictureImage has its own capture path;
                // the selection comes back under REQUEST_PICTURE.
                MultiImageSelector.create(ChatActivity.this)
                        .showCamera(false)
                        .count(9)
                        .single()
                        .start(ChatActivity.this, REQUEST_PICTURE);
            } else if (view == videoImage) {
                // The same recorder screen handles video (CAMERA_TYPE 1) and still photos
                // (CAMERA_TYPE 0), and the two results return under different request codes.
                Intent intent = new Intent(ChatActivity.this, RecorderVideoActivity.class);
                intent.putExtra("CAMERA_TYPE", 1);
                startActivityForResult(intent, REQUEST_VIDEO);
            } else if (view == locationImage) {
                UiUtils.openActivityForResult(ChatActivity.this, LocationActivity.class, REQUEST_LOCATION);
            } else if (view == takePictureImage) {
                Intent intent = new Intent(ChatActivity.this, RecorderVideoActivity.class);
                intent.putExtra("CAMERA_TYPE", 0);
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        }
    };

    /**
     * Resolves img sources in message text to drawables. A source that does not parse or names no
     * resource returns null.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // source must be a decimal resource id; anything else gets Html's default image.
            int id;
            Drawable d;
            try {
                id = Integer.parseInt(source);
                d = getResources().getDrawable(id);
            } catch (NumberFormatException e) {
                return null;
            } catch (android.content.res.Resources.NotFoundException e) {
                return null;
            }
            // Faces are drawn as squares 1.3 times the text line height; a 40 px line gives 52 by
            // 52 px.
            double flt = editView.getLineHeight();
            flt *= 1.3;
            int wh = (int) flt;
            d.setBounds(0, 0, wh, wh);
            return d;
        }
    };

    /*发送文本*/
    void sendText() {
        if (cs.isDisconnected()) {
            UiUtils.showShortToast(ChatActivity.this, "连接已断开,请稍候");
            return;
        }
        // Whitespace-only input sends nothing and leaves the box unchanged.
        if (editView.getText().toString().trim().length() > 0) {
            MessageDto dto = new MessageDto();
            dto.setSendname(userGuid);
            dto.setSendnc(userName);
            dto.setReceivename(friendId);
            dto.setGuid(UUID.randomUUID().toString());
            String sendMessage = Html.fromHtml(
                    FaceItem.replaceFaceTags(this, HtmlUtils.normalizeHtml(Html.toHtml(editView.getText())),
                            new FaceItem[][]{MyApplication.chatFaces})
                            .toString()).toString();
            sendMessage = StringUtils.trimToEmpty(sendMessage);
            dto.setMsg(sendMessage);
            // The timestamp is a 14-digit string running from year to seconds, the format every
            // sender in this class uses.
            dto.setReciverTime(ChatUtils.formatCurrentDate("yyyyMMddHHmmss"));
            dto.setPhotoUrl(getUserPic());
            cs.sendMessage(dto);
            ChatMessage message = new ChatMessage();
            // Sharing the DTO guid lets a later SendCommandOKEvent with that guid mark this row as
            // sent.
            message.setId(dto.getGuid());
            message.setMessage(sendMessage);
            message.setPhotoUrl(dto.getPhotoUrl());
            message.setSendUserId(userGuid);
            message.setSendnc(userName);
            message.setReceivename(friendId);
            message.setReceiveTime(dto.getReciverTime());
            message.setMessageType("text");
            message.setHeadPic(headPic);
            message.setUserId(userGuid);
            message.setSessionName(sessionTitle);
            messageAdapter.updateMessage(message);
            // Clearing the text makes the TextWatcher swap the send button back to the more
            // button.
            editView.setText("");
            // 存贮到数据库
            bdDao.InsertMessage(message);
            scrollToBottom();
        }
    }

    void initHook() {

    }


    /**
     * The 100 ms delay lets the list lay out rows that were just added before it scrolls. The
     * Handler is bound to the looper of whichever thread calls this.
     */
    void scrollToBottom() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // getCount() is one past the last row, so the scroll ends at the bottom.
                listView.smoothScrollToPosition(messageAdapter.getCount());
            }
        }, 100);
    }

    /**
     * Queries 50 messages for the current page with the fixed total and then advances pageIndex.
     * Messages from the friend are marked read and successful and written back. Each row is
     * prepended to the adapter in the order the query returns it. The selection then keeps the
     * view in place.
     */
    void loadMessages() {
        List<ChatMessage> msgList = bdDao.getPersonMessages(userGuid, friendId, personMessageCount, 50, pageIndex++);
        if (msgList != null && msgList.size() > 0) {

            for (ChatMessage msg : msgList) {
                // A null or empty body is stored as "" so the adapter always gets a string.
                if (StringUtils.isEmpty(msg.getMessage())) {
                    msg.setMessage("");
                }
                if (!StringUtils.equals(msg.getSendUserId(), userGuid)) {
                    msg.setRead(true);
                    msg.setSuccess(true);
                    bdDao.updateMessage(msg);
                }
                messageAdapter.prependMessage(msg);
            }
            int startIndex = messageAdapter.getCount();
            // pageIndex of 2 means this was the first page, so the list jumps to its last row.
            if (pageIndex == 2) {
                if (messageAdapter.getCount() > 0) {
                    listView.setSelection(messageAdapter.getCount() - 1);
                }
            } else {
                // After a later page, the row that used to be on top now sits at index
                // msgList.size(); if 50 rows were prepended, the old top row is at 50 and stays on
                // screen.
                listView.setSelection(msgList.size());
            }
        }
    }

    /**
     * Unregisters first so no bus event reaches the adapter while audio is stopped and speaker
     * routing is restored.
     */
    @Override
    protected void onDestroy() {
        bus.unregister(this);
        messageAdapter.stopAllAudio();
        disableSpeaker();
        super.onDestroy();
    }

    private void setSpeakerOn(boolean flag) {
        if (flag) {
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Hides the soft keyboard unless the window's input mode is the hidden state. It needs a
     * focused view because the window token comes from that view.
     */
    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Every resource lookup in this activity, including imageGetter and loadFaces, goes through
     * here and re-applies the current configuration and display metrics before returning.
     */
    @Override
    public Resources getResources() {
        LoginPrefs prefs = Injector.instance().getDefaultInstance(LoginPrefs.class);
        Resources resources = super.getResources();
        resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void addListener() {

        editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

            }
        });
        // Tapping the text box collapses both panels so the keyboard alone shows, and keeps the
        // newest message in view.
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreLayout.setVisibility(View.GONE);
                faceImage.setSelected(false);
                faceContainer.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
                scrollToBottom();
            }
        });

        editView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send appears only while the box has text; otherwise the more button takes its
                // place.
                if (!TextUtils.isEmpty(s)) {
                    moreButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    moreButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Touching the list hides the keyboard and panels. Returning false lets the list still
        // scroll and handle row clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                moreLayout.setVisibility(View.GONE);
                faceImage.setSelected(false);
                faceContainer.setVisibility(View.GONE);
                btnContainer.setVisibility(View.GONE);
                return false;
            }
        });
        // Hold-to-talk. Press starts recording; release stops it and sends only when a file path
        // exists and some seconds elapsed. A cancelled gesture stops recording without sending.
        // Returning true for handled actions keeps the rest of the gesture coming to this view.
        speakPressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        speakPressLayout.setSelected(true);
                        startRecording();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        speakPressLayout.setSelected(false);
                        stopRecording();
                        // filePath and elapsedSeconds are inherited from BaseAudioActivity and
                        // hold the state of the recording that just stopped.
                        if (filePath != null && elapsedSeconds != 0) {
                            sendVoice();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        speakPressLayout.setSelected(false);
                        stopRecording();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * The recording's duration in milliseconds becomes whole seconds with a floor of 1: 2500 ms
     * gives 2, and 400 ms gives 0, which becomes 1. The message is stored and shown under the
     * local file name before upload. The upload callback then swaps in the remote name, updates
     * the row and sends the DTO.
     */
    void sendVoice() {
        final String name = CommonUtil.subFileName(filePath);
        int duration = MyAudioRecorder.getAudioDuration(filePath);
        int seconds = duration / 1000;
        //录音不到1秒时间也发送
        if (seconds <= 0) seconds = 1;
        final FtpFileDto dto = new FtpFileDto();
        dto.setGuid(UUID.randomUUID().toString());
        dto.setSendname(userGuid);
        dto.setPhotoUrl(getUserPic());
        dto.setSendnc(userName);
        dto.setFilesize(seconds);
        dto.setRealname(name);
        dto.setFtpname(name);
        dto.setReceivename(friendId);
        dto.setReciverTime(ChatUtils.formatCurrentDate("yyyyMMddHHmmss"));
        final ChatMessage message = new ChatMessage();
        message.setMessage("给您发来一条语音消息");
        message.setId(dto.getGuid());
        message.setPhotoUrl(dto.getPhotoUrl());
        message.setSendUserId(userGuid);
        message.setUserId(userGuid);
        message.setSendnc(userName);
        message.setReceivename(friendId);
        message.setMessageType("audio");
        message.setFileSize(seconds);
        message.setFtpName(dto.getFtpname());
        message.setRealName(dto.getRealname());
        message.setReceiveTime(dto.getReciverTime());
        // audioLength keeps raw milliseconds while fileSize holds the rounded seconds.
        message.setAudioLength(duration);
        message.setSessionName(sessionTitle);
        message.setHeadPic(headPic);
        bdDao.InsertMessage(message);
        messageAdapter.updateMessage(message);
        scrollToBottom();
        uploadFile(filePath, new UploadCallback() {
            @Override
            public void onProgress(long current, long max) {

            }

            @Override
            public void onUploaded(String remoteFiles) {
                Log.e("upload", remoteFiles);
                message.setFtpName(remoteFiles);
                //保存到数据库
                bdDao.updateMessage(message);
                //根据协议约定的格式组装发送数据
                dto.setMsg(message.getMessage());
                dto.setFtpname(remoteFiles);
                dto.setPhotoUrl(getUserPic());
                cs.sendFile(dto);
            }
        });
    }

    //重写onActivityResult方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 添加图片
        if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK) {

            // Paths chosen in the image selector come back under the "select_result" key.
            List<String> paths = data.getStringArrayListExtra("select_result");
            if (paths != null && paths.size() > 0) {
                List<String> fileNames = new ArrayList<>();
                for (String selectedPath : paths) {
                    fileNames.add(selectedPath);
                }
                // Compression runs off the calling thread. Each picture is written to a new
                // UUID-named jpg in the temp photo directory. Building and sending the message is
                // posted to handler. A failure on one file is logged and the loop goes on to the
                // next.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (String fileName : fileNames) {
                        final File photoFile = new File(AppConfig.getTempPhotoDir() + UUID.randomUUID().toString() + ".jpg");
                        try {
                            if (ImageUtils.compressImage(fileName, photoFile)) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bmp = BitmapFactory.decodeFile(photoFile.getPath());
                                        final String photoPath = photoFile.getPath();
                                        FtpFileDto dto = new FtpFileDto();
                                        dto.setGuid(UUID.randomUUID().toString());
                                        dto.setSendname(userGuid);
                                        dto.setSendnc(userName);
                                        dto.setPhotoUrl(getUserPic());
                                        dto.setFilesize((int) new File(photoFile.getPath()).length());
                                        dto.setRealname(photoPath);
                                        dto.setFtpname(photoPath);
                                        dto.setReceivename(friendId);
                                        // The aspect ratio is stored as height over width in text;
                                        // a 1200 px high, 1600 px wide bitmap gives "0.75".
                                        dto.setImageScale("" + (float) bmp.getHeight() / bmp.getWidth());
                                        dto.setReciverTime(ChatUtils.formatCurrentDate("yyyyMMddHHmmss"));
                                        // true means the message is new, so sendImageMessage
                                        // inserts a row for it.
                                        sendImageMessage(dto, true);
                                    }
                                });

                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }
                        }

                    }
                }).start();
            }
        } else if (requestCode == REQUEST_VIDEO && resultCode == Activity.RESULT_OK) {

            // The recorder returns the video path, the thumbnail path and the frame size; both
            // paths are checked only against the empty string.
            final String uri = data.getStringExtra("uri");
            final String thumuri = data.getStringExtra("thumUri");
            final int width = data.getIntExtra("width", 0);
            final int height = data.getIntExtra("height", 0);
            if (!"".equals(uri) && !"".equals(thumuri)) {
                VideoDto dto = new VideoDto();
                dto.setGuid(UUID.randomUUID().toString());
                dto.setSendname(userGuid);
                dto.setSendnc(userName);
                dto.setPhotoUrl(getUserPic());
                dto.setFilesize((int) new File(uri).length());
                dto.setVideoname(uri);
                dto.setThumname(thumuri);
                dto.setReciverTime(ChatUtils.formatCurrentDate("yyyyMMddHHmmss"));
                // Same height-over-width ratio as images; 720 high by 1280 wide gives 0.5625.
                dto.setImageScale("" + (float) height / width);
                sendVideoMessage(dto, true);

            } else {
                UiUtils.showShortToast(ChatActivity.this, "发送视频失败");
            }
        } else if (requestCode == REQUEST_LOCATION && resultCode == Activity.RESULT_OK) {
            // 地址发送
            final String jwd = data.getStringExtra("jwd");
            final String desc = data.getStringExtra("desc");
            final String path = data.getStringExtra("path");
            final int width = data.getIntExtra("width", 0);
            final int height = data.getIntExtra("height", 0);
            final File imageFile = new File(path);
            if (imageFile.exists()) {
                uploadFile(imageFile.getPath(), new UploadCallback() {
                    @Override
                    public void onProgress(long current, long max) {

                    }

                    @Override
                    public void onUploaded(String remoteFiles) {
                        if (!"".equals(jwd) && !"".equals(desc)) {
                            sendLocationMessage(jwd, desc, (int) imageFile.length(), remoteFiles, width, height);
                        }
                    }
                });
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // The photo is compressed into the same file it was read from and then sent as an
            // image message.
            final String uri = data.getStringExtra("uri");
            if (StringUtils.isNotEmpty(uri)) {
                tempFile = new File(uri);
                if (tempFile != null && tempFile.exists() && tempFile.length() > 0) {
                    if (ImageUtils.compressImage(tempFile.getPath(), tempFile)) {
                        Bitmap bmp = BitmapFactory.decodeFile(tempFile.getPath());
                        final String photoPath = tempFile.getPath();

                        final FtpFileDto dto = new FtpFileDto();
                        dto.setGuid(UUID.randomUUID().toString());
                        dto.setSendname(userGuid);
                        dto.setSendnc(userName);
                        dto.setFilesize((int) new File(tempFile.getPath()).length());
                        dto.setRealname(photoPath);
                        dto.setFtpname(photoPath);
                        dto.setReceivename(friendId);
                        dto.setReciverTime(ChatUtils.formatCurrentDate("yyyyMMddHHmmss"));
                        dto.setImageScale("" + (float) bmp.getHeight() / bmp.getWidth());
                        sendImageMessage(dto, true);
                    }

                }
            }
        }

    }


    /**
     * The argument is not used; this just loads the next older page.
     */
    void reloadMessages(String conversationId) {
        loadMessages();
    }

    /*发送位置消息*/
    void sendLocationMessage(String jwd, String desc, int fileSize, String ftpName, int width, int height) {
        if (cs.isDisconnected()) {
            UiUtils.showShortToast(ChatActivity.this, "连接已断开,请稍候");
            return;
        }
        if (jwd.length() > 0) {
            LocationDto dto = new LocationDto();
            dto.setSendname(userGuid);
            dto.setSendnc(userName);
            dto.setReceivename(friendId);
            dto.setMsg("给您发来一条位置消息");
            dto.setGuid(UUID.randomUUID().toString());
            dto.setReciverTime(ChatUtils.formatCurrentDate("yyyyMMddHHmmss"));
            dto.setLocdes(desc);
            dto.setLonlat(jwd);
            dto.setPhotoUrl(getUserPic());
            dto.setFilesize(String.valueOf(fileSize));
            dto.setFtpname(ftpName);
            // height over width; width and height come from the picker's extras, defaulting to 0.
            dto.setImageScale(String.valueOf((float) height / width));
            cs.sendLocation(dto);
            ChatMessage message = new ChatMessage();
            message.setId(dto.getGuid());
            message.setMessage(dto.getLocdes());
            message.setLonlat(dto.getLonlat());
            message.setPhotoUrl(dto.getPhotoUrl());
            message.setSendUserId(userGuid);
            message.setSendnc(userName);
            message.setReceivename(friendId);
            message.setImageScale(dto.getImageScale());
            message.setFileSize(fileSize);
            message.setSessionName(sessionTitle);
            message.setFtpName(dto.getFtpname());
            message.setReceiveTime(dto.getReciverTime());
            message.setMessageType("location");
            message.setHeadPic(headPic);
            messageAdapter.updateMessage(message);
            bdDao.InsertMessage(message);
            scrollToBottom();
        }
    }

    /*发送图片消息*/
    void sendImageMessage(final FtpFileDto dto, boolean date) {
        final String localPath = dto.getRealname();
        Bitmap bmp = BitmapFactory.decodeFile(localPath);
        final ChatMessage message = new ChatMessage();
        message.setMessage("给您发来一条图片消息");
        message.setId(dto.getGuid());
        message.setPhotoUrl(dto.getPhotoUrl());
        message.setSendUserId(userGuid);
        message.setSendnc(userName);

        message.setUserId(userGuid);
        message.setReceivename(friendId);
        message.setMessageType("image");
        message.setFileSize(dto.getFilesize());
        message.setFtpName(dto.getFtpname());
        message.setRealName(dto.getRealname());
        message.setReceiveTime(dto.getReciverTime());
        // Decodes the local file again just to compute the height-over-width ratio for the row.
        message.setImageScale("" + (float) bmp.getHeight() / bmp.getWidth());
        message.setSessionName(sessionTitle);
        message.setHeadPic(headPic);
        if (date) {
            bdDao.InsertMessage(message);
        }
        message.setFtpName(ImageSource.toUri(1, dto.getRealname()));
        messageAdapter.updateMessage(message);
        scrollToBottom();
        uploadFile(localPath, new UploadCallback() {
            @Override
            public void onProgress(long current, long max) {

            }

            @Override
            public void onUploaded(String remoteFiles) {
                message.setFtpName(remoteFiles);
                bdDao.updateMessage(message);
                dto.setMsg(message.getMessage());
                dto.setFtpname(remoteFiles);
                dto.setPhotoUrl(getUserPic());
                cs.sendFile(dto);
            }
        });
    }

    // 发送视频
    void sendVideoMessage(final VideoDto dto, boolean date) {
        // Videos of 1024 * 3072 = 3,145,728 bytes or more return at once, with no row, no adapter
        // entry and no upload.
        final File file = new File(dto.getVideoname());
        if (file.length() >= 1024 * 3072) {
            return;
        }
        final ChatMessage message = new ChatMessage();
        message.setMessage("给您发来一条视频消息");
        message.setId(dto.getGuid());
        message.setPhotoUrl(dto.getPhotoUrl());
        message.setSendUserId(userGuid);
        message.setUserId(userGuid);

        message.setSendnc(userName);
        message.setReceivename(friendId);
        message.setSessionName(sessionTitle);
        message.setHeadPic(headPic);
        message.setMessageType("video");
        message.setFileSize(dto.getFilesize());
        message.setFtpName(dto.getVideoname());
        message.setThumName(dto.getThumname());
        message.setRealName(dto.getVideoname());
        message.setImageScale(dto.getImageScale());
        message.setReceiveTime(dto.getReciverTime());
        // Only new videos are stored and shown; on resend the row exists, so only the uploads run
        // again.
        if (date) {
            bdDao.InsertMessage(message);
            String tumUrl = ImageSource.toUri(1, dto.getThumname());
            String videoUrl = dto.getVideoname();
            message.setThumName(tumUrl);
            message.setRealName(videoUrl);
            messageAdapter.updateMessage(message);
        }
        // The thumbnail uploads first. The video upload starts inside its callback, and the socket
        // send happens only after the video itself is uploaded.
        uploadFile(dto.getThumname(), new UploadCallback() {
            @Override
            public void onProgress(long current, long max) {
            }

            @Override
            public void onUploaded(String remoteFiles) {
                message.setThumName(remoteFiles);
                dto.setThumname(remoteFiles);
                bdDao.updateMessage(message);
                uploadFile(dto.getVideoname(), new UploadCallback() {

                    @Override
                    public void onProgress(long current, long max) {
                        // Percentage of the video sent; 1,572,864 of 3,145,728 bytes gives 50. The
                        // multiplication is done on long values.
                        message.setProgress((int) (current * 100 / max));
                        messageAdapter.updateProgress(message);
                    }

                    @Override
                    public void onUploaded(String remoteFiles) {
                        message.setRealName(remoteFiles);
                        bdDao.updateMessage(message);
                        dto.setVideoname(remoteFiles);
                        dto.setMsg(message.getMessage());
                        dto.setReceivename(friendId);
                        dto.setPhotoUrl(getUserPic());
                        cs.sendVideo(dto);
                    }
                });
            }
        });
        scrollToBottom();
    }

    /**
     * Rebuilds a socket DTO from each failed message stored for this pair and resends it by type.
     * Text, audio and location DTOs go straight to the socket. Images and videos rerun the full
     * upload path with date false, and only if their local file still exists.
     */
    void resendFailMessages() {
        List<ChatMessage> failMessages = bdDao.getAllFailMessage(userGuid, friendId);
        for (ChatMessage msg : failMessages) {
            BaseSocketDto dto = msg.convertSockectDto();
            switch (msg.getMsgType()) {
                case TEXT:
                    if (dto instanceof MessageDto) {
                        cs.sendMessage((MessageDto) dto);
                    }
                    break;
                case IMAGE:
                    if (dto instanceof FtpFileDto) {
                        FtpFileDto fileDto = (FtpFileDto) dto;
                        if (new File(fileDto.getRealname()).exists()) {
                            sendImageMessage(fileDto, false);
                        }
                    }
                    break;
                case AUDIO:
                    if (dto instanceof FtpFileDto) {
                        // Audio is resent with the stored DTO as it is, with no new upload.
                        cs.sendFile((FtpFileDto) dto);
                    }
                    break;
                case VIDEO:
                    if (dto instanceof VideoDto) {
                        VideoDto video = (VideoDto) dto;
                        if (new File(video.getVideoname()).exists()) {
                            sendVideoMessage(video, false);
                        }
                    }
                    break;
                case LOCATION:
                    if (dto instanceof LocationDto) {
                        cs.sendLocation((LocationDto) dto);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /*接受消息*/
    @Subscribe
    public void receiveMessage(ChatMessage message) {

        // 如果是当前窗口
        if (message.getSendUserId().equals(friendId) && userGuid.equals(message.getReceivename())) {
            if (message.getMsgType() != ChatMessageType.TEXT) {
                if (message.getMsgType() == ChatMessageType.IMAGE) {

                }
            }
            message.setRead(true);
            bdDao.updateMessage(message);
            // 显示消息
            messageAdapter.updateMessage(message);
        }
        scrollToBottom();
    }

    @Subscribe
    public void receiveMessage(SendCommandOKEvent event) {
        // Marks the row whose guid matches the acknowledged command as sent. The null check covers
        // events that arrive before initMessageList created the adapter.
        if (messageAdapter != null) messageAdapter.markSuccess(event.guid);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 获取数据
     */
    List<FaceItem> loadFaces(int page) {
        final Properties props = new Properties();
        try {
            int resourceId = getResources().getIdentifier("face", "raw", getPackageName());
            props.load(getResources().openRawResource(resourceId));
        } catch (Exception e) {
            Log.e("ChatActivity", "can not load Properties");
        }
        List<FaceItem> list = new ArrayList<FaceItem>();
        int startIndex = (page - 1) * 20;
        int endIndex = page * 20 - 1;
        if (endIndex > 136) {
            endIndex = 136;
        }
        for (int i = startIndex; i <= endIndex; i++) {
            String text = "";
            // Names are zero-padded to three digits: 7 gives f007, 42 gives f042 and 136 gives
            // f136.
            if (i < 10) {
                text = "f00" + i;
            } else if (i >= 10 && i < 100) {
                text = "f0" + i;
            } else {
                text = "f" + i;
            }
            int id = FaceItem.getResourceId("mipmap", text);
            list.add(new FaceItem(text, id, props));
        }
        list.add(new FaceItem("faceDelete", R.mipmap.icon_delface, props));
        return list;
    }



    /**
     * onProgress receives the bytes written and the total. onUploaded receives the remote name or
     * URL.
     */
    public interface UploadCallback {
        /**
         * In uploadFile, the HTTP handler's int progress values are passed here widened to long.
         */
        void onProgress(long current, long max);

        void onUploaded(String remoteFiles);
    }

    /**
     * Chooses the multipart field from the path: ".amr" is sent as audio, ".mp4" as video,
     * anything else as filename. It posts to the upload endpoint with thum=1. On success the JSON
     * reply is parsed and the value under the same key goes to the callback. Failure only shows a
     * toast, so the callback never fires and the stored row keeps its local name. A
     * FileNotFoundException sends no request.
     */
    private void uploadFile(final String filePath, final UploadCallback callback) {
        final RequestParams params = new RequestParams();

        try {
            if (filePath.contains(".amr")) {
                params.put("audio", new File(filePath));
            } else if (filePath.contains(".mp4")) {
                params.put("video", new File(filePath));
            } else {
                params.put("filename", new File(filePath));
            }
            AsyncHttpClient client = new AsyncHttpClient();
            String requestUrl = ApiEndpoints.getUrl(ApiEndpoints.uploadImage) + "?thum=1";
            client.post(requestUrl, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    ResponseUpload res = JSON.parseObject(new String(bytes), ResponseUpload.class);
                    System.out.println("upload:" + res);
                    if (callback != null) {
                        if (filePath.contains(".amr")) {
                            callback.onUploaded(res.getData().get("audio"));
                        } else if (filePath.contains(".mp4")) {
                            callback.onUploaded(res.getData().get("video"));
                        } else {
                            if (StringUtils.isNotEmpty(res.getData().get("filename"))) {
                                StringBuffer imageBuffer = new StringBuffer();
                                StringBuffer thumBuffer = new StringBuffer();
                                if (StringUtils.contains(res.getData().get("filename"), "@")) {
                                    String[] images = res.getData().get("filename").split("@");
                                    for (String url : images) {
                                        if (StringUtils.trimToEmpty(url).contains("_small_")) {
                                            thumBuffer.append(url);
                                        } else {
                                            imageBuffer.append(url);
                                        }
                                    }
                                    if (callback != null)
                                        callback.onUploaded(imageBuffer.toString());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    throwable.printStackTrace();
                    UiUtils.showShortToast(ChatActivity.this, "发送失败,请稍候再试");
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    if (callback != null) {
                        callback.onProgress(bytesWritten, totalSize);
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.stopped = true;
    }

    /**
     * Returns "" when no user is logged in, so DTOs get an empty photo URL rather than null.
     */
    String getUserPic() {
        if (runTimeData.getUser() != null) {
            return runTimeData.getUser().getPic();
        }
        return "";
    }

    /**
     * Finishes the activity only while it is stopped, that is, between onStop and the next
     * onStart.
     */
    public void finishIfStopped() {
        if (this.stopped) {
            this.finish();
        }
    }

}
