/*
 * Shows one class message passed in as a serialized ClassMessage. The picture strip, voice button
 * and video thumbnail are built at runtime from the message's comma-separated fields. initialize
 * fills everything once, and for a visitor reminder it stores the selkey in visitId and calls
 * loadVisit, which fetches the visit and redraws its rows. onAudit sends a decision for the same
 * visitId and then calls loadVisit again, so the audit buttons disappear once the server reports
 * state 1 or 2. The audio player is created on the first tap, reused, and closed in onDestroy.
 */
package com.torsalix.school.ui;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.custom.photoview.image.ImagePagerActivity;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.ClassMessage;
import com.torsalix.school.entity.EvaClassInfo;
import com.torsalix.school.entity.VisitorResult;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.ui.chat.FaceItem;
import com.torsalix.school.ui.chat.ShowVideoActivity;
import com.torsalix.school.ui.fragment.TitleLightFragment;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.DateFormatDaysAgo;
import com.torsalix.school.util.MyAudioRecorder;

import org.apache.commons.lang.StringUtils;

/**
 * One homework or notice as its caller passes it (extra "info", a ClassMessage): title, author and time, its
 * classes, the text with emoticons, the pictures (tap opens the viewer), the voice (tap plays) and the video.
 * A visitor reminder (type "5") also shows the visit its selkey names, with 同意 and 拒绝 while it waits.
 */
@Controller(layoutId = R.layout.activity_msg_detail, idFormat = "amd_?")
public class MsgDetailActivity extends BaseActivity {
    @AutoInject
    TitleLightFragment titleFragment;
    @AutoInject
    TextView titleView, nameView, classView, contentView, voiceView;
    @AutoInject
    LinearLayout picLayout, visitLayout, visitRowsLayout, auditLayout;
    @AutoInject
    ImageView videoView, visitPicView;
    @AutoInject
    EditText noteEdit;
    @AutoInject(clickSelector = "onAudit")
    Button passBtn, refuseBtn;
    @AutoInject
    SchoolApi requestMain;

    /**
     * Created on the first voice tap and shared by later taps; it is null until then, which
     * onDestroy checks.
     */
    MyAudioRecorder player;
    /**
     * Set only for type "5" messages; onAudit and loadVisit both send it, so they act on the visit
     * that the message named.
     */
    String visitId;

