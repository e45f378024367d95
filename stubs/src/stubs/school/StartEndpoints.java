// Stand-in school server (replaces the real school back end): what the program's start and its four tabs ask for —
// school base info (#109), version check (#23), app-centre menus (#51), school news (#24) and their page, contacts (#25),
// avatar (#33), push token (#34), and the removal of home-feed messages (#6, #7, #81).
package stubs.school;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class StartEndpoints extends Endpoints {

    @Override
    protected void register(Router r) {
        // #109: the school's flags travel in the wrapper's extra fields
        r.add("school/getSchoolBaseInfo", req -> {
            JSONObject s = req.store.find("schools", "id", req.param("id"));
            if (s == null) {
                return fail("学校不存在");
            }
            JSONObject o = ok("");
            for (String k : new String[]{"startlogo", "reviewtitle", "isvip", "isscore", "decimalflag", "rtspurl", "faceon"}) {
                o.put(k, s.get(k));
            }
            return o;
        });
        // #23: the newest version the server offers, with the url of its package
        r.add("sys/checkVersion", req -> ok(req.store.object("appVersion")));
        // #51: bare array, in the school's order; the app sends no identity with it (loadMenus skips prepareConfig)
        r.open("appcenter/getQueryList", req -> {
            List<JSONObject> menus = req.store.where("menus", "schoolid", req.param("schoolid"));
            menus.sort(Comparator.comparingInt(m -> m.getIntValue("sort")));
            return menus;
        });
        // #24: the user's school's news, newest first, one page
        r.add("schoolnews/getQueryList", req -> {
            List<JSONObject> news = ServicesEndpoints.newestFirst(req.store.where("news", "schoolid", req.user().getString("schoolid")));
            return ok(HomeworkEndpoints.page(req, news, 10));
        });
        // a news item's page the app shows in its web viewer (school.example:9207)
        r.open("schoolnews/getSchoolNews.do", req -> ServicesEndpoints.page(req, "news"));
        // #25: colleagues of the school (not the user) and the classes the user teaches
        r.add("sys/queryUserList", req -> {
            JSONObject me = req.user();
            List<JSONObject> people = new ArrayList<>();
            for (JSONObject u : req.store.where("users", "schoolid", me.getString("schoolid"))) {
                if (!u.getString("guid").equals(me.getString("guid"))) {
                    JSONObject p = new JSONObject();
                    p.put("guid", u.getString("guid"));
                    p.put("name", u.getString("name"));
                    p.put("mobile", u.getString("mobile"));
                    p.put("tel", u.getString("tel"));
                    p.put("pic", u.getString("pic"));
                    people.add(p);
                }
            }
            List<JSONObject> classes = new ArrayList<>();
            for (String id : String.valueOf(me.getString("classids")).split(",")) {
                JSONObject c = req.store.find("classes", "id", id);
                if (c != null) {
                    JSONObject ci = new JSONObject();
                    ci.put("classid", c.getString("id"));
                    ci.put("classname", c.getString("classname"));
                    ci.put("gradename", c.getString("gradename"));
                    classes.add(ci);
                }
            }
            JSONObject o = ok(people);
            o.put("classData", classes);
            return o;
        });
        // #33
        r.add("sys/modifypic", req -> {
            if (req.param("pic") == null) {
                return fail("头像地址不能为空");
            }
            req.user().put("pic", req.param("pic"));
            return ok("");
        });
        // #34: one push token per user
        r.add("sys/saveToken", req -> {
            req.store.delete("pushTokens", "userid", req.user().getString("guid"));
            JSONObject t = new JSONObject();
            t.put("userid", req.user().getString("guid"));
            for (String k : new String[]{"phonetoken", "phonetype", "factory", "remark"}) {
                t.put(k, req.param(k));
            }
            req.store.insert("pushTokens", t);
            return ok("");
        });
        // #6, #7, #81: a message leaves the feed
        Router.Handler remove = req -> req.store.delete("messages", "guid", req.param("id")) > 0
                ? ok("").fluentPut("msg", "删除成功") : fail("消息不存在");
        r.add("homework/delete", remove);
        r.add("notice/delete", remove);
        r.add("msgcenter/cancle", remove);
    }
}
