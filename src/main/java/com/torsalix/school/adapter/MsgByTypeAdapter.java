/*
 * Binds class messages to list rows: each row shows a sender name, an icon chosen by message type,
 * a summary with inline face images, a read-state label, a time and, for the first message of each
 * day, a date header. The base adapter calls optView, which casts its arguments and hands off to
 * bindHolder. Clicking a row opens a web page, a chat or a detail screen, then marks the message
 * read and merges it back through updateMessage. updateMessage and removeMessage keep the shared
 * data source in step with newer copies of messages.
 */
package com.torsalix.school.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quanelia.base.annotation.AutoInject;
import cn.quanelia.base.annotation.Controller;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@Controller(idFormat = "mi_?", layoutId = R.layout.message_bytype_item)
public class MsgByTypeAdapter extends ZWBaseAdapter {

    /**
     * Holds one row's views; bindHolder sets the text, visibility or image of most of them on
     * every bind, so stale values from a recycled row are overwritten.
     */
    class IndexHolder extends ZWHolderBo {
        View tipView;
        TextView nameView;
        TextView contentView;
        TextView readStateView;
        TextView timeView;
        ImageView headView;
        View delTipView;
        ImageView redDotView;
        TextView titleView;
    }

    @AutoInject
    MyApplication app;
    /**
     * Session of the signed-in user, read for the row ownership check and for filling URL
     * placeholders on click.
     */
    @AutoInject
    UserSession appRunData;

    /**
     * Holds the seven type codes 5 through 11, filled in the constructor.
     */
    List<String> typeCodes = new ArrayList<String>();

    /**
     * Casts are unchecked, so the data source must hold only ClassMessage objects.
     */
    public void optView(ZWHolderBo mHolder, Object object, int index) {
        bindHolder((IndexHolder) mHolder, (ClassMessage) object, index);
    }

    /**
     * Matches by guid rather than by object identity, so a freshly loaded copy of a message
     * updates the existing entry in place. Only seven fields are copied (read count, times,
     * notice, teacher picture, selkey and sender name); anything else on the existing entry is
     * kept. A message whose guid is not yet present is appended through addData instead.
     */
    public void updateMessage(ClassMessage mg) {
        boolean exit = true;
        for (ClassMessage _mg : (List<ClassMessage>) this.dataSource) {
            if (_mg.getGuid().equals(mg.getGuid())) {
                exit = false;
                _mg.setReadcnt(mg.getReadcnt());
                _mg.setTimeMill(mg.getTimeMill());
                _mg.setNotice(mg.getNotice());
                _mg.setAddtime(mg.getAddtime());
                _mg.setTeachpic(mg.getTeachpic());
                _mg.setSelkey(mg.getSelkey());
                _mg.setAddusername(mg.getAddusername());
                break;
            }
        }

        if (exit) {
            this.addData(mg);
        }
    }

    /**
     * Removal relies on ClassMessage equality, and the list is refreshed right away.
     */
    public void removeMessage(ClassMessage mg) {
        this.dataSource.remove(mg);
        this.notifyDataSetChanged();
    }

    // Position of the first message posted on the same day as the given time
    private int indexOfDay(String time) {
        // If no message shares the day, the loop ends and the list size is returned, which matches
        // no valid position.
        int index = 0;
        for (ClassMessage m : (List<ClassMessage>) dataSource) {
            // Both times are reduced to their MM-dd form before comparing, so only month and day
            // decide the match.
            if (CommonUtil.formatDayForTimeToTime(m.getAddtime(), "yyyy-MM-dd HH:mm:ss", "MM-dd").equals(
                    CommonUtil.formatDayForTimeToTime(time, "yyyy-MM-dd HH:mm:ss", "MM-dd"))) {
                return index;
            }
            index++;
        }
        return index;
    }

    public MsgByTypeAdapter(Context context, List<ClassMessage> dataSource) {
        super(context, IndexHolder.class, dataSource);
        typeCodes.add("5");
        typeCodes.add("6");
        typeCodes.add("7");
        typeCodes.add("8");
        typeCodes.add("9");
        typeCodes.add("10");
        typeCodes.add("11");
    }

    /**
     * Returns 1 for the types 5, 6, 13, 20 and 2300, or when the current user added the message;
     * otherwise 0. For example a type 1 message added by someone else gives 0, and bindHolder then
     * hides the delete tip.
     */
    public int getItemViewType(int position) {
        return ("5".equals(((ClassMessage) getItem(position)).getType()) ||
                "6".equals(((ClassMessage) getItem(position)).getType()) ||
                "13".equals(((ClassMessage) getItem(position)).getType()) ||
                "20".equals(((ClassMessage) getItem(position)).getType()) ||
                "2300".equals(((ClassMessage) getItem(position)).getType())) ? 1 :
                (StringUtils.equals(appRunData.getUser().getId(), ((ClassMessage) getItem(position)).getAdduser()) ? 1 : 0);
    }

