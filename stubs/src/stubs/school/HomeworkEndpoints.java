// Stand-in school server (replaces the real school back end): homework and class notices — publishing (#4, #5) with
// their audience, the home feed (#59) and one class's messages (#50).
package stubs.school;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeworkEndpoints extends Endpoints {

    @Override
    protected void register(Router r) {
        r.add("homework/save", req -> save(req, "1"));
        r.add("notice/save", req -> save(req, "2"));
        // #59: messages for any of the classes, newest first, one page; the pinned ones (istop) apart in topinfo
        r.add("index/homeNotice", req -> {
            List<JSONObject> list = forClasses(req.store, req.ids("classid"));
            List<JSONObject> top = new ArrayList<>();
            for (JSONObject m : list) {
                if (m.getBooleanValue("istop")) {
                    top.add(m);
                }
            }
            list.removeAll(top);
            JSONObject o = ok(page(req, list, 10));
            o.put("topinfo", top);
            return o;
        });
        // #50: one class's messages
        r.add("current/getAppAll", req -> ok(page(req, forClasses(req.store, req.ids("classid")), 10)));
    }

    static Object save(Request req, String type) {
        List<String> classids = req.ids("classid");
        if (classids.isEmpty()) {
            return fail("请选择班级");
        }
        JSONObject user = req.user();
        JSONObject m = new JSONObject();
        m.put("type", type);
        for (String k : new String[]{"begintime", "endtime", "pic", "picsmall", "video", "videoimg", "videosmallimg",
                "voice", "volicelen", "stuguid", "isscreen", "isparent"}) {
            m.put(k, req.param(k));
        }
        for (String k : new String[]{"title", "notice", "stuname"}) {
            m.put(k, req.text(k));
        }
        m.put("classid", String.join(",", classids));
        List<JSONObject> classList = new ArrayList<>();
        int students = 0;
        for (String id : classids) {
            JSONObject c = req.store.find("classes", "id", id);
            JSONObject item = new JSONObject();
            item.put("classid", id);
            item.put("name", c == null ? "" : c.getString("name"));
            classList.add(item);
            students += req.store.where("students", "classid", id).size();
        }
        m.put("classList", classList);
        m.put("issingle", req.param("stuguid") == null ? 0 : 1);
        m.put("totalcnt", req.param("stuguid") == null ? students : req.ids("stuguid").size());
        m.put("readcnt", 0);
        m.put("isread", 0);
        m.put("istop", false);
        m.put("adduser", user.getString("id"));
        m.put("addusername", user.getString("name"));
        m.put("teachpic", user.getString("pic"));
        m.put("timeMill", System.currentTimeMillis());
        return ok(req.store.insert("messages", m).getString("guid"));
    }

    static List<JSONObject> forClasses(Store store, List<String> classids) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : store.table("messages")) {
            for (String id : String.valueOf(m.getString("classid")).split(",")) {
                if (classids.contains(id) && !list.contains(m)) {
                    list.add(m);
                }
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getLongValue("timeMill"), a.getLongValue("timeMill")));
        return list;
    }

    /** Page pageno (1-based) of length records. */
    static List<JSONObject> page(Request req, List<JSONObject> list, int length) {
        int size = req.param("length") == null ? length : Integer.parseInt(req.param("length"));
        int pageno = req.param("pageno") == null ? 1 : Integer.parseInt(req.param("pageno"));
        int from = Math.min(list.size(), (pageno - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }
}
