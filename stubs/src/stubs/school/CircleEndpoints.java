// Stand-in school server (replaces the real school back end): the class circle — posts (#100 publish, #97 feed, #102
// delete), likes (#98, #99), comments and replies (#101, #103, #104), and the inbox of likes and comments on one's
// posts (#106 list, #107 mark read, #105 unread count), all from the tables circles, circleLikes, circleComments and
// circleInbox (seed-circle.json).
package stubs.school;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CircleEndpoints extends Endpoints {

    @Override
    protected void register(Router r) {
        r.add("classcircle/save", req -> {
            List<String> classids = req.ids("classid");
            if (classids.isEmpty()) {
                return fail("请选择班级");
            }
            JSONObject post = new JSONObject();
            for (String k : new String[]{"userid", "schoolid", "pic", "pics", "small"}) {
                post.put(k, req.param(k));
            }
            post.put("msgContent", req.text("msgContent"));
            post.put("name", req.text("name"));
            post.put("classid", String.join(",", classids));
            return ok(req.store.insert("circles", post).getString("guid"));
        });
        // newest first: one post (guid), or the posts of the classes asked for (else of the user's own classes)
        r.add("classcircle/getQueryList", req -> {
            List<String> classids = req.param("classid") != null ? req.ids("classid")
                    : Arrays.asList(String.valueOf(req.user().getString("classids")).split(","));
            List<JSONObject> posts = new ArrayList<>(req.store.table("circles"));
            Collections.reverse(posts);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject p : posts) {
                if (req.param("guid") != null ? req.param("guid").equals(p.getString("guid"))
                        : !Collections.disjoint(classids, Arrays.asList(p.getString("classid").split(",")))) {
                    list.add(view(req.store, p, req.param("userid")));
                }
            }
            return ok(HomeworkEndpoints.page(req, list, 20));
        });
        r.add("classcircle/addLike", req -> {
            JSONObject post = req.store.find("circles", "guid", req.param("guid"));
            if (post == null) {
                return fail("动态不存在");
            }
            if (like(req) == null) {
                JSONObject like = new JSONObject();
                like.put("postguid", post.getString("guid"));
                like.put("userid", req.param("userid"));
                like.put("name", req.text("name"));
                like.put("headpic", req.param("headpic"));
                tell(req.store, post, post.getString("userid"), req.store.insert("circleLikes", like));
            }
            return ok("");
        });
        r.add("classcircle/delLike", req -> {
            JSONObject like = like(req);
            if (like != null) {
                req.store.table("circleLikes").remove(like);
                req.store.delete("circleInbox", "source", like.getString("guid"));
            }
            return ok("");
        });
        // a comment, or with replayname/replayid (the user answered) a reply; the post's author and the user
        // answered are told
        r.add("classcircle/addComment", req -> {
            JSONObject post = req.store.find("circles", "guid", req.param("pguid"));
            if (post == null) {
                return fail("动态不存在");
            }
            JSONObject c = new JSONObject();
            for (String k : new String[]{"pguid", "userid", "headpic", "replayid"}) {
                c.put(k, req.param(k));
            }
            for (String k : new String[]{"comment", "name", "replayname"}) {
                c.put(k, req.text(k));
            }
            req.store.insert("circleComments", c);
            tell(req.store, post, post.getString("userid"), c);
            if (c.getString("replayid") != null && !c.getString("replayid").equals(post.getString("userid"))) {
                tell(req.store, post, c.getString("replayid"), c);
            }
            return ok("");
        });
        r.add("classcircle/delete", req -> {
            JSONObject post = req.store.find("circles", "guid", req.param("id"));
            if (post == null || !post.getString("userid").equals(req.user().getString("guid"))) {
                return fail("只能删除自己的动态");
            }
            req.store.table("circles").remove(post);
            req.store.delete("circleLikes", "postguid", post.getString("guid"));
            req.store.delete("circleComments", "pguid", post.getString("guid"));
            req.store.delete("circleInbox", "c_c_guid", post.getString("guid"));
            return ok("");
        });
        r.add("classcircle/delComment", req -> deleteComment(req, false));
        r.add("classcircle/delCommentReplay", req -> deleteComment(req, true));
        r.add("classcircle/getClassMsgCnt", req -> {
            JSONObject o = ok("");
            o.put("cnt", unread(req.store, req.param("userid")).size());
            return o;
        });
        r.add("classcircle/getComments", req -> unread(req.store, req.param("userid")));
        r.add("classcircle/delClassCircleMsg", req -> {
            for (JSONObject m : unread(req.store, req.param("userid"))) {
                m.put("read", true);
            }
            return ok("");
        });
    }

    /** A post as CircleInfo: liked for this user, likeList as {guid, name, faceimg}, commentList. */
    static JSONObject view(Store store, JSONObject post, String userid) {
        JSONObject v = (JSONObject) post.clone();
        List<JSONObject> likes = new ArrayList<>();
        int liked = 0;
        for (JSONObject l : store.where("circleLikes", "postguid", post.getString("guid"))) {
            JSONObject liker = new JSONObject();
            liker.put("guid", l.getString("userid"));
            liker.put("name", l.getString("name"));
            liker.put("faceimg", l.getString("headpic"));
            likes.add(liker);
            liked = l.getString("userid").equals(userid) ? 1 : liked;
        }
        v.put("liked", liked);
        v.put("likeList", likes);
        v.put("commentList", store.where("circleComments", "pguid", post.getString("guid")));
        return v;
    }

    /** This user's like of the post guid, or null. */
    static JSONObject like(Request req) {
        for (JSONObject l : req.store.where("circleLikes", "postguid", req.param("guid"))) {
            if (l.getString("userid").equals(req.param("userid"))) {
                return l;
            }
        }
        return null;
    }

    /** A comment (#103) or a reply (#104) by the asking user; the other kind is not deleted by that call. */
    static Object deleteComment(Request req, boolean reply) {
        JSONObject c = req.store.find("circleComments", "guid", req.param("id"));
        if (c == null || reply != (c.getString("replayid") != null)
                || !c.getString("userid").equals(req.user().getString("guid"))) {
            return fail("评论不存在");
        }
        req.store.table("circleComments").remove(c);
        req.store.delete("circleInbox", "source", c.getString("guid"));
        return ok("");
    }

    /** An unread inbox record for touser about a like or comment (source) on post, unless touser made it. */
    static void tell(Store store, JSONObject post, String touser, JSONObject source) {
        if (touser.equals(source.getString("userid"))) {
            return;
        }
        JSONObject m = new JSONObject();
        m.put("touser", touser);
        m.put("source", source.getString("guid"));
        m.put("headpic", source.getString("headpic"));
        m.put("addname", source.getString("name"));
        m.put("comment", source.getString("comment"));
        m.put("msgContent", post.getString("msgContent"));
        m.put("c_c_guid", post.getString("guid"));
        m.put("read", false);
        store.insert("circleInbox", m);
    }

    /** touser's unread inbox, newest first. */
    static List<JSONObject> unread(Store store, String touser) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : store.where("circleInbox", "touser", touser)) {
            if (!m.getBooleanValue("read")) {
                list.add(0, m);
            }
        }
        return list;
    }
}
