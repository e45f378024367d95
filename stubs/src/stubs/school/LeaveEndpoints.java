// Stand-in school server (replaces the real school back end): attendance and leave — leave and halfway-leave records,
// the reason dictionary, sign-in counts and lists (sign-ins are seed data), term statistics, students of a class,
// and the safe-work reading summary that the halfway-leave screen opens.
package stubs.school;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LeaveEndpoints extends Endpoints {

    @Override
    protected void register(Router r) {
        // #66: bare list of the class's leave and halfway records (not cancelled) covering the day
        r.add("leave/getLeaveByClass", req -> leavesOn(req.store, req.param("classid"), day(req)));
        // #67: counters of the day
        r.add("studentsign/getTodaySign", req -> {
            String day = day(req);
            Set<String> onLeave = new LinkedHashSet<>();
            for (JSONObject l : leavesOn(req.store, req.param("classid"), day)) {
                onLeave.add(l.getString("stuguid"));
            }
            JSONObject cnt = new JSONObject();
            cnt.put("totalcnt", req.store.where("students", "classid", req.param("classid")).size());
            cnt.put("signcnt", signed(req.store, req.param("classid"), day).size());
            cnt.put("leavecnt", onLeave.size());
            return ok(cnt);
        });
        // #87: students signed in that day; #86: the others
        r.add("studentsign/getTodadySignDetial", req -> ok(signed(req.store, req.param("classid"), day(req))));
        r.add("studentsign/getTodadyAbsent", req -> {
            List<JSONObject> signed = signed(req.store, req.param("classid"), day(req));
            List<JSONObject> absent = new ArrayList<>();
            for (JSONObject s : req.store.where("students", "classid", req.param("classid"))) {
                if (!contains(signed, s)) {
                    absent.add(face(s, null));
                }
            }
            return ok(absent);
        });
        // #82: per student this term: 事假 days, 病假 days, days signed in
        r.add("studentsign/queryThisTerm", req -> {
            String from = termStart(), to = format(new Date(), "yyyy-MM-dd");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject s : req.store.where("students", "classid", req.param("classid"))) {
                int personal = 0, sick = 0;
                Set<String> signDays = new LinkedHashSet<>();
                for (JSONObject l : req.store.where("leaves", "stuguid", s.getString("guid"))) {
                    if (!l.getBooleanValue("cancelled") && "leave".equals(l.getString("flag"))) {
                        int days = daysWithin(l, from, to);
                        personal += "事假".equals(l.getString("type")) ? days : 0;
                        sick += "病假".equals(l.getString("type")) ? days : 0;
                    }
                }
                for (JSONObject sign : req.store.where("signs", "stuguid", s.getString("guid"))) {
                    if (sign.getString("date").compareTo(from) >= 0 && sign.getString("date").compareTo(to) <= 0) {
                        signDays.add(sign.getString("date"));
                    }
                }
                JSONObject row = new JSONObject();
                row.put("name", s.getString("name"));
                row.put("licnt", personal);
                row.put("icnt", sick);
                row.put("scnt", signDays.size());
                rows.add(row);
            }
            return ok(rows);
        });
        // #78: the reason dictionary, as it is (the app sends no identity with it)
        r.open("dic/getLeaveDic", req -> req.store.object("leaveDic"));
        // #80: a halfway leave of today, with the chosen reasons of the dictionary
        r.add("halfway/apply", req -> {
            JSONObject student = req.store.find("students", "guid", req.param("stuguid"));
            if (student == null) {
                return fail("请选择学生");
            }
            JSONArray reasons = new JSONArray();
            JSONObject dic = req.store.object("leaveDic");
            for (String id : req.ids("reason")) {
                for (String kind : new String[]{"symptom", "illness"}) {
                    for (Object o : dic.getJSONArray(kind)) {
                        if (id.equals(((JSONObject) o).getString("guid"))) {
                            reasons.add(o);
                        }
                    }
                }
            }
            Date now = new Date();
            JSONObject l = new JSONObject();
            l.put("flag", "halfway");
            l.put("stuguid", student.getString("guid"));
            l.put("stuname", student.getString("name"));
            l.put("name", student.getString("name"));
            l.put("faceimg", student.getString("faceimg"));
            l.put("classid", student.getString("classid"));
            l.put("type", "中途离校");
            l.put("reasonList", reasons);
            l.put("reason", req.param("reason"));
            l.put("illname", req.text("illname"));
            l.put("remark", req.text("remark"));
            l.put("isNotifyParent", "1".equals(req.param("isNotifyParent")) || "true".equals(req.param("isNotifyParent")) ? 1 : 0);
            l.put("starttime", format(now, "yyyy-MM-dd HH:mm"));
            l.put("endtime", format(now, "yyyy-MM-dd") + " 23:59");
            l.put("days", "0");
            l.put("adduser", req.user().getString("id"));
            return ok(req.store.insert("leaves", l).getString("guid"));
        });
        // #77 and h13: cancelled records are no longer listed or counted
        r.add("halfway/cancle", LeaveEndpoints::cancel);
        r.add("leave/cancle", LeaveEndpoints::cancel);
        // #95 and #71 (the same path once ".json" is dropped): students of a class, cnt = bound parents
        r.add("student/getStudentByClass", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject s : req.store.where("students", "classid", req.param("classid"))) {
                JSONObject o = (JSONObject) s.clone();
                o.put("cnt", req.store.where("parents", "stuguid", s.getString("guid")).size());
                list.add(o);
            }
            return ok(list);
        });
        // #55: safe-work reading per class of the user's school and in total
        r.add("safework/getClassReadView", req -> {
            String schoolid = req.user().getString("schoolid");
            int items = req.store.where("safework", "schoolid", schoolid).size();
            int should = 0, has = 0;
            List<JSONObject> classes = new ArrayList<>();
            for (JSONObject c : req.store.where("classes", "schoolid", schoolid)) {
                int students = 0, reads = 0;
                for (JSONObject s : req.store.where("students", "classid", c.getString("id"))) {
                    students++;
                    reads += req.store.where("safeworkReads", "stuguid", s.getString("guid")).size();
                }
                classes.add(readCount(c, items, students * items, reads));
                should += students * items;
                has += reads;
            }
            JSONObject o = new JSONObject();
            o.put("success", "success");
            o.put("classdata", classes);
            o.put("schooldata", readCount(new JSONObject(), items, should, has));
            return o;
        });
    }

    static Object cancel(Request req) {
        JSONObject l = req.store.find("leaves", "guid", req.param("id"));
        if (l == null || l.getBooleanValue("cancelled")) {
            return fail("该记录不存在");
        }
        l.put("cancelled", true);
        return ok("");
    }

    /** The day asked for (yyyy-MM-dd), today when absent. */
    static String day(Request req) {
        String d = req.param("starttime");
        return d == null ? format(new Date(), "yyyy-MM-dd") : d.substring(0, Math.min(10, d.length()));
    }

    /** Records of the class, not cancelled, whose start..end days include the day. */
    static List<JSONObject> leavesOn(Store store, String classid, String day) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject l : store.where("leaves", "classid", classid)) {
            if (!l.getBooleanValue("cancelled") && l.getString("starttime").substring(0, 10).compareTo(day) <= 0
                    && l.getString("endtime").substring(0, 10).compareTo(day) >= 0) {
                found.add(l);
            }
        }
        return found;
    }

    /** FaceInfo of each student of the class with a sign-in that day. */
    static List<JSONObject> signed(Store store, String classid, String day) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : store.where("students", "classid", classid)) {
            for (JSONObject sign : store.where("signs", "stuguid", s.getString("guid"))) {
                if (day.equals(sign.getString("date")) && !contains(list, s)) {
                    list.add(face(s, sign));
                }
            }
        }
        return list;
    }

    static boolean contains(List<JSONObject> faces, JSONObject student) {
        for (JSONObject f : faces) {
            if (student.getString("guid").equals(f.getString("stuguid"))) {
                return true;
            }
        }
        return false;
    }

    static JSONObject face(JSONObject student, JSONObject sign) {
        JSONObject f = new JSONObject();
        f.put("guid", student.getString("guid"));
        f.put("stuguid", student.getString("guid"));
        f.put("name", student.getString("name"));
        f.put("faceimg", student.getString("faceimg"));
        if (sign != null) {
            f.put("signtime", sign.getString("signtime"));
            f.put("backtime", sign.getString("backtime"));
        }
        return f;
    }

    /** Days of the record's start..end that fall within from..to. */
    static int daysWithin(JSONObject leave, String from, String to) {
        Calendar c = Calendar.getInstance();
        c.setTime(parse(leave.getString("starttime").substring(0, 10)));
        String end = leave.getString("endtime").substring(0, 10);
        int days = 0;
        for (String d = format(c.getTime(), "yyyy-MM-dd"); d.compareTo(end) <= 0; c.add(Calendar.DAY_OF_MONTH, 1),
                d = format(c.getTime(), "yyyy-MM-dd")) {
            days += d.compareTo(from) >= 0 && d.compareTo(to) <= 0 ? 1 : 0;
        }
        return days;
    }

    /** The term began on the latest 1 September or 1 February not after today. */
    static String termStart() {
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR) - (month < Calendar.FEBRUARY ? 1 : 0);
        return month >= Calendar.FEBRUARY && month < Calendar.SEPTEMBER ? year + "-02-01" : year + "-09-01";
    }

    static JSONObject readCount(JSONObject c, int items, int should, int has) {
        JSONObject o = new JSONObject();
        o.put("classid", c.getString("id"));
        o.put("classname", c.getString("name"));
        o.put("schoolid", c.getString("schoolid"));
        o.put("tcnt", String.valueOf(items));
        o.put("stucnt", String.valueOf(should));
        o.put("shoudreadcnt", String.valueOf(should));
        o.put("hascnt", String.valueOf(has));
        return o;
    }

    static String format(Date d, String pattern) {
        return new SimpleDateFormat(pattern).format(d);
    }

    static Date parse(String day) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(day);
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(day, e);
        }
    }
}