    /**
     * Must stay 2 because getItemViewType returns only 0 or 1.
     */
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Resolves img sources produced by the face replacement: the source string is parsed as a
     * drawable resource id and drawn at half its minimum size. For example a face of minimum size
     * 48 by 48 gets bounds 24 by 24. Non-numeric sources or unknown ids yield null.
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


    public void bindHolder(IndexHolder holder, final ClassMessage message, final int position) {
        holder.delTipView.setVisibility(getItemViewType(position) > 0 ? View.VISIBLE : View.GONE);
        CustomLinkify.addLinks(holder.contentView, 1);
        String cont = "";
        // Media messages get a fixed placeholder label, checked in order voice, picture, video;
        // only text messages use the title and notice.
        if (StringUtils.isNotEmpty(message.getVoice())) {
            cont = "语音信息";
        } else if (StringUtils.isNotEmpty(message.getPicsmall())) {
            cont = "图片信息";
        } else if (StringUtils.isNotEmpty(message.getVideosmallimg())) {
            cont = "视频消息";
        } else {
            // A non-blank title is decoded and joined to the notice with a full-width colon.
            cont = StringUtils.isNotEmpty(StringUtils.trimToEmpty(message.getTitle())) ? CommonUtil.decode(StringUtils.trimToEmpty(message.getTitle())) + "："
                    + message.getNotice() : message.getNotice();
            // When either title or notice is empty, every full-width colon is stripped from the
            // text, including any that belong to the notice itself.
            if (StringUtils.isEmpty(message.getTitle()) || StringUtils.isEmpty(message.getNotice()))
                cont = cont.replaceAll("：", "");
        }
        holder.nameView.setText(StringUtils.trimToEmpty(message.getAddusername()) + "老师");
        int res;
        // Pinned messages take priority over every type code, replacing the name with a fixed
        // label.
        if (message.isIstop()) {
            holder.nameView.setText("系统消息");
            holder.headView.setImageResource(R.mipmap.msg_icon3);
            res = R.mipmap.msg_icon1;
        } else if ("5".equals(message.getType())) {
            res = R.mipmap.msg_icon3;
            holder.nameView.setText("访客提醒");
            holder.headView.setImageResource(R.mipmap.msg_icon3);
        } else if ("6".equals(message.getType())) {
            // For type 6 the name becomes the text before the first occurrence of the searched
            // character in the sender name; without it, a fixed label is shown.
            int index = StringUtils.trimToEmpty(message.getAddusername()).indexOf("的");
            if (index > -1) {
                holder.nameView.setText(message.getAddusername().substring(0, index));
            } else {
                holder.nameView.setText("请假提醒");
            }
            holder.headView.setImageResource(R.mipmap.msg_icon3);
            res = R.mipmap.msg_icon1;
        } else if ("1".equals(message.getType())) {
            res = R.mipmap.msg_icon7;
        } else if ("7".equals(message.getType())) {
            res = R.mipmap.msg_icon11;
        } else if ("8".equals(message.getType())) {
            res = R.mipmap.msg_icon1;
        } else if ("9".equals(message.getType())) {
            res = R.mipmap.msg_icon6;
        } else if ("10".equals(message.getType())) {
            res = R.mipmap.msg_icon8;
        } else if ("11".equals(message.getType())) {
            res = R.mipmap.msg_icon1;
        } else {
            res = R.mipmap.msg_icon1;
        }
        // This overrides any head image set in the branches above, so the icon shown is always
        // res; a pinned message ends up with msg_icon1.
        holder.headView.setImageResource(res);
        // Face codes are replaced with img tags first, then the HTML is parsed and each image
        // resolved through imageGetter.
        Spanned msg = Html.fromHtml(FaceItem.replaceFacesWithImages(ctx, cont, MyApplication.getChatFaces(ctx)),
                imageGetter, null);
        holder.contentView.setText(msg);

        // Any positive isread count hides the unread dot; the click handler increments this count.
        if (message.getIsread() > 0) {
            holder.redDotView.setVisibility(View.GONE);
        } else {
            holder.redDotView.setVisibility(View.VISIBLE);
        }

        // Type 2300 rows show the read count as a red message count and hide it at zero; INVISIBLE
        // keeps the label's space so the row layout does not shift.
        if ("2300".equals(message.getType())) {
            holder.readStateView.setTextColor(Color.parseColor("#ff3333"));
            holder.readStateView.setText(String.format("%d条消息", message.getReadcnt()));
            if (message.getReadcnt() == 0) {
                holder.readStateView.setVisibility(View.INVISIBLE);
            } else {
                holder.readStateView.setVisibility(View.VISIBLE);
            }
        } else {
            // Other types show a read ratio only when a total is known. For example readcnt 3 and
            // totalcnt 10 shows 3/10 in red, while readcnt 10 or more shows a fixed label in
            // green.
            if (message.getTotalcnt() > 0) {
                holder.readStateView.setVisibility(View.VISIBLE);
                if (message.getTotalcnt() <= message.getReadcnt()) {
                    holder.readStateView.setText("已读");

                    holder.readStateView.setTextColor(Color.parseColor("#43CD80"));
                } else {
                    holder.readStateView.setText(message.getReadcnt() + "/"
                            + message.getTotalcnt());

                    holder.readStateView.setTextColor(ctx.getResources().getColor(R.color.app_red));
                }
            } else {
                holder.readStateView.setVisibility(View.INVISIBLE);
            }
        }

        // The date header appears only on the first row of each day: with two same-day messages at
        // positions 4 and 5, indexOfDay returns 4 for both, so only row 4 shows it. Each bind
        // scans the list from the start.
        if (indexOfDay(message.getAddtime()) == position) {
            holder.titleView.setText(CommonUtil.formatTimeToDateWeek(message.getAddtime(), "yyyy-MM-dd HH:mm:ss"));
            holder.titleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        // Pinned rows show a fixed green label instead of a time; others show the hour and minute,
        // or nothing when the add time is empty.
        if (message.isIstop()) {
            holder.timeView.setText("置顶");
            holder.timeView.setTextColor(ctx.getResources().getColor(R.color.app_green));
        } else {
            holder.timeView.setTextColor(ctx.getResources().getColor(R.color.main_timecolor));
            if (StringUtils.isNotEmpty(message.getAddtime())) {
                holder.timeView.setText(CommonUtil.formatDayForTime(message.getAddtime(), "HH:mm"));
            } else {
                holder.timeView.setText("");
            }
        }
        View.OnLongClickListener longCilck = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The popup offers the decoded notice for copying with deletion hidden, and is
                // anchored below the tip view.
                CopyPopup ppm = new CopyPopup(ctx);
                String str = CommonUtil.decode(message.getNotice());
                ppm.setCopyText(str);
                ppm.setDeleteVisible(false);
                int[] location = new int[2];
                holder.getRootView().getLocationInWindow(location);
                ppm.showAsDropDown(holder.tipView);
                return true;
            }
        };
        holder.getRootView().setOnLongClickListener(longCilck);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Messages carrying a URL always open the web screen, whatever their type.
                if (StringUtils.isNotEmpty(message.getUrl())) {
                    // Fill "#" placeholders in the URL with the current user's values (only for the school's own hosts)
                    Map<String, String> param = CommonUtil.getUrlParam(message.getUrl());
                    // Placeholders are filled only when the host is one the web screen accepts as
                    // a school host. After that every remaining hash is removed from the final
                    // URL, so on any other host a parameter like schoolid=# is sent as an empty
                    // schoolid.
                    if (WebActivity.isSchoolHost(Uri.parse(message.getUrl()).getHost())) {
                        if ("#".equals(param.get("schoolid"))) {
                            param.put("schoolid", appRunData.getUser().getSchoolid());
                        }
                        if ("#".equals(param.get("username"))) {
                            param.put("username", appRunData.getUser().getUsername());
                        }
                        if ("#".equals(param.get("classid"))) {
                            param.put("classid", String.valueOf(appRunData.getUser().getHeadteacher()));
                        }
                        if ("#".equals(param.get("guid"))) {
                            param.put("guid", appRunData.getUser().getGuid());
                        }
                        if ("#".equals(param.get("name"))) {
                            param.put("name", appRunData.getUser().getName());
                        }
                        if ("#".equals(param.get("thirdid"))) {
                            param.put("thirdid", appRunData.getUser().getThirdid());
                        }
                        if ("#".equals(param.get("thirduname"))) {
                            param.put("thirduname", appRunData.getUser().getThirduname());
                        }
                        if ("#".equals(param.get("isprincipal"))) {
                            param.put("isprincipal", String.valueOf(appRunData.getUser().getIsPrincipal()));
                        }
                        if ("#".equals(param.get("token"))) {
                            param.put("token", appRunData.getToken().access_token);
                        }
                    }
                    intent.setClass(ctx, WebActivity.class);
                    intent.putExtra("title", "系统消息");
                    intent.putExtra("url", CommonUtil.addUrlParam(message.getUrl(), param).replaceAll("#", ""));
                } else {
                    // Without a URL, type 2300 opens a chat with the message guid as the friend
                    // id; every other type opens the detail screen with the whole message.
                    if ("2300".equals(message.getType())) {
                        intent.setClass(ctx, ChatActivity.class);
                        intent.putExtra("title", message.getAddusername());
                        intent.putExtra("headpic", message.getTeachpic());
                        intent.putExtra("friendId", message.getGuid());
                    } else {
                        intent.setClass(ctx, MsgDetailActivity.class);
                        intent.putExtra("info", message);
                        intent.putExtra("isgroup", true);
                    }


                }
                ctx.startActivity(intent);
                // The read count is raised after starting the screen and merged back by guid, then
                // the list is redrawn so the unread dot disappears.
                message.setIsread(message.getIsread() + 1);
                updateMessage(message);
                notifyDataSetChanged();
            }
        };
        // The same handler is set on the content and name views as well as the root.
        holder.getRootView().setOnClickListener(listener);
        holder.contentView.setOnClickListener(listener);
        holder.nameView.setOnClickListener(listener);

    }

}
