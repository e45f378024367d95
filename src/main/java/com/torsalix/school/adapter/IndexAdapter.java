/*
 * Shows a list of class messages as rows and keeps that list up to date. Callers add or update
 * messages by guid with upsertMessage, remove them with removeMessage, and reorder them newest
 * first with sortByTime. For each row, optView passes the holder and message to bindView. bindView
 * picks a label and icon from the message type, renders the text with faces, sets the read count
 * and time, and attaches the tap and long-press actions. getItemViewType and getViewTypeCount
 * split the rows into two view types, and the type decides whether the delete tip is shown.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
import cn.quanelia.base.imageLoader.utils.ImagePathUtils;
import cn.quanelia.base.ui.ZWBaseAdapter;
import cn.quanelia.base.ui.ZWHolderBo;

import com.torsalix.publicschool.R;
import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.custom.CopyPopup;
import com.torsalix.school.entity.ClassMessage;
import com.torsalix.school.ui.MsgDetailActivity;
import com.torsalix.school.ui.WebActivity;
import com.torsalix.school.ui.chat.ChatActivity;
import com.torsalix.school.ui.chat.FaceItem;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.CustomLinkify;
import com.torsalix.school.util.DateFormatDaysAgo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Adapter over ClassMessage rows; the rows are built from the message_item layout.
 */
