/*
 * Shows a list of chat messages as a ListView adapter, picking one of eleven row layouts from each
 * message's type and from whether the current user sent it. Callers change the in-memory message
 * list through the append, prepend and update methods, and each of these refreshes the list.
 * getView binds the content for each type, shows or hides the time stamp, and attaches click and
 * long-press actions: audio playback, video download, image and location viewers, and delete.
 * Shared state ties rows together: playingPosition marks the one audio row that is playing,
 * audioPlayers keeps one player per message id, progressViews lets updateProgress reach a video
 * thumbnail, and one popupMenu serves every row.
 */
package com.torsalix.school.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.ui.inject.Injector;

import com.torsalix.publicschool.R;
import com.torsalix.school.util.MyAudioRecorder;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.AppConfig;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.custom.photoview.image.ImagePagerActivity;
import com.torsalix.school.socket.dto.ChatMessageType;
import com.torsalix.school.socket.orm.ChatMessage;
import com.torsalix.school.socket.orm.DBDaoCenter;
import com.torsalix.school.util.CommonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

/**
 * Holds the messages oldest-first in list order, so index 0 is the top row and new messages go at
 * the end.
 */
public class ChatMessageAdapter extends BaseAdapter {
    Context context;
    DisplayMetrics displayMetrics;
    Html.ImageGetter imageGetter;
    DBDaoCenter dbCenter;
    List<ChatMessage> messages;

    /**
     * Maps a video message id to the first thumbnail view bound for it in getView, so
     * updateProgress can move that view's progress bar without a full refresh.
     */
    Map<String, ProgressImageView> progressViews = new HashMap<String, ProgressImageView>();
    LayoutInflater inflater;
    FaceItem[] faces;
    /**
     * One audio player per message id, created on the first tap of that message and reused later;
     * stopAllAudio walks these entries.
     */
    Map<String, MyAudioRecorder> audioPlayers = new HashMap<String, MyAudioRecorder>();
    /**
     * Index in messages of the audio row that is playing, or -1 when none is. Every insert or
     * delete before this index must shift it, or the wrong row would show the playing animation.
     */
    int playingPosition = -1;
    ViewGroup container;
    /**
     * Compared with each message's sender id to choose the send or receive layout.
     */
    String currentUserId = "";
    String extraText = "";
    String secondaryText = "";
    Handler uiHandler;

