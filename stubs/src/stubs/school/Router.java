// Stand-in school server (replaces the real school back end): the path → handler table.
//
// How an area adds endpoints and seed data:
//  1. Write one class in this package, e.g. `class LeaveEndpoints extends Endpoints`, whose register(Router r) calls
//     r.add("leave/getLeaveByClass", req -> ...) for each path (under /display-rest/, without ".json": both `x` and
//     `x.json` reach it). r.add(...) paths need a logged-in user (req.user(), from the Authorization header the app
//     sends); r.open(...) paths need none (login, tokens, the :9207 pages and uploads). A path ending in "/" is a
//     prefix (e.g. "upload/"). A handler returns what is sent as JSON (Endpoints.ok/fail, a JSONObject, a List for the
//     bare-array answers) or a Raw (page, image).
//  2. Add `new LeaveEndpoints()` to SchoolServer.AREAS (the only line of another file to touch).
//  3. Seed data: stubs/school/seed-<area>.json, loaded after seed.json if present; its top-level arrays are appended
//     to the tables of the same name (new names make new tables), its objects are merged. "${today}" in a seed file
//     becomes today's date (yyyy-MM-dd). Handlers read and change the data through req.store (Store).
package stubs.school;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Router {

    /** One endpoint: computes the answer from the request and the store. */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /** A non-JSON answer (page, stored file). */
    public static class Raw {
        final String contentType;
        final byte[] body;

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();

    /** A path that needs the identity of a user. */
    public void add(String path, Handler handler) {
        routes.put(key(path), handler);
    }

    /** A path that anyone may call. */
    public void open(String path, Handler handler) {
        add(path, handler);
        open.add(key(path));
    }

    Object dispatch(Request req) throws Exception {
        String key = key(req.path);
        String found = routes.containsKey(key) ? key : null;
        for (String k : routes.keySet()) {
            if (found == null && k.endsWith("/") && key.startsWith(k)) {
                found = k;
            }
        }
        if (found == null) {
            return Endpoints.fail("没有这个接口: " + req.path);
        }
        if (!open.contains(found) && req.user() == null) {
            return Endpoints.fail("请先登录");
        }
        return routes.get(found).handle(req);
    }

    /** "/display-rest//sys/toLogin.json" → "sys/toLogin". */
    static String key(String path) {
        String k = path.replaceAll("/{2,}", "/");
        k = k.startsWith("/") ? k.substring(1) : k;
        k = k.startsWith("display-rest/") ? k.substring("display-rest/".length()) : k;
        return k.endsWith(".json") ? k.substring(0, k.length() - 5) : k;
    }
}
