// Stand-in school server (replaces the real school back end): the school's teacher accounts — a teacher's classes
// (flag 2 = the head-teacher class), the school's teachers with their class names, editing name, classes and head-teacher class, deleting the account.
package stubs.school;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class TeacherAdminEndpoints extends Endpoints {

    @Override
    protected void register(Router r) {
        r.add("teacher/getTeacherClass", req -> {
            JSONObject teacher = req.store.find("users", "id", req.param("id"));
            if (teacher == null) {
                return fail("该账号不存在");
            }
            List<JSONObject> list = new ArrayList<>();
            for (String id : teacher.getString("classids").split(",")) {
                JSONObject c = req.store.find("classes", "id", id);
                if (c != null) {
                    list.add(classNode(c, 1));
                    if (id.equals(teacher.getString("headteacher"))) {
                        list.add(classNode(c, 2));
                    }
                }
            }
            return ok(list);
        });
        // classids: the school, the grades and the classes, comma-joined; headclassid "0" = none
        r.add("teacher/update", req -> {
            JSONObject teacher = req.store.find("users", "id", req.param("id"));
            if (teacher == null) {
                return fail("该账号不存在");
            }
            List<String> classes = new ArrayList<>();
            for (String id : req.ids("classids")) {
                if (req.store.find("classes", "id", id) != null) {
                    classes.add(id);
                }
            }
            teacher.put("name", req.text("name"));
            teacher.put("classids", String.join(",", classes));
            teacher.put("headteacher", Integer.parseInt(req.param("headclassid")));
            return ok(teacher);
        });
        r.add("teacher/getSchoolTeachers", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject u : req.store.where("users", "schoolid", req.param("schoolid"))) {
                List<String> names = new ArrayList<>();
                for (String id : String.valueOf(u.getString("classids")).split(",")) {
                    JSONObject c = req.store.find("classes", "id", id);
                    if (c != null) {
                        names.add(c.getString("classname"));
                    }
                }
                JSONObject t = new JSONObject();
                t.put("id", u.getString("id"));
                t.put("name", u.getString("name"));
                t.put("classnames", String.join(",", names));
                list.add(t);
            }
            return ok(list);
        });
        r.add("teacher/delete", req -> req.store.delete("users", "id", req.param("id")) > 0 ? ok("") : fail("该账号不存在"));
    }

    static JSONObject classNode(JSONObject c, int flag) {
        JSONObject n = SchoolEndpoints.node(c, c.getString("gradeid"), c.getString("gradename"), flag);
        n.put("classid", c.getString("id"));
        return n;
    }
}