    @Override
    public Object getItem(int position) {
        return this.getMessageAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private double scratchX = 0.0d;
    private double scratchY = 0.0d;

    /**
     * Reads display metrics and the chat face table once here, because getView uses them for every
     * row.
     */
    public ChatMessageAdapter(Context context, Html.ImageGetter imageGetter, Handler handler, DBDaoCenter dbCenter, String currentUserId) {
        this.context = context;
        this.currentUserId = currentUserId;
        this.uiHandler = handler;
        this.dbCenter = dbCenter;
        this.displayMetrics = context.getResources().getDisplayMetrics();
        this.imageGetter = imageGetter;
        this.messages = new ArrayList<ChatMessage>();
        this.inflater = LayoutInflater.from(this.context);
        this.faces = MyApplication.getChatFaces(this.context);
    }


    /**
     * Adds the given messages at the end. Indexes of existing rows do not change, so
     * playingPosition needs no adjustment here.
     */
    public void appendMessages(List<ChatMessage> messages) {
        if (this.messages != null) {
            this.messages.addAll(messages);//增加的就是 最新的一条
        } else {
            this.messages = messages;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Moves a message to the end in its new form. The first entry with the same id is removed, and
     * the new object is always appended. For example, [a, b, c] updated with b' becomes [a, c,
     * b']. With no match, the message is just appended.
     */
    public void updateMessage(ChatMessage message) {
        if (this.messages != null) {
            //移除掉原来的,放到最后
            for (Iterator<ChatMessage> iterator = this.messages.iterator(); iterator.hasNext(); ) {
                ChatMessage msg = iterator.next();
                if (StringUtils.equals(msg.getId(), message.getId())) {
                    iterator.remove();
                    break;
                }
            }
            //添加到最后
            this.messages.add(message);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Inserts older messages at the top. Every existing row moves down by the batch size, so a
     * playing index moves with it: index 3 becomes 13 after 10 messages are prepended.
     */
    public void prependMessages(List<ChatMessage> messages) {
        if (this.messages != null) {
            this.messages.addAll(0, messages);
            if (this.playingPosition >= 0) {
                this.playingPosition += messages.size();
            }
        } else {
            this.messages = messages;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Single-message form of prependMessages: a playing index moves down by one row.
     */
    public void prependMessage(ChatMessage message) {
        if (this.messages != null) {
            this.messages.add(0, message);
            if (this.playingPosition >= 0) {
                this.playingPosition++;
            }
        } else {
            this.messages = new ArrayList<ChatMessage>();
            this.messages.add(message);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    /**
     * Must equal the number of VIEW_TYPE_ constants (0 to 10). The ListView recycles rows per
     * type, and a value returned by getItemViewType at or above this count is not allowed.
     */
    @Override
    public int getViewTypeCount() {
        return 11;
    }

    public ChatMessage getMessageAt(int position) {
        return this.messages.get(position);
    }

    public static final int VIEW_TYPE_SEND_TEXT = 0;
    public static final int VIEW_TYPE_RECEIVE_TEXT = 1;
    public static final int VIEW_TYPE_SEND_IMAGE = 2;
    public static final int VIEW_TYPE_RECEIVE_IMAGE = 3;

    public static final int VIEW_TYPE_SEND_AUDIO = 4;
    public static final int VIEW_TYPE_RECEIVE_AUDIO = 5;

    public static final int VIEW_TYPE_SEND_LOCATION = 6;
    public static final int VIEW_TYPE_RECEIVE_LOCATION = 7;
    public static final int VIEW_TYPE_SEND_VIDEO = 8;
    public static final int VIEW_TYPE_RECEIVE_VIDEO = 9;
    public static final int VIEW_TYPE_SYSTEM = 10;

    //消息类型
    @Override
    public int getItemViewType(int i) {
        ChatMessage message = this.getMessageAt(i);
        int res = 1;
        switch (message.getMsgType()) {
            case TEXT:
                res = this.currentUserId.equals(message.getSendUserId()) ? VIEW_TYPE_SEND_TEXT : VIEW_TYPE_RECEIVE_TEXT;
                break;
            case SYSTEM:
                res = VIEW_TYPE_SYSTEM;
                break;
            case IMAGE:
                res = this.currentUserId.equals(message.getSendUserId()) ? VIEW_TYPE_SEND_IMAGE : VIEW_TYPE_RECEIVE_IMAGE;
                break;
            case AUDIO:
                res = this.currentUserId.equals(message.getSendUserId()) ? VIEW_TYPE_SEND_AUDIO : VIEW_TYPE_RECEIVE_AUDIO;
                break;
            case LOCATION:
                res = this.currentUserId.equals(message.getSendUserId()) ? VIEW_TYPE_SEND_LOCATION : VIEW_TYPE_RECEIVE_LOCATION;
                break;
            case VIDEO:
                res = this.currentUserId.equals(message.getSendUserId()) ? VIEW_TYPE_SEND_VIDEO : VIEW_TYPE_RECEIVE_VIDEO;
                break;
        }
        return res;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final ChatMessage message = this.getMessageAt(i);

        int viewType = this.getItemViewType(i);
        ViewHolder holder;
        View resView = null;
        if (convertView == null) {//赋值
            holder = new ViewHolder();
            resView = this.createViewHolder(viewType, holder);
        } else {
            resView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        // True when someone other than the current user sent the message. It selects the friend or
        // self audio icons.
        final boolean isDifFriend = !currentUserId.equals(message.getSendUserId());

        switch (message.getMsgType()) {
            case TEXT:
                // Face codes in the text are first replaced with image markup, then Html.fromHtml
                // turns that markup into spans, and imageGetter supplies the face images.
                Spanned sp = Html.fromHtml(FaceItem.replaceFacesWithImages(this.context, message.getMessage(), this.faces), this.imageGetter, null);
                holder.messageView.setText(sp);

                break;
            case SYSTEM:
                // System text is shown as given, with no HTML or face parsing.
                holder.messageView.setText(message.getMessage());
                break;
            case LOCATION:
                final ViewHolder finalHolder = holder;
                finalHolder.locationView.setText(message.getMessage());

                // The map snapshot is sized from screen width. With a 1080 px screen and density
                // 3, width is 490 px, the bubble is 60 + 490 = 550 px, and the height is 490 * 173
                // / 260 = 326 px.
                int width = (int) (displayMetrics.widthPixels / 2.2);

                //图片
                holder.msgLayout.getLayoutParams().width = (int) (20 * displayMetrics.density) + width;
                finalHolder.imageView.getLayoutParams().width = width;
                finalHolder.imageView.getLayoutParams().height = width * 173 / 260;

                // Tapping the bubble opens LocationShowActivity and passes the coordinates under
                // "jwd" and the text under "desc".
                finalHolder.msgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, LocationShowActivity.class);
                        intent.putExtra("jwd", message.getLonlat());
                        intent.putExtra("desc", message.getMessage());
                        context.startActivity(intent);
                    }
                });

                // Loads the snapshot from ftpName, with location_msg as the placeholder and 8 dp
                // rounded corners.
                ChatUtils.displayImage(message.getFtpName(), finalHolder.imageView, MyApplication.createRoundedDisplayOptions(R.mipmap.location_msg, (int) (8 * displayMetrics.density)));
                break;

            case AUDIO:
                final ViewHolder finalViewHolder = holder;
                // The duration label shows fileSize followed by a double-quote sign, so 5 becomes
                // 5".
                finalViewHolder.messageView.setText(message.getFileSize() + "\"");

                // Only rows that are not playing are reset to the static icon. The playing row
                // keeps the animation that its click started, even when the row is bound again.
                if (this.playingPosition != i) {
                    finalViewHolder.voiceView.setImageResource((isDifFriend) ? R.mipmap.voice_friend_play3 : R.mipmap.voice_self_play3);
                }

                finalViewHolder.msgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Any player that is still sounding is stopped first, so at most one clip
                        // plays at a time.
                        if (playingPosition >= 0 && audioPlayers.containsKey(getMessageAt(playingPosition).getId()) && audioPlayers.get(getMessageAt(playingPosition).getId()).getPlayer().isPlaying()) {
                            audioPlayers.get(getMessageAt(playingPosition).getId()).getPlayer().stop();
                        }

                        // Tapping the row that is playing only stops it: the index is cleared and
                        // the icon is made static again.
                        if (playingPosition == i) {//相同  停止
                            playingPosition = -1;

                            notifyDataSetChanged();
                            finalViewHolder.voiceView.setImageResource((isDifFriend) ? R.mipmap.voice_friend_play3 : R.mipmap.voice_self_play3);
                            return;
                        }

                        // Setting the index and refreshing makes every other audio row show the
                        // static icon in the next getView pass. After that, this row's icon is
                        // changed to the animation drawable and started.
                        playingPosition = i;
                        notifyDataSetChanged();
                        //点击语音后设置背景图片
                        finalViewHolder.voiceView.setImageResource((isDifFriend) ? R.drawable.voice_anim_friend : R.drawable.voice_anim_self);
                        AnimationDrawable animationDrawable = (AnimationDrawable) finalViewHolder.voiceView.getDrawable();
                        animationDrawable.start();

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // One MyAudioRecorder is created per message id and kept in
                                // audioPlayers, so later taps reuse it and stopAllAudio can reach
                                // it.
                                String playPath = AppConfig.getTempAudioDir() + ((isDifFriend) ? CommonUtil.subFileName(message.getFtpName()) : message.getRealName());
                                if (!new File(playPath).exists()) {
                                    playPath = AppConfig.getTempAudioDir() + CommonUtil.subFileName(message.getFtpName());
                                }
                                if (!audioPlayers.containsKey(message.getId())) {

                                    // Received audio is read from the file named after ftpName;
                                    // own audio uses realName, or the ftpName file when realName
                                    // is absent.
                                    MyAudioRecorder voiceRecorder = new MyAudioRecorder(playPath);
                                    audioPlayers.put(message.getId(), voiceRecorder);
                                }
                                MyAudioRecorder player2 = audioPlayers.get(message.getId());
                                // When playback ends, the playing index is cleared and the icon is
                                // made static without a list refresh.
                                player2.open(playPath, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        playingPosition = -1;
                                        finalViewHolder.voiceView.setImageResource((isDifFriend) ? R.mipmap.voice_friend_play3 : R.mipmap.voice_self_play3);
                                    }
                                });
                            }
                        };

                        // The local copy is named after the last part of ftpName in the temp audio
                        // directory. If that file is missing, it is downloaded from the ftpName
                        // URL first, and playback starts only when the download succeeds.
                        String audioPath = AppConfig.getTempAudioDir() + CommonUtil.subFileName(message.getFtpName());
                        if (!new File(audioPath).exists()) {

                            new AsyncHttpClient().get(message.getFtpName(), new FileAsyncHttpResponseHandler(new File(audioPath)) {
                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, File file) {
                                    runnable.run();
                                }
                            });
                        } else {
                            runnable.run();
                        }
                    }
                });

