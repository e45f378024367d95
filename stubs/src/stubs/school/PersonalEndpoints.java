// Stand-in school server (replaces the real school back end): the personal and contacts tabs — parents of a class and
// of a student, unbinding, the head teacher's roster (save, delete), face registration on :9207, the teacher's own
// face, what the class displays show (school notices, welcome words, videos, micro-lesson videos and their
// categories) and the live stream to a class display (liveStreams: the state per class). Seed: seed-personal.json.
package stubs.school;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PersonalEndpoints extends Endpoints {

    @Override
    protected void register(Router r) {
        // #35: one row per bound parent of a student of the class: the student's name and guid, the parent's data
        r.add("sys/getParentPhone", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject s : req.store.where("students", "classid", req.param("classid"))) {
                for (JSONObject p : req.store.where("parents", "stuguid", s.getString("guid"))) {
                    JSONObject o = new JSONObject();
                    o.put("name", s.getString("name"));
                    o.put("guid", s.getString("guid"));
                    o.put("relationname", p.getString("relationname"));
                    // the parent's phone also as mobile: the number search reads it, and it tells two parents apart
                    o.put("phone", p.getString("phone"));
                    o.put("mobile", p.getString("phone"));
                    o.put("pic", p.getString("imgurl"));
                    o.put("unionid", p.getString("unionid"));
                    list.add(o);
                }
            }
            return ok(list);
        });
        // #96: the parents bound to one student ("name的nickname"); tguid is the binding
        r.add("bindStudent/getParent", req -> {
            JSONObject s = req.store.find("students", "guid", req.param("id"));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject p : req.store.where("parents", "stuguid", req.param("id"))) {
                JSONObject o = new JSONObject();
                o.put("name", s == null ? "" : s.getString("name"));
                o.put("nickname", p.getString("nickname"));
                o.put("imgurl", p.getString("imgurl"));
                o.put("unionid", p.getString("unionid"));
                o.put("tguid", p.getString("guid"));
                list.add(o);
            }
            return ok(list);
        });
        // #89: guid is the binding (tguid) or the student
        r.add("bindStudent/unbind", req -> {
            int n = 0;
            for (JSONObject p : req.store.where("parents", "unionid", req.param("unionid"))) {
                if (p.getString("guid").equals(req.param("guid")) || p.getString("stuguid").equals(req.param("guid"))) {
                    n += req.store.delete("parents", "guid", p.getString("guid"));
                }
            }
            return n == 0 ? fail("没有这个绑定") : ok("");
        });
        // #90: a new student, or the one of guid edited
        r.add("student/save", req -> {
            if (req.text("name") == null) {
                return fail("学生姓名不能为空");
            }
            JSONObject s = req.param("guid") == null ? new JSONObject() : req.store.find("students", "guid", req.param("guid"));
            if (s == null) {
                return fail("没有这个学生");
            }
            s.put("name", req.text("name"));
            s.put("stucode", req.param("stucode"));
            s.put("remark", req.text("remark"));
            if (req.param("guid") == null) {
                s.put("schoolid", req.param("schoolid"));
                s.put("gradeid", req.param("gradeid"));
                s.put("classid", req.param("classid"));
                s.put("faceimg", "");
                s.put("realcard", "");
                req.store.insert("students", s);
            }
            return ok(s.getString("guid"));
        });
        // #91: the student goes, with the bindings
        r.add("student/delete", req -> {
            if (req.store.delete("students", "guid", req.param("id")) == 0) {
                return fail("没有这个学生");
            }
            req.store.delete("parents", "stuguid", req.param("id"));
            return ok("");
        });
        // face registration (face-api.example:9207): the photo becomes the student's face
        r.open("face/add.do", req -> {
            JSONObject s = req.store.find("students", "guid", req.param("guid"));
            if (s == null || req.files.isEmpty()) {
                return fail("录入失败");
            }
            String url = UploadEndpoints.store(req.store, "upload/" + Store.guid() + ".jpg", req.files.get(0).bytes);
            s.put("faceimg", url);
            req.store.delete("faces", "stuguid", s.getString("guid"));
            JSONObject face = new JSONObject();
            face.put("stuguid", s.getString("guid"));
            face.put("img", url);
            req.store.table("faces").add(face);
            JSONObject info = new JSONObject();
            info.put("name", s.getString("name"));
            info.put("faceimg", url);
            return ok(info);
        });
        // #110: the user's own face
        r.add("sys/modifyFace", req -> {
            if (!req.user().getString("guid").equals(req.param("guid")) || req.param("face") == null) {
                return fail("更新失败");
            }
            req.user().put("face", req.param("face"));
            return ok("");
        });
        // what the class displays show: #39/#37/#40, #8/#36/#9, #41/#38/#48, #62/#61/#64
        content(r, "schoolnotice", "schoolNotices", "notice");
        content(r, "welcome", "welcomes", "content");
        content(r, "video", "videos", "title");
        content(r, "video_wk", "wkVideos", "title");
        // #60: the micro-lesson categories
        r.add("video_wk/getVideoBySchool", req -> ok(req.store.table("wkTypes")));
        // h1, h2: the class display plays the stream, or stops
        r.add("delDemo/startPlayVideo", req -> stream(req, true));
        r.add("delDemo/stopPlayVideo", req -> stream(req, false));
    }

    /** save (the request's fields, text required), getQueryList (the school's, newest first) and delete (own only). */
    private static void content(Router r, String path, String table, String text) {
        r.add(path + "/save", req -> {
            if (req.text(text) == null) {
                return fail("内容不能为空");
            }
            JSONObject o = new JSONObject();
            for (String k : req.params.keySet()) {
                o.put(k, req.text(k));
            }
            JSONObject school = req.store.find("schools", "id", req.user().getString("schoolid"));
            o.put("schoolid", school.getString("id"));
            o.put("schoolname", school.getString("name"));
            o.put("adduser", req.user().getString("id"));
            o.put("addusername", req.user().getString("name"));
            req.store.insert(table, o);
            return ok(o.getString("guid")).fluentPut("msg", "发布成功");
        });
        r.add(path + "/getQueryList", req -> {
            return ok(ServicesEndpoints.newestFirst(req.store.where(table, "schoolid", req.user().getString("schoolid"))));
        });
        r.add(path + "/delete", req -> {
            JSONObject o = req.store.find(table, "guid", req.param("id"));
            if (o == null || !req.user().getString("id").equals(o.getString("adduser"))) {
                return fail("不能删除");
            }
            req.store.delete(table, "guid", req.param("id"));
            return ok("");
        });
    }

    private static Object stream(Request req, boolean play) {
        JSONObject c = req.store.find("classes", "id", req.param("classid"));
        if (c == null) {
            return fail("没有这个班级");
        }
        req.store.delete("liveStreams", "classid", c.getString("id"));
        JSONObject s = new JSONObject();
        s.put("classid", c.getString("id"));
        s.put("playing", play);
        s.put("rtspurl", play ? req.param("rtspurl") : null);
        req.store.table("liveStreams").add(s);
        return ok("");
    }
}
