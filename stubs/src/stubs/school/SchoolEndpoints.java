// Stand-in school server (replaces the real school back end): the school → grade → class tree.
package stubs.school;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SchoolEndpoints extends Endpoints {

    @Override
    protected void register(Router r) {
        // #49: bare list of SchoolTreeInfo; leaves (classes) have no children
        r.add("school/schooltreeList", req -> {
            String schoolid = req.user().getString("schoolid");
            List<JSONObject> tree = new ArrayList<>();
            for (JSONObject school : req.store.where("schools", "id", schoolid)) {
                JSONObject sn = node(school, "0", "", 0);
                List<JSONObject> grades = new ArrayList<>();
                for (JSONObject grade : req.store.where("grades", "schoolid", schoolid)) {
                    JSONObject gn = node(grade, school.getString("id"), school.getString("name"), 1);
                    List<JSONObject> classes = new ArrayList<>();
                    for (JSONObject c : req.store.where("classes", "gradeid", grade.getString("id"))) {
                        JSONObject cn = node(c, grade.getString("id"), grade.getString("name"), 2);
                        cn.put("classid", c.getString("id"));
                        classes.add(cn);
                    }
                    gn.put("children", classes);
                    grades.add(gn);
                }
                sn.put("children", grades);
                tree.add(sn);
            }
            return tree;
        });
    }

    /** flag: 0 school, 1 grade, 2 class (SchoolTreeInfo.flag is an int). */
    static JSONObject node(JSONObject o, String pid, String parentName, int flag) {
        JSONObject n = new JSONObject();
        n.put("id", o.getString("id"));
        n.put("text", o.getString("name"));
        n.put("name", o.getString("name"));
        n.put("pid", pid);
        n.put("parentName", parentName);
        n.put("flag", flag);
        return n;
    }
}