                break;
            case IMAGE:
                Log.e("imgurl",message.getFtpName());
                boolean is = message.getFtpName().contains("file://");
                // Taken into a final local so the click listener below can use it.
                final String imageUrl = message.getFtpName();
                holder.msgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer gets a one-element array, so it opens at index 0 on this
                        // image alone.
                        openImageViewer(0, new String[]{imageUrl});
                    }
                });
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


                // imageScale is read as height divided by width. A value that is not a number
                // makes parseFloat throw. With a 1080 px screen the width starts at 540: a scale
                // of 0.75 gives 540x405, a scale of 2 gives a height of 540 and a width of 270,
                // and a scale of zero or less gives a 540x540 square.
                float scale = Float.parseFloat(message.getImageScale());

                holder.imageView.getLayoutParams().width = displayMetrics.widthPixels / 2;

                if (scale > 0) {
                    if (scale <= 1) {
                        holder.imageView.getLayoutParams().height = (int) (holder.imageView.getLayoutParams().width * scale);
                    } else {
                        holder.imageView.getLayoutParams().height = displayMetrics.widthPixels / 2;
                        holder.imageView.getLayoutParams().width = (int) (holder.imageView.getLayoutParams().height / scale);
                    }
                } else {
                    holder.imageView.getLayoutParams().height = holder.imageView.getLayoutParams().width;
                }

                ChatUtils.displayImage(imageUrl, holder.imageView, MyApplication.createRoundedDisplayOptions(R.mipmap.placeimg, (int) (8 * displayMetrics.density)));

                break;
            case VIDEO:
                // Only the first thumbnail bound for an id is registered; later bindings of the
                // same id leave the map as it is.
                if (!this.progressViews.containsKey(message.getId())) {
                    this.progressViews.put(message.getId(), holder.thumbView);
                }
                // Uses the same scale rules as the IMAGE case, but applies them to the thumbnail.
                float vscale = Float.parseFloat(message.getImageScale());
                holder.thumbView.getLayoutParams().width = displayMetrics.widthPixels / 2;

                if (vscale > 0) {
                    if (vscale <= 1) {
                        holder.thumbView.getLayoutParams().height = (int) (holder.thumbView.getLayoutParams().width * vscale);
                    } else {
                        holder.thumbView.getLayoutParams().height = displayMetrics.widthPixels / 2;
                        holder.thumbView.getLayoutParams().width = (int) (holder.thumbView.getLayoutParams().height / vscale);
                    }
                } else {
                    holder.thumbView.getLayoutParams().height = holder.thumbView.getLayoutParams().width;
                }
                boolean isLocal = message.getThumName().contains("file://");
                if (isLocal) {
                    ChatUtils.displayImage(message.getThumName(), holder.thumbView, MyApplication.createRoundedDisplayOptions(R.mipmap.pic_zw, (int) (15 * displayMetrics.density)));
                } else {
                    ChatUtils.displayImage(message.getThumName(), holder.thumbView, MyApplication.createRoundedDisplayOptions(R.mipmap.pic_zw, (int) (8 * displayMetrics.density)));
                }


                // The progress overlay shows 100 when the video is already cached under the temp
                // video directory, and 0 when it is not.
                String videoPath = AppConfig.getTempVideoDir() + CommonUtil.subFileName(message.getFtpName());
                File videoFile = new File(videoPath);
                if (videoFile.exists()) {
                    holder.thumbView.setProgress(100);
                } else {
                    holder.thumbView.setProgress(0);
                }

                final ViewHolder videoHolder = holder;
                // The play icon and the thumbnail share this listener. If the video is not cached,
                // the first tap downloads it and moves the progress bar: 512000 of 2048000 bytes
                // shows 25. A tap after the file exists opens ShowVideoActivity with its path
                // under "videoPath".
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String localPath = AppConfig.getTempVideoDir() + CommonUtil.subFileName(message.getFtpName());
                        final File file = new File(localPath);
                        if (!file.exists()) {
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.get(message.getFtpName(), new FileAsyncHttpResponseHandler(new File(localPath)) {
                                @Override
                                public void onProgress(int bytesWritten, int totalSize) {
                                    int progress = bytesWritten * 100 / totalSize;
                                    videoHolder.thumbView.setProgress(progress);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, File file) {
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                                }
                            });
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(context, ShowVideoActivity.class);
                            intent.putExtra("videoPath", localPath);
                            context.startActivity(intent);
                        }
                    }
                };
                holder.videoView.setOnClickListener(listener);
                holder.thumbView.setOnClickListener(listener);
                break;
            default:
                // Message types with no branch above show a fixed notice text in the text layout
                // that getItemViewType chose for them.
                holder.messageView.setText("您的版本过低,请升级后使用");
                break;
        }
        // SYSTEM类型消息不需要显示 头像、姓名、时间等
        if (ChatMessageType.SYSTEM != message.getMsgType()) {
            // The error icon shows only for messages that are not marked as successful.
            // markSuccess flips this flag when the send is confirmed.
            if (message.isSuccess()) {
                holder.errorView.setVisibility(View.GONE);
            } else {
                holder.errorView.setVisibility(View.VISIBLE);
            }

            holder.position = i;
            // The avatar is a square 40 dp wide, which is 120 px at density 3.
            holder.iconView.getLayoutParams().width = (int) (40 * displayMetrics.density);
            holder.iconView.getLayoutParams().height = holder.iconView.getLayoutParams().width;
            if (StringUtils.isNotEmpty(message.getPhotoUrl())) {
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
            // The name label is styled and then hidden, so its text, set further down, stays
            // invisible.
            holder.nameView.setTextSize(12f);
            holder.nameView.setGravity(Gravity.CENTER);
            holder.nameView.setVisibility(View.GONE);
            // Avatar URLs load through the shared ImageLoader, with the launcher icon as the
            // placeholder.
            ImageLoader.getInstance().displayImage(message.getPhotoUrl(), holder.iconView, MyApplication.createDisplayOptions(R.mipmap.ic_launcher));

            //消息发送时间显示判断
            SimpleDateFormat format3 = new SimpleDateFormat("yyyyMMdd");
            String dCurrentDate = format3.format(new Date());

            SimpleDateFormat fCurrentDate = new SimpleDateFormat("yyyyMMddHHmmss");
            String ddmCurrentDate = format3.format(new Date());
            boolean isThisDay = false;
            try {
                ddmCurrentDate = format3.format(fCurrentDate.parse(message.getReceiveTime()));
                isThisDay = dCurrentDate.equals(ddmCurrentDate) ? true : false;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);

            // Messages from today show only HH:mm; older ones show MM-dd HH:mm.
            if (!isThisDay) {
                String timeTmp = ChatUtils.reformatDate(message.getReceiveTime(), "yyyyMMddHHmmss", "MM-dd HH:mm");
                holder.timeView.setText(timeTmp);
            } else {
                String timeTmp = ChatUtils.reformatDate(message.getReceiveTime(), "yyyyMMddHHmmss", "HH:mm");
                holder.timeView.setText(timeTmp);
            }

            // The first row always shows its time.
            if (i == 0) {
                holder.timeView.setVisibility(View.VISIBLE);
            } else {
                String secTimeStr = "";
                String thirdTimeStr = "";
                // When a next message exists, the time is hidden if that message arrived at most 2
                // minutes (120000 ms) after this one. For example, a 90-second gap gives 90000 and
                // hides the time. The last row is instead compared with the row before it.
                if (this.messages.size() > i + 1) {
                    ChatMessage secMessage = this.messages.get(i + 1);
                    secTimeStr = secMessage.getReceiveTime();
                    thirdTimeStr = message.getReceiveTime();

                    try {
                        // Both times are parsed with the shared receiveTimeFormat field. A parse
                        // failure leaves the visibility as the recycled row had it.
                        Date d1 = receiveTimeFormat.parse(secTimeStr);
                        Date d2 = receiveTimeFormat.parse(thirdTimeStr);
                        long diff = d1.getTime() - d2.getTime();

                        Log.e("d1", diff + "");
                        if (diff <= 1000 * 60 * 2) {
                            holder.timeView.setVisibility(View.GONE);
                        } else {
                            holder.timeView.setVisibility(View.VISIBLE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (i > 0) {
                    ChatMessage secMessage = this.messages.get(i - 1);
                    secTimeStr = secMessage.getReceiveTime();
                    thirdTimeStr = message.getReceiveTime();

                    try {
                        Date d1 = receiveTimeFormat.parse(secTimeStr);
                        Date d2 = receiveTimeFormat.parse(thirdTimeStr);
                        long diff = d2.getTime() - d1.getTime();
                        Log.e("d2", diff + "");

                        if (diff <= 1000 * 60 * 2) {
                            holder.timeView.setVisibility(View.GONE);
                        } else {
                            holder.timeView.setVisibility(View.VISIBLE);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.timeView.setVisibility(View.VISIBLE);
                }
            }

            holder.nameView.setText(message.getSendnc());

            // VIDEO rows attach the long-press to the thumbnail, and other rows attach it to the
            // message bubble. The popup is centred above the same view.
            final View anchor = (message.getMsgType() != ChatMessageType.VIDEO) ? holder.msgLayout : holder.thumbView;
            // Removes the message from the list only after the database delete reports success,
            // and keeps playingPosition pointing at the same audio. If playing is 5 and row 2 is
            // deleted, it becomes 4. If the playing row itself is deleted, its player is stopped
            // and the index is cleared. The popup closes in every case.
            final OperationPopup.OnDeleteListener dlt = new OperationPopup.OnDeleteListener() {
                @Override
                public void onDelete() {
                    if (dbCenter.deleteMessage(message)) {
                        int removedIndex = messages.indexOf(message);
                        messages.remove(message);
                        if (removedIndex >= 0 && removedIndex < playingPosition) {
                            playingPosition--;
                        } else if (removedIndex >= 0 && removedIndex == playingPosition) {
                            MyAudioRecorder removedPlayer = audioPlayers.get(message.getId());
                            if (removedPlayer != null && removedPlayer.getPlayer().isPlaying()) {
                                removedPlayer.getPlayer().stop();
                            }
                            playingPosition = -1;
                        }
                        notifyDataSetChanged();
                    }
                    popupMenu.dismiss();
                }
            };
            // A single popup serves all rows. Each long-press swaps in the delete listener for the
            // pressed message, and returning true consumes the event.
            anchor.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (popupMenu == null) {
                        popupMenu = new OperationPopup(context, dlt);
                    } else {
                        popupMenu.setListener(dlt);
                    }
                    if (anchor != null) {
                        int[] location = new int[2];
                        anchor.getLocationOnScreen(location);
                        // The popup is centred over the anchor and sits just above it. With the
                        // anchor at x 100, width 400, and a popup 200 wide, x is 100 + 200 - 100 =
                        // 200. With a popup 120 high at density 3, y is the anchor top minus 111.
                        int offY = (int) (3 * displayMetrics.density);
                        popupMenu.showAtLocation(anchor,
                                0, location[0] + anchor.getWidth() / 2 - (popupMenu.getContentView().getMeasuredWidth() / 2),
                                location[1] - (popupMenu.getContentView().getMeasuredHeight() - offY));
                    }
                    return true;
                }
            });
        }

        return resView;
    }

    OperationPopup popupMenu;

    /**
     * Inflates the layout for one view type, with no parent, and fills the holder fields that this
     * layout has. SYSTEM and unknown types share the receive-text layout. Fields for views a
     * layout does not have stay null.
     */
    private View createViewHolder(int viewType, ViewHolder holder) {
        View view = null;

        switch (viewType) {
            case VIEW_TYPE_RECEIVE_TEXT:
                view = this.inflater.inflate(R.layout.chat_receive_text, null);
                try {
                    holder.messageView = (TextView) view.findViewById(R.id.ci_messageView);
                } catch (Exception e) {
                }
                break;
            case VIEW_TYPE_SEND_TEXT:
                view = this.inflater.inflate(R.layout.chat_send_text, null);
                try {
                    holder.messageView = (TextView) view.findViewById(R.id.ci_messageView);
                } catch (Exception e) {
                }
                break;
            case VIEW_TYPE_SYSTEM:
            default:
                view = this.inflater.inflate(R.layout.chat_receive_text, null);
                try {
                    holder.messageView = (TextView) view.findViewById(R.id.ci_messageView);
                } catch (Exception e) {
                }
                break;
            case VIEW_TYPE_RECEIVE_IMAGE:
                view = this.inflater.inflate(R.layout.chat_receive_image, null);
                try {
                    holder.imageView = (ImageView) view.findViewById(R.id.ci_imgView);
                } catch (Exception e) {
                }
                break;
            case VIEW_TYPE_SEND_IMAGE:
                view = this.inflater.inflate(R.layout.chat_send_image, null);
                try {
                    holder.imageView = (ImageView) view.findViewById(R.id.ci_imgView);
                } catch (Exception e) {
                }
                break;
            case VIEW_TYPE_RECEIVE_LOCATION:
                view = this.inflater.inflate(R.layout.chat_receive_location, null);
                try {
                    holder.locationView = (TextView) view.findViewById(R.id.ci_locationView);
                    holder.imageView = (ImageView) view.findViewById(R.id.ci_imageView);
                } catch (Exception e) {
                }
                break;
            case VIEW_TYPE_SEND_LOCATION:
                view = this.inflater.inflate(R.layout.chat_send_location, null);
                try {
                    holder.locationView = (TextView) view.findViewById(R.id.ci_locationView);
                    holder.imageView = (ImageView) view.findViewById(R.id.ci_imageView);
                } catch (Exception e) {
                }
                break;
            case VIEW_TYPE_RECEIVE_AUDIO:
                view = this.inflater.inflate(R.layout.chat_receive_audio, null);
                try {
                    holder.voiceView = (ImageView) view.findViewById(R.id.ci_voiceView);
                    holder.messageView = (TextView) view.findViewById(R.id.ci_messageView);
                } catch (Exception e) {
                }
                break;
            case VIEW_TYPE_SEND_AUDIO:
                view = this.inflater.inflate(R.layout.chat_send_audio, null);
                try {
                    holder.voiceView = (ImageView) view.findViewById(R.id.ci_voiceView);
                    holder.messageView = (TextView) view.findViewById(R.id.ci_messageView);
                } catch (Exception e) {
                }
                break;
            case VIEW_TYPE_RECEIVE_VIDEO:
                view = this.inflater.inflate(R.layout.chat_receive_video, null);
                try {
                    holder.videoView = (ImageView) view.findViewById(R.id.ci_videoView);
                    holder.thumbView = (ProgressImageView) view.findViewById(R.id.ci_thumView);
                    holder.videoLayout = (RelativeLayout) view.findViewById(R.id.ci_videoLayout);
                } catch (Exception e) {
                }
                break;
            case VIEW_TYPE_SEND_VIDEO:
                view = this.inflater.inflate(R.layout.chat_send_video, null);
                try {
                    holder.videoView = (ImageView) view.findViewById(R.id.ci_videoView);
                    holder.thumbView = (ProgressImageView) view.findViewById(R.id.ci_thumView);
                    holder.videoLayout = (RelativeLayout) view.findViewById(R.id.ci_videoLayout);
                } catch (Exception e) {
                }
                break;
        }

        // These views are looked up for every layout. findViewById returns null for any view a
        // layout does not have.
        try {
            holder.iconView = (ImageView) view.findViewById(R.id.ci_iconView);
            holder.nameView = (TextView) view.findViewById(R.id.ci_nameView);
            holder.msgLayout = (LinearLayout) view.findViewById(R.id.ci_msgLayout);
            holder.errorView = (ImageView) view.findViewById(R.id.ci_errorView);
            holder.timeView = (TextView) view.findViewById(R.id.ci_timeView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The holder is stored as the tag so getView can take it back from a recycled convertView.
        view.setTag(holder);
        return view;
    }

    /**
     * Marks the first message with a matching id as successful. The refresh is posted through
     * uiHandler, so the list is redrawn on that handler's thread even when the caller is on
     * another thread.
     */
    public void markSuccess(String messaegId) {
        for (ChatMessage message : this.messages) {
            String msgId = message.getId();
            if (msgId.equals(messaegId)) {
                message.setSuccess(true);
                this.uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
                break;
            }
        }

    }

    /**
     * Finds the thumbnail through the id that getView registered for a video message. Only ids
     * that a VIDEO row has bound have an entry.
     */
    public void updateProgress(ChatMessage message) {
        ProgressImageView view = this.progressViews.get(message.getId());
        view.setProgress(message.getProgress());
    }

    SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Reads the compact receive-time form. getView uses it to measure the gap between neighbouring
     * messages.
     */
    SimpleDateFormat receiveTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Opens the image pager with the URLs under "image_urls" and the starting index under
     * "image_index".
     */
    private void openImageViewer(int startAt, String[] imageUrls) {
        Intent intent = new Intent(this.context, ImagePagerActivity.class);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", startAt);
        this.context.startActivity(intent);
    }

    /**
     * Stops every cached player that is playing. It leaves playingPosition and the row icons
     * unchanged.
     */
    public void stopAllAudio() {
        for (String key : this.audioPlayers.keySet()) {
            MyAudioRecorder player = this.audioPlayers.get(key);
            if (player != null && player.getPlayer().isPlaying()) {
                player.getPlayer().stop();
            }
        }
    }

    /**
     * Caches the child views of one row, so a recycled row does not need findViewById again. Each
     * layout fills only the fields it has.
     */
    class ViewHolder {
        ImageView iconView;
        ImageView errorView;
        ImageView voiceView;
        ImageView videoView;
        LinearLayout msgLayout;
        RelativeLayout videoLayout;
        TextView nameView;
        TextView messageView;
        TextView locationView;
        TextView timeView;
        ImageView imageView;
        ProgressImageView thumbView;
        public int position;
    }

    /**
     * Returns the face table loaded in the constructor, the same array that text rows are rendered
     * with.
     */
    public FaceItem[] getFaces() {
        return this.faces;
    }

    /**
     * Looks up the UserSession from the Injector's default instances each time it is called,
     * instead of keeping it in a field.
     */
    UserSession getChatManager() {
        return Injector.instance().getDefaultInstance(UserSession.class);
    }
}
