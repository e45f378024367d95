/*
 * Builds the circle feed. onCreateView registers on the event bus and calls loadCircles, whose
 * handler rebuilds container with one createItem view per post. Each item's buttons call SchoolApi
 * with a reloadHandler, which reloads the whole list on success or toasts the server's message.
 * Comment and reply taps go through openComment, which stores the target in commentPost and
 * replyTo. The send listener reads those fields, so openComment must run before a send.
 */
package com.torsalix.school.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.annotation.Subscribe;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.imageLoader.core.ImageLoader;
import cn.quanelia.base.util.rest.ZWResult;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.CircleInfo;
import com.torsalix.school.entity.CommentCircleInfo;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.request.DialogLoadingHandler;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.ui.CircleNewestActivity;
import com.torsalix.school.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * The class circle: the posts of the user's classes (in CircleDetailActivity, the one post named by
 * its "guid" extra) with their pictures, likes and comments. Like or unlike a post, comment on it,
 * answer someone else's comment by tapping it, delete one's own comment by tapping it, delete one's
 * own post; after each the list is loaded again, as on EVENT_REFRESH_CIRCLE.
 */
@Controller(idFormat = "fc_?", layoutId = R.layout.fragment_circle)
public class CircleFragment extends BaseFragment {
    @AutoInject
    SchoolApi rest;
    @AutoInject
    UserSession appRunData;
    @AutoInject
    MyApplication app;
    @AutoInject
    ZWEventBus bus;
    @AutoInject
    LinearLayout container, commentLayout;
    @AutoInject
    EditText commentEdit;
    /**
     * The clickSelector value matches the name of the listener field OnClick below, just as
     * inboxTv's selector names inboxClick.
     */
    @AutoInject(clickSelector = "OnClick")
    TextView sendBtn;
    /** The row to the inbox, shown while IndexFragment's unread count is above 0. */
    @AutoInject(clickSelector = "inboxClick")
    TextView inboxTv;

    /** The post the comment box answers, and the comment it replies to (null for a plain comment). */
    CircleInfo commentPost;
    CommentCircleInfo replyTo;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // Registering before the first load lets EVENT_REFRESH_CIRCLE and the unread-count posts
        // reach this fragment, and onDestroy unregisters it again.
        bus.register(this);
        loadCircles();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    /** IndexFragment posts a count above 0; CircleNewestActivity posts 0 once it has read the inbox. */
    @Subscribe
    public void unReadCntRefresh(BaseObjResult result) {
        // The text is set even for a count of 0, but the row is then hidden. A count of 3 shows
        // "3条新消息".
        inboxTv.setText(result.getCnt() + "条新消息");
        inboxTv.setVisibility(result.getCnt() > 0 ? View.VISIBLE : View.GONE);
    }

