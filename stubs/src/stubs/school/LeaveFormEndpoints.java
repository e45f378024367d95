// Stand-in school server (replaces the real school back end): the full leave form (a student's leave with start and
// end half days) and finishing a leave by hand. Records go to the "leaves" table of LeaveEndpoints, so the
// attendance lists and counts show them.
package stubs.school;

import com.alibaba.fastjson.JSONObject;

public class LeaveFormEndpoints extends Endpoints {

    @Override
    protected void register(Router r) {
        r.add("leave/add", req -> {
            JSONObject student = req.store.find("students", "guid", req.param("stuguid"));
            if (student == null) {
                return fail("请选择学生");
            }
            JSONObject l = new JSONObject();
            String error = setTimes(l, req);
            if (error != null) {
                return fail(error);
            }
            l.put("flag", "leave");
            l.put("stuguid", student.getString("guid"));
            l.put("stuname", student.getString("name"));
            l.put("name", student.getString("name"));
            l.put("faceimg", student.getString("faceimg"));
            l.put("classid", student.getString("classid"));
            l.put("type", req.text("illname"));
            l.put("illname", req.text("illname"));
            l.put("reason", req.param("reason"));
            l.put("remark", req.text("remark"));
            l.put("pic", req.param("pic") == null ? "" : req.param("pic"));
            l.put("isNotifyParent", "1".equals(req.param("isNotifyParent")) ? 1 : 0);
            l.put("addtime", LeaveEndpoints.format(new java.util.Date(), "yyyy-MM-dd HH:mm"));
            l.put("adduser", req.user().getString("id"));
            return ok(req.store.insert("leaves", l).getString("guid")).fluentPut("msg", "提交成功");
        });
        // 手工销假: the leave keeps the times it was finished with
        r.add("leave/finish", req -> {
            JSONObject l = req.store.find("leaves", "guid", req.param("id"));
            if (l == null || l.getBooleanValue("cancelled")) {
                return fail("该记录不存在");
            }
            JSONObject changed = (JSONObject) l.clone();
            String error = setTimes(changed, req);
            if (error != null) {
                return fail(error);
            }
            l.putAll(changed);
            l.put("isconfirm", 1);
            return ok("");
        });
    }

    /** Start and end with their half days (上午/下午) and the days between; an end before the start is refused. */
    static String setTimes(JSONObject l, Request req) {
        String start = req.param("starttime"), end = req.param("endtime");
        if (start == null || end == null) {
            return "请选择请假时间";
        }
        String startTag = req.text("starttag"), endTag = req.text("endtag");
        double days = LeaveEndpoints.daysWithin(withTimes(start, end), start.substring(0, 10), end.substring(0, 10)) - 1;
        days += startTag.equals(endTag) ? 0.5 : "上午".equals(startTag) ? 1 : 0;
        if (start.substring(0, 10).compareTo(end.substring(0, 10)) > 0 || days <= 0) {
            return "开始日期要早于结束日期";
        }
        l.put("starttime", start);
        l.put("starttag", startTag);
        l.put("endtime", end);
        l.put("endtag", endTag);
        l.put("days", String.valueOf(days));
        return null;
    }

    static JSONObject withTimes(String start, String end) {
        JSONObject o = new JSONObject();
        o.put("starttime", start);
        o.put("endtime", end);
        return o;
    }
}
