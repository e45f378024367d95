// Stand-in school server (replaces the real school back end): health checks (temperature, symptoms, remark) of
// students, submitted by list, voice or face, listed by day, edited and deleted (J42, endpoints 401-404).
package stubs.school;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SarsEndpoints extends Endpoints {

    @Override
    protected void register(Router r) {
        // #401: data = [{name, remark, temperature, stuguid, reason: "g1,g2"}], one record each
        r.add("sars/add", req -> {
            JSONArray items = JSON.parseArray(req.param("data"));
            if (items == null || items.isEmpty()) {
                return fail("请选择学生");
            }
            for (Object o : items) {
                JSONObject rec = fill(new JSONObject(), (JSONObject) o, req, "name", "stuguid");
                rec.put("addtime", LeaveEndpoints.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                req.store.insert("sars", rec);
            }
            return ok("").fluentPut("msg", "提交成功");
        });
        // #402: bare list of the day's records (classid, ispic: when given), with their students' code and face
        r.add("sars/getList", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject rec : req.store.table("sars")) {
                if (rec.getString("addtime").startsWith(req.param("date"))
                        && matches(rec, "classid", req.param("classid")) && matches(rec, "ispic", req.param("ispic"))) {
                    JSONObject o = new JSONObject(rec);
                    JSONObject student = req.store.find("students", "guid", rec.getString("stuguid"));
                    o.put("stucode", student == null ? "" : student.getString("stucode"));
                    o.put("faceimg", student == null ? "" : student.getString("faceimg"));
                    o.put("reasonList", reasons(req, rec.getString("reason")));
                    list.add(o);
                }
            }
            return list;
        });
        // #403: data = [{name, remark, temperature, stuguid (here the record's guid), reason}], the record's new values
        r.add("sars/update", req -> {
            JSONObject rec = req.store.find("sars", "guid", req.param("guid"));
            if (rec == null) {
                return fail("记录不存在");
            }
            fill(rec, JSON.parseArray(req.param("data")).getJSONObject(0), req);
            return ok("").fluentPut("msg", "修改成功");
        });
        // #404
        r.add("sars/delete", req -> req.store.delete("sars", "guid", req.param("guid")) == 0 ? fail("记录不存在") : ok("").fluentPut("msg", "删除成功"));
    }

    private static JSONObject fill(JSONObject rec, JSONObject item, Request req, String... more) {
        List<String> keys = new ArrayList<>(Arrays.asList("remark", "temperature", "reason"));
        keys.addAll(Arrays.asList(more));
        for (String k : keys) {
            rec.put(k, item.getString(k) == null ? "" : item.getString(k));
        }
        rec.put("ispic", req.param("ispic"));
        rec.put("classid", req.param("classid"));
        rec.put("userid", req.user().getString("guid"));
        return rec;
    }

    private static boolean matches(JSONObject rec, String field, String value) {
        return value == null || value.isEmpty() || value.equals(rec.getString(field));
    }

    private static JSONArray reasons(Request req, String ids) {
        JSONArray list = new JSONArray();
        for (Object o : req.store.object("leaveDic").getJSONArray("symptom")) {
            if (("," + ids + ",").contains("," + ((JSONObject) o).getString("guid") + ",")) {
                list.add(o);
            }
        }
        return list;
    }
}
