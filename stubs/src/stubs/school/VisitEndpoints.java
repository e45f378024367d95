// Stand-in school server (replaces the real school back end): visitors — one visit by its id (h5) and the decision on
// it (h4), from the seed visits (table `visits`, seed-visit.json, whose type "5" message names its visit in selkey).
package stubs.school;

import com.alibaba.fastjson.JSONObject;

public class VisitEndpoints extends Endpoints {

    @Override
    protected void register(Router r) {
        // h5: the visit; state "0" waits, "1" passed, "2" refused
        r.add("visit/getId", req -> {
            JSONObject visit = req.store.find("visits", "id", req.param("id"));
            return visit == null ? fail("访客记录不存在") : ok(visit);
        });
        // h4: state 1 passes, 2 refuses, the note as remark2; a visit is decided once
        r.add("visit/applay", req -> {
            JSONObject visit = req.store.find("visits", "id", req.param("id"));
            String state = req.param("state");
            if (visit == null) {
                return fail("访客记录不存在");
            }
            if ("1".equals(visit.getString("state")) || "2".equals(visit.getString("state"))) {
                return fail("该访客已审核，不能再次审核");
            }
            if (!"1".equals(state) && !"2".equals(state)) {
                return fail("审核状态不正确");
            }
            visit.put("state", state);
            String note = req.text("remark2");
            visit.put("remark2", note == null ? "" : note);
            return ok("").fluentPut("msg", "1".equals(state) ? "已同意来访" : "已拒绝来访");
        });
    }
}