@Controller(idFormat = "mi_?", layoutId = R.layout.message_item)
public class IndexAdapter extends ZWBaseAdapter {
    @AutoInject
    MyApplication app;
    @AutoInject
    UserSession appRunData;
    ImageView iconView, badgeView;
    /**
     * Resolves img sources inside the rendered HTML. Each source must be a numeric drawable id.
     * The drawable is scaled to half its minimum size, so a 48x48 face is drawn at 24x24.
     */
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            try {
                int id = Integer.parseInt(source);
                Drawable d = ctx.getResources().getDrawable(id);
                d.setBounds(0, 0, d.getMinimumWidth() / 2, d.getMinimumHeight() / 2);
                return d;
            } catch (NumberFormatException e) {
                return null;
            } catch (android.content.res.Resources.NotFoundException e) {
                return null;
            }
        }
    };

    @Override
    public void optView(ZWHolderBo holderBo, Object bo, int i) {
        bindView((IndexHolder) holderBo, (ClassMessage) bo, i);

    }

    public IndexAdapter(Context context, List<ClassMessage> list) {
        super(context, IndexHolder.class, list);
    }

    /**
     * Removes the message from the backing list and redraws at once.
     */
    public void removeMessage(ClassMessage msg) {
        dataSource.remove(msg);
        notifyDataSetChanged();
    }

    /**
     * Matches an existing row by guid and copies only the listed fields into it, so the item keeps
     * its identity in the list. A guid not already present is passed to addData instead.
     */
    public void upsertMessage(ClassMessage msg) {
        boolean hasFound = false;
        for (ClassMessage item : (List<ClassMessage>) dataSource) {
            if (item.getGuid().equals(msg.getGuid())) {
                hasFound = true;
                item.setReadcnt(msg.getReadcnt());
                item.setTimeMill(msg.getTimeMill());
                item.setNotice(msg.getNotice());
                item.setAddtime(msg.getAddtime());
                item.setTeachpic(msg.getTeachpic());
                item.setSelkey(msg.getSelkey());
                item.setAddusername(msg.getAddusername());
                // Guids are treated as unique, so the search stops at the first match.
                break;
            }
        }
        if (!hasFound) {
            addData(msg);
        }
    }

    /**
     * Sorts newest first, then redraws.
     */
    public void sortByTime() {
        Collections.sort(dataSource, new Comparator<ClassMessage>() {
            @Override
            public int compare(ClassMessage classMessage, ClassMessage t1) {
                return compareByTime(classMessage, t1);
            }

            public int compareByTime(ClassMessage msg1, ClassMessage msg2) {
                // Returns a descending order. For example, with timeMill 200 and 100,
                // compare(msg100, msg200) returns 1, so the 200 message comes first. Equal times
                // return 0.
                return msg1.getTimeMill() < msg2.getTimeMill() ? 1 : (msg1.getTimeMill() > msg2.getTimeMill() ? -1 : 0);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Returns 1 for type codes 5, 6, 13, 20 and 2300, or for any message the current user added;
     * all other messages return 0. bindView shows delTipView only for 1.
     */
    public int getItemViewType(int position) {
        return ("5".equals(((ClassMessage) getItem(position)).getType()) || "6".equals(((ClassMessage) getItem(position)).getType())
                || "13".equals(((ClassMessage) getItem(position)).getType()) || "20".equals(((ClassMessage) getItem(position)).getType())
                || "2300".equals(((ClassMessage) getItem(position)).getType())
                || StringUtils.equals(appRunData.getUser().getId(), ((ClassMessage) getItem(position)).getAdduser())) ? 1 : 0;
    }

    /**
     * Fills one row. Each message field is read here, and the click listeners capture the final
     * holder and message for this row.
     */
    public void bindView(final IndexHolder holder, final ClassMessage message, int i) {
        holder.delTipView.setVisibility(getItemViewType(i) > 0 ? View.VISIBLE : View.GONE);
        CustomLinkify.addLinks(holder.contentView, Linkify.WEB_URLS);
        String content;
        // A voice, small picture or video thumbnail replaces the text with a fixed label. They are
        // checked in that order, so a message with both a voice and a picture shows the voice
        // label.
        if (StringUtils.isNotEmpty(message.getVoice())) {
            content = "语音信息";
        } else if (StringUtils.isNotEmpty(message.getPicsmall())) {
            content = "图片信息";
        } else if (StringUtils.isNotEmpty(message.getVideosmallimg())) {
            content = "视频消息";
        } else {
            if (StringUtils.isNotEmpty(StringUtils.trimToEmpty(message.getTitle()))) {
                // The title and notice are trimmed, decoded and joined with a full-width colon.
                content = CommonUtil.decode(StringUtils.trimToEmpty(message.getTitle())) + "：" + CommonUtil.decode(StringUtils.trimToEmpty(message.getNotice()));
            } else {
                content = CommonUtil.decode(StringUtils.trimToEmpty(message.getNotice()));
            }
            // If either the raw title or the raw notice is empty, every full-width colon is
            // removed. For example, title "A" with an empty notice becomes "A：", then "A".
            if (StringUtils.isEmpty(message.getTitle()) || StringUtils.isEmpty(message.getNotice())) {
                content = content.replaceAll("：", "");
            }
        }
        // The default icon path is built from the resource id. Only the final branch keeps it when
        // teachpic is empty.
        String iconUrl = ImagePathUtils.getImagePath(4, String.valueOf(R.mipmap.icon_msg_leave));
        // The pinned flag takes precedence over every type code.
        if (message.isIstop()) {
            holder.nameView.setText("系统消息");
            holder.headView.setImageResource(R.mipmap.icon_msg_leave);
        } else if ("5".equals(message.getType())) {
            holder.nameView.setText("访客提醒");
            iconUrl = ImagePathUtils.getImagePath(4, String.valueOf(R.mipmap.icon_msg_visit));
            holder.headView.setImageResource(R.mipmap.icon_msg_visit);
        } else if ("6".equals(message.getType())) {
            holder.nameView.setText("请假提醒");
            iconUrl = ImagePathUtils.getImagePath(4, String.valueOf(R.mipmap.icon_msg_leave));
            holder.headView.setImageResource(R.mipmap.icon_msg_leave);
        } else if ("20".equals(message.getType()) || "13".equals(message.getType())) {
            holder.nameView.setText(StringUtils.trimToEmpty(message.getAddusername()));
            iconUrl = ImagePathUtils.getImagePath(4, String.valueOf(R.mipmap.icon_msg_leave));
            holder.headView.setImageResource(R.mipmap.icon_msg_leave);
        } else if ("2300".equals(message.getType())) {
            holder.nameView.setText(StringUtils.trimToEmpty(message.getAddusername()));
            // For type 2300, the raw notice replaces any label set above, without decoding, and
            // teachpic is always used as the icon.
            content = message.getNotice();
            iconUrl = message.getTeachpic();
        } else {
            holder.nameView.setText(StringUtils.trimToEmpty(message.getAddusername()) + "老师");
            if (StringUtils.isNotEmpty(message.getTeachpic())) {
                iconUrl = message.getTeachpic();
            }
        }
        // Loads iconUrl into headView with icon_msg_leave as the fallback, after the
        // setImageResource calls above.
        CommonUtil.displayImage(iconUrl, holder.headView, MyApplication.createDisplayOptions(R.mipmap.icon_msg_leave));
        // Faces in the content are replaced first, and the result is parsed as HTML, so face
        // images go through imageGetter.
        Spanned text = Html.fromHtml(FaceItem.replaceFacesWithImages(ctx, content, new FaceItem[][]{MyApplication.getChatFaces(ctx)}), imageGetter, null);
        holder.contentView.setText(text);
        // For type 2300, the read view shows the readcnt count in red and is hidden when the count
        // is 0.
        if ("2300".equals(message.getType())) {
            holder.readStateView.setTextColor(Color.parseColor("#ff3333"));
            holder.readStateView.setText(String.format("%d条消息", message.getReadcnt()));
            if (message.getReadcnt() == 0) {
                holder.readStateView.setVisibility(View.INVISIBLE);
            } else {
                holder.readStateView.setVisibility(View.VISIBLE);
            }
        } else {
            // For other types, the view stays hidden unless totalcnt is positive. When readcnt
            // reaches totalcnt, a green label is shown; otherwise a red ratio such as 3/10.
            if (message.getTotalcnt() > 0) {
                holder.readStateView.setVisibility(View.VISIBLE);
                if (message.getTotalcnt() <= message.getReadcnt()) {
                    holder.readStateView.setText("已读");
                    holder.readStateView.setTextColor(Color.parseColor("#43CD80"));
                } else {
                    holder.readStateView.setText(message.getReadcnt() + "/" + message.getTotalcnt());
                    holder.readStateView.setTextColor(Color.parseColor("#FF3030"));
                }
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same width.
                holder.readStateView.setVisibility(View.INVISIBLE);
            }
        }
        // Pinned rows show a fixed label in app_green instead of a time. Other rows format addtime
        // relative to now, or show nothing when addtime is empty.
        if (message.isIstop()) {
            holder.timeView.setText("置顶");
            holder.timeView.setTextColor(ctx.getResources().getColor(R.color.app_green));
        } else {
            holder.timeView.setTextColor(ctx.getResources().getColor(R.color.main_timecolor));
            if (StringUtils.isNotEmpty(message.getAddtime())) {
                holder.timeView.setText(DateFormatDaysAgo.format(message.getAddtime()));
            } else {
                holder.timeView.setText("");
            }
        }

        // A long press opens a copy popup with the decoded notice, with delete hidden, anchored
        // below tipView. Returning true consumes the press.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                CopyPopup popup = new CopyPopup(ctx);
                popup.setCopyText(CommonUtil.decode(message.getNotice()));
                popup.setDeleteVisible(false);
                int[] location = new int[2];
                holder.getRootView().getLocationInWindow(location);
                popup.showAsDropDown(holder.tipView);
                return true;
            }
        };
        holder.getRootView().setOnLongClickListener(longClickListener);

        // A tap opens a web page when the message has a url. Otherwise type 2300 opens a chat with
        // the guid as friendId, and every other type opens the detail screen with the whole
        // message.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                if (StringUtils.isNotEmpty(message.getUrl())) {
                    // "#" placeholders in the url are filled with the current user's data (only on the school's own hosts)
                    Map<String, String> params = CommonUtil.getUrlParam(message.getUrl());
                    if (WebActivity.isSchoolHost(Uri.parse(message.getUrl()).getHost())) {
                        if ("#".equals(params.get("schoolid"))) {
                            params.put("schoolid", appRunData.getUser().getSchoolid());
                        }
                        if ("#".equals(params.get("username"))) {
                            params.put("username", appRunData.getUser().getUsername());
                        }
                        if ("#".equals(params.get("classid"))) {
                            params.put("classid", String.valueOf(appRunData.getUser().getHeadteacher()));
                        }
                        if ("#".equals(params.get("guid"))) {
                            params.put("guid", appRunData.getUser().getGuid());
                        }
                        if ("#".equals(params.get("name"))) {
                            params.put("name", appRunData.getUser().getName());
                        }
                        if ("#".equals(params.get("thirdid"))) {
                            params.put("thirdid", appRunData.getUser().getThirdid());
                        }
                        if ("#".equals(params.get("thirduname"))) {
                            params.put("thirduname", appRunData.getUser().getThirduname());
                        }
                        if ("#".equals(params.get("isprincipal"))) {
                            params.put("isprincipal", String.valueOf(appRunData.getUser().getIsPrincipal()));
                        }
                        if ("#".equals(params.get("token"))) {
                            params.put("token", appRunData.getToken().access_token);
                        }
                    }
                    i.setClass(ctx, WebActivity.class);
                    i.putExtra("title", "系统消息");
                    // The url is rebuilt with the filled parameters, then every remaining '#' is
                    // deleted. So on other hosts, a placeholder value is left empty.
                    String vurl = CommonUtil.addUrlParam(message.getUrl(), params);
                    vurl = vurl.replaceAll("#", "");
                    i.putExtra("url", vurl);

                } else {
                    if ("2300".equals(message.getType())) {
                        i.setClass(ctx, ChatActivity.class);
                        i.putExtra("title", message.getAddusername());
                        i.putExtra("headpic", message.getTeachpic());
                        i.putExtra("friendId", message.getGuid());
                    } else {
                        i.setClass(ctx, MsgDetailActivity.class);
                        i.putExtra("info", message);
                    }
                }
                ctx.startActivity(i);
            }
        };
        holder.getRootView().setOnClickListener(clickListener);
    }

    /**
     * Two view types match the 0 and 1 returned by getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Holds the views of one row that bindView fills.
     */
    class IndexHolder extends ZWHolderBo {
        TextView timeView;
        TextView nameView;
        TextView contentView, readStateView;
        ImageView headView;
        View delTipView;
        View tipView;
    }
}