    View.OnClickListener inboxClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getContext(), CircleNewestActivity.class));
        }
    };

    /**
     * No class is named: the server gives the posts of the user's own classes.
     */
    @Subscribe(tag = "EVENT_REFRESH_CIRCLE")
    public void loadCircles() {
        UserInfo user = appRunData.getUser();
        // getStringExtra yields null when the host activity carries no guid extra.
        rest.loadCircleInfos(getActivity(), getActivity().getIntent().getStringExtra("guid"), user.getGuid(), null,
                user.getSchoolid(), "1", new DialogLoadingHandler<BaseObjResult<List<CircleInfo>>>() {
                    @Override
                    public void postResult(ZWResult<BaseObjResult<List<CircleInfo>>> result) {
                        // Clearing first keeps a reload from stacking a second copy of every post.
                        // A null data list leaves the feed empty.
                        container.removeAllViews();
                        if (result.bodyObj.getData() != null) {
                            for (CircleInfo info : result.bodyObj.getData()) {
                                container.addView(createItem(info));
                            }
                        }
                    }
                });
    }

    /**
     * Each call reads the current user, whose guid decides which posts and comments count as the
     * user's own.
     */
    View createItem(final CircleInfo info) {
        final UserInfo user = appRunData.getUser();
        // attachToRoot is false: container only supplies layout params here, and loadCircles adds
        // the item itself.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.circle_item, container, false);
        ImageLoader.getInstance().displayImage(info.getPic(), (ImageView) item.findViewById(R.id.cri_headView),
                MyApplication.createDisplayOptions(R.mipmap.icon_student_reg_head));
        ((TextView) item.findViewById(R.id.cri_nameTv)).setText(info.getName());
        ((TextView) item.findViewById(R.id.cri_contentTv)).setText(info.getMsgContent());
        ((TextView) item.findViewById(R.id.cri_timeTv)).setText(info.getAddtime());

        // the thumbnails ("small" holds them as a comma list)
        GridLayout imageLayout = (GridLayout) item.findViewById(R.id.cri_imageLayout);
        if (StringUtils.isNotEmpty(info.getSmall())) {
            // Thumbnails are 80 dp squares converted to pixels, so at a density of 2.0 each is 160
            // by 160.
            int size = (int) (80 * app.density);
            // For example, "a.jpg,b.jpg" yields two image views, added to the grid in that order.
            for (String url : info.getSmall().split(",")) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                ImageLoader.getInstance().displayImage(url, imageView, MyApplication.createDisplayOptions(R.mipmap.placeimg));
                imageLayout.addView(imageView);
            }
        }

        TextView delTv = (TextView) item.findViewById(R.id.cri_delTv);
        // The delete button appears only on posts whose userid equals the current user's guid.
        delTv.setVisibility(StringUtils.equals(info.getUserid(), user.getGuid()) ? View.VISIBLE : View.GONE);
        delTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rest.deleteCircle(getActivity(), info.getGuid(), reloadHandler());
            }
        });

        // liked is 1 when this user likes the post: the button then takes the like back
        TextView likeTv = (TextView) item.findViewById(R.id.cri_likeTv);
        // liked is compared with 1, both here and in the click, so any other value counts as not
        // liked.
        likeTv.setText(info.getLiked() == 1 ? "取消" : "赞");
        likeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is true to add a like and false to remove it. It is taken from the
                // liked value the list was built with, and the refreshed list then shows the new
                // state.
                rest.setCircleLike(getActivity(), info.getGuid(), user.getName(), user.getPic(), user.getGuid(),
                        info.getLiked() != 1, reloadHandler());
            }
        });
        item.findViewById(R.id.cri_commentTv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openComment(info, null);
            }
        });

        List<String> names = new ArrayList<>();
        if (info.getLikeList() != null) {
            for (EvaStudentInfo liker : info.getLikeList()) {
                names.add(liker.getName());
            }
        }
        TextView likeListTv = (TextView) item.findViewById(R.id.cri_likeListTv);
        // The likers' names are joined with a full-width comma, and the row is hidden when nobody
        // liked the post.
        likeListTv.setText(StringUtils.join(names, "，"));
        likeListTv.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);

        LinearLayout commentList = (LinearLayout) item.findViewById(R.id.cri_commentLayout);
        if (info.getCommentList() != null) {
            for (final CommentCircleInfo comment : info.getCommentList()) {
                TextView commentView = new TextView(getContext());
                // A reply reads as "name 回复 replayname：comment", and a plain comment as
                // "name：comment".
                commentView.setText(comment.getName()
                        + (StringUtils.isEmpty(comment.getReplayname()) ? "" : " 回复 " + comment.getReplayname())
                        + "：" + comment.getComment());
                commentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // one's own comment is deleted (a reply through the reply call), anyone
                        // else's is answered
                        if (StringUtils.equals(comment.getUserid(), user.getGuid())) {
                            // The boolean is true when replayid is empty, which marks a plain
                            // comment rather than a reply.
                            rest.deleteCircleComment(getActivity(), StringUtils.isEmpty(comment.getReplayid()),
                                    comment.getGuid(), reloadHandler());
                        } else {
                            openComment(info, comment);
                        }
                    }
                });
                commentList.addView(commentView);
            }
        }
        return item;
    }

    void openComment(CircleInfo info, CommentCircleInfo comment) {
        // Both fields stay set until the next openComment, so a later send still targets this post
        // and comment.
        commentPost = info;
        replyTo = comment;
        // The hint shows whom the text will answer: 评论 for a comment, or 回复 followed by the
        // comment author's name for a reply.
        commentEdit.setHint(comment == null ? "评论" : "回复" + comment.getName());
        commentLayout.setVisibility(View.VISIBLE);
        commentEdit.requestFocus();
    }

    View.OnClickListener OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Surrounding whitespace is dropped. Blank input only shows a toast and sends nothing.
            String text = commentEdit.getText().toString().trim();
            if (StringUtils.isEmpty(text)) {
                CommonUtil.showToast(getContext(), "请输入评论内容");
                return;
            }
            UserInfo user = appRunData.getUser();
            // For a plain comment both reply fields are sent as null. For a reply they carry the
            // answered comment's author name and user id.
            rest.addCircleComment(getActivity(), text, user.getPic(), user.getName(), user.getGuid(),
                    commentPost.getGuid(), replyTo == null ? null : replyTo.getName(),
                    replyTo == null ? null : replyTo.getUserid(), reloadHandler());
            // The box is cleared and hidden as soon as the request starts, before the server
            // answers. The reload then comes from reloadHandler.
            commentEdit.setText("");
            commentLayout.setVisibility(View.GONE);
        }
    };

    /** After a like, comment or delete: the list again, or the server's message. */
    DialogLoadingHandler<BaseObjResult<String>> reloadHandler() {
        // A new handler is made for each request. Success of any action reloads the entire feed
        // rather than updating one item.
        return new DialogLoadingHandler<BaseObjResult<String>>() {
            @Override
            public void postResult(ZWResult<BaseObjResult<String>> result) {
                if (result.bodyObj.isSuccess()) {
                    loadCircles();
                } else {
                    CommonUtil.showToast(getContext(), result.bodyObj.getMsg());
                }
            }
        };
    }
}
