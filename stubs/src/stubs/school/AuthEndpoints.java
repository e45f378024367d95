// Stand-in school server (replaces the real school back end): login, tokens, password and phone change.
package stubs.school;

import com.alibaba.fastjson.JSONObject;

public class AuthEndpoints extends Endpoints {

    @Override
    protected void register(Router r) {
        // #3: the identity the app sends (Authorization header), or params username/password
        r.open("sys/toLogin", req -> {
            String[] up = req.basic();
            JSONObject u = up != null ? req.account(up[0], up[1]) : req.account(req.param("username"), req.param("password"));
            return u == null ? fail("用户名或密码错误") : ok(u);
        });
        // #85, #88: the Basic header there carries the client id, not a user: credentials come as params
        Router.Handler token = req -> {
            JSONObject u = req.account(req.param("username"), req.param("password"));
            if (u == null) {
                return fail("用户名或密码错误");
            }
            JSONObject t = new JSONObject();
            t.put("token", Store.guid());
            t.put("userid", u.getString("guid"));
            req.store.insert("tokens", t);
            JSONObject o = ok(t.getString("token"));
            o.put("access_token", t.getString("token"));
            return o;
        };
        r.open("oauth/token", token);
        // #88 also asks for the app's client id in the Basic header, as an OAuth token endpoint does
        r.open("getToken", req -> req.basic() != null && "CLIENT_ID".equals(req.basic()[0]) ? token.handle(req) : fail("客户端认证失败"));
        // #22: the new MD5 replaces the old one; the user's tokens end with it
        r.add("sys/modifypwd", req -> {
            String pwd = req.param("newpwd");
            if (pwd == null) {
                return fail("新密码不能为空");
            }
            req.user().put("password", pwd.toLowerCase());
            req.store.delete("tokens", "userid", req.user().getString("guid"));
            return ok("");
        });
        // #32
        r.add("sys/modifyphone", req -> {
            req.user().put("mobile", req.param("mobile") == null ? "" : req.param("mobile"));
            req.user().put("tel", req.param("tel") == null ? "" : req.param("tel"));
            return ok("");
        });
    }
}
