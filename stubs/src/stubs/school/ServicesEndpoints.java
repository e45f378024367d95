// Stand-in school server (replaces the real school back end): services of the messages tab — safety-education notices
// and their reading (reads are seed data: parents read on the web page, the app records none), the notice page,
// teacher sign-in by QR code (kept in the sign-in table of the attendance area), binding a class display device,
// repair requests.
package stubs.school;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ServicesEndpoints extends Endpoints {

    @Override
    protected void register(Router r) {
        // #54: the school's notices, newest first, a page of `length`; readcnt of stucnt students (the head teacher's
        // class, else the school)
        r.add("safework/getQueryList", req -> {
            List<JSONObject> students = req.user().getIntValue("headteacher") > 0
                    ? req.store.where("students", "classid", req.user().getString("headteacher"))
                    : req.store.where("students", "schoolid", req.user().getString("schoolid"));
            List<JSONObject> notices = newestFirst(req.store.where("safework", "schoolid", req.user().getString("schoolid")));
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject n : HomeworkEndpoints.page(req, notices, 10)) {
                JSONObject o = (JSONObject) n.clone();
                o.remove("html");
                o.put("readcnt", String.valueOf(reads(req.store, n.getString("guid"), students)));
                o.put("stucnt", String.valueOf(students.size()));
                page.add(o);
            }
            return strOk(page);
        });
        // #56: each student of the head teacher's class, cnt = his reads of the notice
        r.add("safework/getReaderList", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject s : req.store.where("students", "classid", req.user().getString("headteacher"))) {
                JSONObject o = new JSONObject();
                o.put("name", s.getString("name"));
                o.put("cnt", String.valueOf(reads(req.store, req.param("guid"), Collections.singletonList(s))));
                list.add(o);
            }
            return strOk(list);
        });
        // #57: per class of the school, students and how many of them read the notice
        r.add("safework/getClassReadViewById", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : req.store.where("classes", "schoolid", req.user().getString("schoolid"))) {
                List<JSONObject> students = req.store.where("students", "classid", c.getString("id"));
                list.add(LeaveEndpoints.readCount(c, 1, students.size(), reads(req.store, req.param("guid"), students)));
            }
            return strOk(list);
        });
        // the notice page the app shows in its web viewer (notices.example:9207)
        r.open("safework/getSafeWork.shtml", req -> page(req, "safework"));
        // #58: a teacher's sign-in with the scanned code, in the sign-in table
        r.add("teachersign/save", req -> {
            if (req.param("sn") == null) {
                return fail("无效的二维码");
            }
            Date now = new Date();
            JSONObject sign = new JSONObject();
            sign.put("userid", req.user().getString("id"));
            sign.put("name", req.user().getString("name"));
            sign.put("sn", req.param("sn"));
            sign.put("date", new SimpleDateFormat("yyyy-MM-dd").format(now));
            sign.put("signtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
            sign.put("backtime", "");
            return ok(req.store.insert("signs", sign).getString("guid"));
        });
        // h3: binds the display device to a class of the user's school (again binding moves it)
        r.add("lcdset/registlcd", req -> {
            JSONObject c = req.store.find("classes", "id", req.param("classid"));
            if (req.param("guid") == null || c == null || !c.getString("schoolid").equals(req.user().getString("schoolid"))
                    || !c.getString("gradeid").equals(req.param("gradeid"))) {
                return fail("绑定失败：班级不存在");
            }
            req.store.delete("devices", "guid", req.param("guid"));
            JSONObject d = new JSONObject();
            d.put("guid", req.param("guid"));
            d.put("schoolid", c.getString("schoolid"));
            d.put("gradeid", c.getString("gradeid"));
            d.put("classid", c.getString("id"));
            d.put("adduser", req.user().getString("id"));
            req.store.insert("devices", d);
            JSONObject o = ok("");
            o.put("msg", "设备已绑定到" + c.getString("name"));
            return o;
        });
        // #75: a repair request; the description is required
        r.add("maintaince/save", req -> {
            if (req.text("applycontext") == null || req.text("applycontext").trim().isEmpty()) {
                return fail("请填写报修内容");
            }
            JSONObject f = new JSONObject();
            f.put("applycontext", req.text("applycontext"));
            f.put("address", req.text("address"));
            f.put("pic", req.param("pic"));
            f.put("adduser", req.user().getString("id"));
            f.put("addusername", req.user().getString("name"));
            f.put("state", 0);
            return ok(req.store.insert("repairs", f).getString("guid"));
        });
        // #76: the user's own requests, newest (last stored) first
        r.add("maintaince/getQueryList", req -> {
            List<JSONObject> list = req.store.where("repairs", "adduser", req.user().getString("id"));
            Collections.reverse(list);
            return ok(list);
        });
    }

    /** The page of the table's record whose guid is the parameter id: its title and html. */
    static Router.Raw page(Request req, String table) {
        JSONObject n = req.store.find(table, "guid", req.param("id"));
        String html = n == null ? "<p>该内容不存在</p>" : "<h3>" + n.getString("title") + "</h3>" + n.getString("html");
        return new Router.Raw("text/html;charset=UTF-8", ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** BaseStrObjResult: success is the string "success". */
    static JSONObject strOk(Object data) {
        JSONObject o = ok(data);
        o.put("success", "success");
        return o;
    }

    /** How many of the students read the notice. */
    static int reads(Store store, String safeguid, List<JSONObject> students) {
        int n = 0;
        for (JSONObject read : store.where("safeworkReads", "safeguid", safeguid)) {
            for (JSONObject s : students) {
                n += s.getString("guid").equals(read.getString("stuguid")) ? 1 : 0;
            }
        }
        return n;
    }

    static List<JSONObject> newestFirst(List<JSONObject> list) {
        list.sort((a, b) -> b.getString("addtime").compareTo(a.getString("addtime")));
        return list;
    }
}
