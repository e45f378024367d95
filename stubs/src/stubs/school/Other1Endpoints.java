// Stand-in school server (replaces the real school back end): albums and their photos, dorm search, the school found
// by its invite code and its class tree (open), teacher self-registration (open), WeChat binding by unionid and
// message lists by kind.
package stubs.school;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Other1Endpoints extends Endpoints {

    /** The password a self-registered teacher starts with (MD5 of 123456). */
    static final String START_PASSWORD = "e10adc3949ba59abbe56e057f20f883e";

    @Override
    protected void register(Router r) {
        // #16: the user's albums, each with its photo count and first photo
        r.add("gallery/getQueryList", req -> {
            List<JSONObject> albums = new ArrayList<>();
            for (JSONObject a : req.store.where("albums", "userid", req.user().getString("guid"))) {
                List<JSONObject> photos = req.store.where("photos", "pguid", a.getString("guid"));
                JSONObject o = new JSONObject(a);
                o.put("cnt", String.valueOf(photos.size()));
                o.put("pic", photos.isEmpty() ? "" : photos.get(0).getString("picsmall"));
                albums.add(o);
            }
            return ok(albums);
        });
        // #17: a new album (no guid) or a renamed one; oldclassid: the class it is for
        r.add("gallery/save", req -> {
            if (req.text("title") == null) {
                return fail("请输入相册名称");
            }
            JSONObject a = req.param("guid") == null ? null : req.store.find("albums", "guid", req.param("guid"));
            if (a == null) {
                a = new JSONObject();
                a.put("userid", req.user().getString("guid"));
                req.store.insert("albums", a);
            }
            a.put("title", req.text("title"));
            a.put("begintime", req.param("begintime"));
            a.put("endtime", req.param("endtime"));
            a.put("oldclassid", req.param("oldclassid"));
            return ok(a.getString("guid"));
        });
        // #20: an album and its photos
        r.add("gallery/delete", req -> {
            req.store.delete("photos", "pguid", req.param("id"));
            return req.store.delete("albums", "guid", req.param("id")) == 0 ? fail("相册不存在") : ok("");
        });
        // #18, #19 (picinfo: the upload's "url@smallurl,..."), #21
        r.add("galleryPhoto/getQueryList", req -> ok(req.store.where("photos", "pguid", req.param("pguid"))));
        r.add("galleryPhoto/save", req -> {
            if (req.store.find("albums", "guid", req.param("pguid")) == null) {
                return fail("相册不存在");
            }
            for (String info : req.ids("picinfo")) {
                JSONObject p = new JSONObject();
                p.put("pguid", req.param("pguid"));
                p.put("pic", info.split("@")[0]);
                p.put("picsmall", info.contains("@") ? info.split("@")[1] : info);
                req.store.insert("photos", p);
            }
            return ok("");
        });
        r.add("galleryPhoto/delete", req -> req.store.delete("photos", "guid", req.param("id")) == 0 ? fail("图片不存在") : ok(""));

        // bare list of the school's dorms whose name holds the key
        r.add("dorm/search", req -> {
            List<JSONObject> dorms = new ArrayList<>();
            String key = req.text("key") == null ? "" : req.text("key");
            for (JSONObject d : req.store.where("dorms", "schoolid", req.user().getString("schoolid"))) {
                if (d.getString("name").contains(key)) {
                    dorms.add(d);
                }
            }
            return dorms;
        });

        r.open("school/getByInviteCode", req -> {
            JSONObject s = req.param("invitecode") == null ? null : req.store.find("schools", "invitecode", req.param("invitecode"));
            return s == null ? fail("邀请码不存在") : ok(SchoolEndpoints.node(s, "0", "", 0));
        });
        // bare list of the school's grades, each with its classes
        r.open("school/schooltreeBySchool", req -> {
            List<JSONObject> grades = new ArrayList<>();
            for (JSONObject grade : req.store.where("grades", "schoolid", req.param("schoolid"))) {
                JSONObject gn = SchoolEndpoints.node(grade, req.param("schoolid"), "", 1);
                List<JSONObject> classes = new ArrayList<>();
                for (JSONObject c : req.store.where("classes", "gradeid", grade.getString("id"))) {
                    classes.add(SchoolEndpoints.node(c, grade.getString("id"), grade.getString("name"), 2));
                }
                gn.put("children", classes);
                grades.add(gn);
            }
            return grades;
        });
        // classids: "schoolid,gradeid,classid,gradeid,classid,"; headclassid: the head-teacher class or "0". The new
        // teacher logs in as "t<id>" with START_PASSWORD.
        r.open("sys/register", req -> {
            if (req.param("name") == null || req.store.find("schools", "id", req.param("schoolid")) == null) {
                return fail("注册信息不完整");
            }
            if (req.param("unionid") != null && req.store.find("users", "unionid", req.param("unionid")) != null) {
                return fail("该微信已注册");
            }
            List<String> ids = req.ids("classids");
            List<String> classes = new ArrayList<>();
            for (int i = 2; i < ids.size(); i += 2) {
                classes.add(ids.get(i));
            }
            if (classes.isEmpty()) {
                return fail("请选择一个任课班级");
            }
            int id = 0;
            for (JSONObject u : req.store.table("users")) {
                id = Math.max(id, u.getIntValue("id"));
            }
            JSONObject u = new JSONObject();
            u.put("id", String.valueOf(id + 1));
            u.put("username", "t" + (id + 1));
            u.put("password", START_PASSWORD);
            u.put("name", req.text("name"));
            u.put("unionid", req.param("unionid"));
            u.put("schoolid", req.param("schoolid"));
            u.put("schoolids", req.param("schoolid"));
            u.put("classids", String.join(",", classes));
            u.put("headteacher", "0".equals(req.param("headclassid")) ? 0 : req.param("headclassid"));
            req.store.insert("users", u);
            return ok(u);
        });

        // WeChat binding: the account that holds a unionid (fail: none does); the user takes one
        r.add("sys/getUserByUnionid", req -> {
            JSONObject u = req.param("unionid") == null ? null : req.store.find("users", "unionid", req.param("unionid"));
            return u == null ? fail("该微信未绑定") : ok(u);
        });
        r.add("sys/bindWx", req -> {
            if (req.param("unionid") == null || req.store.find("users", "unionid", req.param("unionid")) != null) {
                return fail("该微信号已被绑定了");
            }
            req.user().put("unionid", req.param("unionid"));
            return ok(null);
        });
        // the user's own homework (type 1) and notices (type 2), newest first, paged; one of them in full
        r.add("homework/getMyList", req -> ok(HomeworkEndpoints.page(req, sentBy(req, "1"), 10)));
        r.add("notice/getMyList", req -> ok(HomeworkEndpoints.page(req, sentBy(req, "2"), 10)));
        Router.Handler detail = req -> {
            JSONObject m = req.store.find("messages", "guid", req.param("guid"));
            return m == null ? fail("消息不存在") : ok(m);
        };
        r.add("homework/getDetail", detail);
        r.add("notice/getDetail", detail);
        // the messages of one type for the user's classes, paged; markRead: all of the entry's type become read
        r.add("msgcenter/getListByType", req -> ok(HomeworkEndpoints.page(req, ofType(req, req.param("type")), 10)));
        r.add("msgcenter/markRead", req -> {
            JSONObject entry = req.store.find("messages", "guid", req.param("guid"));
            if (entry == null) {
                return fail("消息不存在");
            }
            for (JSONObject m : ofType(req, entry.getString("type"))) {
                m.put("isread", 1);
            }
            return ok("");
        });
    }

    static List<JSONObject> sentBy(Request req, String type) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : req.store.where("messages", "adduser", req.user().getString("id"))) {
            if (type.equals(m.getString("type"))) {
                list.add(m);
            }
        }
        list.sort((a, b) -> Long.compare(b.getLongValue("timeMill"), a.getLongValue("timeMill")));
        return list;
    }

    static List<JSONObject> ofType(Request req, String type) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : HomeworkEndpoints.forClasses(req.store,
                Arrays.asList(String.valueOf(req.user().getString("classids")).split(",")))) {
            if (m.getString("type").equals(type)) {
                list.add(m);
            }
        }
        return list;
    }
}
