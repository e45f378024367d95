// Stand-in school server (replaces the real school back end): base of the classes that add one area's endpoints.
// See Router for how an area adds endpoints and seed data.
package stubs.school;

import com.alibaba.fastjson.JSONObject;

public abstract class Endpoints {

    protected abstract void register(Router r);

    /** BaseObjResult with success:true. */
    public static JSONObject ok(Object data) {
        JSONObject o = new JSONObject();
        o.put("success", true);
        o.put("msg", "");
        o.put("data", data);
        return o;
    }

    /** BaseObjResult with success:false and a message the app shows. */
    public static JSONObject fail(String msg) {
        JSONObject o = new JSONObject();
        o.put("success", false);
        o.put("msg", msg);
        return o;
    }
}