    /** 同意 (state 1) or 拒绝 (state 2) with the note; the server's message is shown and the visit loaded again. */
    View.OnClickListener onAudit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // v == passBtn turns the tapped button into the pass flag: true for 同意 and false for
            // 拒绝. The note text is encoded before it is sent.
            requestMain.auditVisitor(MsgDetailActivity.this, visitId, v == passBtn,
                    CommonUtil.encode(noteEdit.getText().toString()), new DialogLoadingHandler<BaseObjResult<String>>() {
                        @Override
                        public void postResult(ZWResult<BaseObjResult<String>> result) {
                            CommonUtil.showToast(MsgDetailActivity.this, result.bodyObj.getMsg());
                            // Reloading refreshes the state row and hides auditLayout once the
                            // visit is decided.
                            loadVisit();
                        }
                    });
        }
    };

    @Override
    protected void initialize() {
        // The caller must put a ClassMessage under "info", because every line below reads it.
        final ClassMessage message = (ClassMessage) getIntent().getSerializableExtra("info");
        // Type "1" is homework; every other type gets the general title.
        titleFragment.setTitle("1".equals(message.getType()) ? "作业详情" : "消息详情");
        titleView.setText(CommonUtil.decode(StringUtils.trimToEmpty(message.getTitle())));
        // Visibility tests the raw title, so a title of only spaces stays visible but shows as
        // empty after trimming.
        titleView.setVisibility(StringUtils.isEmpty(message.getTitle()) ? View.GONE : View.VISIBLE);
        // The author and the relative time are joined by two spaces; a missing time leaves only
        // the name followed by the spaces.
        nameView.setText(StringUtils.trimToEmpty(message.getAddusername()) + "  "
                + (StringUtils.isEmpty(message.getAddtime()) ? "" : DateFormatDaysAgo.format(message.getAddtime())));
        StringBuilder classes = new StringBuilder(StringUtils.trimToEmpty(message.getClassname()));
        // The class list is used only when classname is empty, and its names are joined with a
        // full-width comma: a list [A, B] gives "A，B".
        if (message.getClassList() != null && classes.length() == 0) {
            for (EvaClassInfo info : message.getClassList()) {
                classes.append(classes.length() > 0 ? "，" : "").append(info.getName());
            }
        }
        classView.setText(classes);
        // The notice is decoded first, face codes are then turned into image markup, and only
        // after that is the whole text parsed as HTML.
        String text = CommonUtil.decode(StringUtils.trimToEmpty(message.getNotice()));
        contentView.setText(Html.fromHtml(FaceItem.replaceFacesWithImages(this, text,
                new FaceItem[][]{MyApplication.getChatFaces(this)})));
        if (StringUtils.isNotEmpty(message.getPic())) {
            final String[] pics = message.getPic().split(",");
            // defaultString turns a missing picsmall into "", and splitting that gives one empty
            // entry, so every picture falls back to its full URL.
            String[] smalls = StringUtils.defaultString(message.getPicsmall()).split(",");
            for (int i = 0; i < pics.length; i++) {
                // The index is copied into a final local so that each click listener keeps its own
                // position.
                final int index = i;
                ImageView image = new ImageView(this);
                image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each tile shows the small picture at the same position when there is one: pic
                // "a,b" with picsmall "s" shows s and then b.
                CommonUtil.displayImage(i < smalls.length && StringUtils.isNotEmpty(smalls[i]) ? smalls[i] : pics[i], image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MsgDetailActivity.this, ImagePagerActivity.class);
                        // The viewer always gets the list of full-size pictures and opens at the
                        // tapped tile.
                        intent.putExtra("image_urls", pics);
                        intent.putExtra("image_index", index);
                        startActivity(intent);
                    }
                });
                picLayout.addView(image);
            }
        }
        if (StringUtils.isNotEmpty(message.getVoice())) {
            voiceView.setVisibility(View.VISIBLE);
            // The length is shown as given, followed by a ″ mark.
            voiceView.setText("语音 " + StringUtils.trimToEmpty(message.getVolicelen()) + "″");
            voiceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player == null) {
                        player = new MyAudioRecorder(null);
                    }
                    // The same player opens the voice URL on every tap.
                    player.open(message.getVoice(), null);
                }
            });
        }
        if (StringUtils.isNotEmpty(message.getVideo())) {
            videoView.setVisibility(View.VISIBLE);
            // The tile shows videosmallimg, but a tap passes the video URL itself to
            // ShowVideoActivity.
            CommonUtil.displayImage(message.getVideosmallimg(), videoView);
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MsgDetailActivity.this, ShowVideoActivity.class);
                    intent.putExtra("videoPath", message.getVideo());
                    startActivity(intent);
                }
            });
        }
        // Only visitor reminders load and show a visit.
        if ("5".equals(message.getType())) {
            visitId = message.getSelkey();
            loadVisit();
        }
    }

    /** The visitor's fields, one row each; the buttons only while the visit waits (state neither 1 nor 2). */
    void loadVisit() {
        requestMain.loadVisitorResult(this, visitId, new DialogLoadingHandler<BaseObjResult<VisitorResult>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<VisitorResult>> result) {
                VisitorResult visit = result.bodyObj.getData();
                // Without data, the server's message is shown and any rows from an earlier load
                // stay as they were.
                if (visit == null) {
                    CommonUtil.showToast(MsgDetailActivity.this, result.bodyObj.getMsg());
                    return;
                }
                visitLayout.setVisibility(View.VISIBLE);
                CommonUtil.displayImage(visit.pic, visitPicView);
                boolean decided = "1".equals(visit.state) || "2".equals(visit.state);
                // labels and values are parallel arrays of 12 entries; the loop indexes values by
                // labels.length, so the two arrays must always change together.
                String[] labels = {"编号", "姓名", "性别", "民族", "身份证号", "单位", "被访人", "住址", "来访时间", "来访事由",
                        "审核状态", "审核意见"};
                String[] values = {visit.no, visit.name, visit.sex, visit.mz, visit.idcard, visit.org, visit.customer,
                        visit.address, visit.addtime, visit.remark1,
                        "1".equals(visit.state) ? "已同意" : "2".equals(visit.state) ? "已拒绝" : "待审核", visit.remark2};
                // Clearing the rows first keeps a reload after an audit from doubling them.
                visitRowsLayout.removeAllViews();
                for (int i = 0; i < labels.length; i++) {
                    TextView row = new TextView(MsgDetailActivity.this);
                    row.setPadding(0, 8, 0, 8);
                    row.setTextColor(Color.parseColor("#333333"));
                    // trimToEmpty makes a null field show as an empty value after the colon.
                    row.setText(labels[i] + "：" + StringUtils.trimToEmpty(values[i]));
                    visitRowsLayout.addView(row);
                }
                auditLayout.setVisibility(decided ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void addListener() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player only if the voice was ever played.
        if (player != null) {
            player.close();
        }
    }
}
