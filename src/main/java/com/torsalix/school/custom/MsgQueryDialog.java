/*
 * Full-screen search over a list of class messages, filtered by sender name as the user types.
 * setMessages stores the list and shows every entry. Each text change calls filterMessages, which
 * rebuilds the result views. A row shows a summary chosen by message kind, a header by message
 * type and a relative time, and a tap opens the message's detail screen.
 */
package com.torsalix.school.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.imageLoader.utils.ImagePathUtils;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.entity.ClassMessage;
import com.torsalix.school.ui.MsgDetailActivity;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.DateFormatDaysAgo;
import com.torsalix.school.util.Pinyin4jUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 消息查询弹出层
 */
public class MsgQueryDialog extends Dialog {

    View rootView;
    EditText queryEdit;
    LinearLayout container;
    /**
     * Must be set through setMessages before any filtering runs, because filterMessages loops over
     * it.
     */
    List<ClassMessage> messages;

    public MsgQueryDialog(@NonNull Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_msg_query, null);
        setContentView(rootView);
        queryEdit = (EditText) rootView.findViewById(R.id.dmq_queryEdit);
        container = (LinearLayout) rootView.findViewById(R.id.dmq_container);

        Window window = getWindow();
        window.setBackgroundDrawable(new BitmapDrawable());
        // The window fills the whole screen.
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(true);
        queryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rebuilds the whole result list from the full message list.
                filterMessages(s.toString());
            }
        });
    }

    public void setMessages(List<ClassMessage> messages) {
        this.messages = messages;
        // An empty key matches every message, so all entries show at first.
        filterMessages("");
    }

    /**
     * Clears the container and adds one row per match. A message matches when its sender name, or
     * that name's pinyin spelling, contains key. The check is case-sensitive.
     */
    public void filterMessages(String key) {
        container.removeAllViews();
        for (final ClassMessage message : messages) {
            if (message.getAddusername().contains(key) || Pinyin4jUtil.converterToSpell(message.getAddusername()).contains(key)) {
                View item = LayoutInflater.from(getContext()).inflate(R.layout.message_item, null);
                TextView nameView = (TextView) item.findViewById(R.id.mi_nameView);
                TextView timeView = (TextView) item.findViewById(R.id.mi_timeView);
                TextView contentView = (TextView) item.findViewById(R.id.mi_contentView);
                ImageView headView = (ImageView) item.findViewById(R.id.mi_headView);
                String content = "";
                // The summary is picked in order of priority: voice, picture, video, titled
                // notice, plain notice. The first non-empty field wins.
                if (StringUtils.isNotEmpty(message.getVoice())) {
                    content = "语音信息";
                } else if (StringUtils.isNotEmpty(message.getPicsmall())) {
                    content = "图片信息";
                } else if (StringUtils.isNotEmpty(message.getVideosmallimg())) {
                    content = "视频消息";
                } else if (StringUtils.isNotEmpty(message.getTitle())) {
                    // The title is wrapped in 「」 corner brackets and placed before the notice
                    // text.
                    content = "「" + CommonUtil.decode(message.getTitle())  + "」" + CommonUtil.decode(message.getNotice());
                } else {
                    content = CommonUtil.decode(message.getNotice());
                }
                // Types "5" and "6" get a fixed header and icon, and the brackets are removed so a
                // title reads straight into the notice.
                if ("5".equals(message.getType())) {
                    nameView.setText("访客提醒");
                    CommonUtil.displayImage(ImagePathUtils.getImagePath(4, String.valueOf(R.mipmap.icon_msg_visit)), headView, MyApplication.createDisplayOptions(R.mipmap.default_headpic));
                    content = content.replaceAll("「", "").replaceAll("」", "");
                } else if ("6".equals(message.getType())) {
                    nameView.setText("请假提醒");
                    CommonUtil.displayImage(ImagePathUtils.getImagePath(4, String.valueOf(R.mipmap.icon_msg_leave)), headView, MyApplication.createDisplayOptions(R.mipmap.default_headpic));
                    content = content.replaceAll("「", "").replaceAll("」", "");
                } else {
                    // Other types show the sender with "老师" appended and use the sender's photo,
                    // or the default head image when there is none.
                    nameView.setText(message.getAddusername() + "老师");
                    if (StringUtils.isEmpty(message.getTeachpic())) {
                        headView.setImageResource(R.mipmap.default_headpic);
                    } else {
                        CommonUtil.displayImage(message.getTeachpic(), headView, MyApplication.createDisplayOptions(R.mipmap.default_headpic));
                    }
                }
                contentView.setText(content);
                // With no add time, the time view keeps its layout default.
                if (StringUtils.isNotEmpty(message.getAddtime()))
                    timeView.setText(DateFormatDaysAgo.format(message.getAddtime()));

                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), MsgDetailActivity.class);
                        // The message object itself is passed as the extra that the detail screen
                        // reads.
                        intent.putExtra("info", message);
                        getContext().startActivity(intent);
                    }
                });
                // The row is added to the container only for a match.
                container.addView(item);
            }
        }
    }
}
