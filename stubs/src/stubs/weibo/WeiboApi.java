// Stand-in for the Weibo web API (https://api.weibo.com, not reachable here): the one call a Weibo sign-in makes,
// 2/users/show.json (access_token, uid -> the user's profile). It answers on the WeChat API stand-in's HTTPS server
// (port 443, the address api.weibo.com resolves to; the hosts file maps it, the certificate names it).
// A test says whose token is whose: WeiboApi.startShared().weiboUser(token, uid, screenName); any other token gets
// Weibo's error answer 21332 (invalid token), a registered token with another uid 20003 (no such user).
package stubs.weibo;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.wechat.WeChatApi;

public class WeiboApi {

    private static WeiboApi shared;

    /** access_token -> profile */
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();

    public static synchronized WeiboApi startShared() {
        if (shared == null) {
            WeiboApi api = new WeiboApi();
            WeChatApi.startShared().serve("/2/users/show.json", api::answer);
            shared = api;
        }
        shared.tokens.clear();
        return shared;
    }

    /** This access token is the Weibo user uid / screenName. */
    public WeiboApi weiboUser(String token, String uid, String screenName) {
        JSONObject p = new JSONObject();
        p.put("id", uid);
        p.put("screen_name", screenName);
        p.put("profile_image_url", "");
        tokens.put(token, p);
        return this;
    }

    private void answer(HttpExchange ex) throws java.io.IOException {
        Map<String, String> q = WeChatApi.query(ex);
        JSONObject p = tokens.get(String.valueOf(q.get("access_token")));
        JSONObject answer = new JSONObject();
        if (p == null || !p.getString("id").equals(q.get("uid"))) {
            answer.put("error", p == null ? "invalid_access_token" : "User does not exists!");
            answer.put("error_code", p == null ? 21332 : 20003);
            answer.put("request", "/2/users/show.json");
            WeChatApi.send(ex, 400, answer);
        } else {
            WeChatApi.send(ex, 200, p);
        }
    }
}
