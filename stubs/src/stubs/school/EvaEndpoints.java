// Stand-in school server (replaces the real school back end): evaluation of students (德育点评) — review items
// (reviewItems, reviewIcons), review records (reviews), review groups (reviewGroups, reviewGroupUsers) and the face
// compare on :9207 over the stored face records (faces: {stuguid, img URL}). Seed: stubs/school/seed-eva.json.
package stubs.school;

import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class EvaEndpoints extends Endpoints {

    @Override
    protected void register(Router r) {
        // #65: the teacher's classes with the net score of this week
        r.add("studentReview/getReviewByClass", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (String classid : req.user().getString("classids").split(",")) {
                JSONObject c = req.store.find("classes", "id", classid);
                if (c == null) {
                    continue;
                }
                float score = 0;
                for (JSONObject rec : records(req, classid, period("2"), false)) {
                    score += rec.getFloatValue("score");
                }
                JSONObject o = new JSONObject();
                o.put("classid", classid);
                o.put("name", c.getString("name"));
                o.put("score", score);
                o.put("cnt", req.store.where("students", "classid", classid).size());
                list.add(o);
            }
            return ok(list);
        });
        // #68: the students of a class with their praise (incr) and deduction (descr) sums in the period
        r.add("studentReview/getQueryList", req -> {
            List<JSONObject> recs = records(req, req.param("classid"), period(req.param("queryFlag")),
                    "1".equals(req.param("isself")));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject s : req.store.where("students", "classid", req.param("classid"))) {
                JSONObject o = (JSONObject) s.clone();
                float[] sums = sums(recs, s.getString("guid"));
                o.put("incr", sums[0]);
                o.put("descr", sums[1]);
                list.add(o);
            }
            return ok(list);
        });
        // #69: bare list of the school's review items
        r.add("reviewItem/getQueryList", req -> req.store.where("reviewItems", "schoolid", req.user().getString("schoolid")));
        // #92: the system icon set
        r.add("reviewItem/getIcon", req -> ok(req.store.table("reviewIcons")));
        // #93: create or edit a review item; a positive score makes it praise (1), else "to improve" (2)
        r.add("reviewItem/save", req -> {
            JSONObject item = req.param("guid") == null ? null : req.store.find("reviewItems", "guid", req.param("guid"));
            if (item == null) {
                item = new JSONObject();
                item.put("schoolid", req.user().getString("schoolid"));
                item.put("adduser", req.user().getString("id"));
                item = req.store.insert("reviewItems", item);
            }
            float score = Float.parseFloat(req.param("score"));
            item.put("title", req.text("title"));
            item.put("score", score);
            item.put("icon", req.param("icon"));
            item.put("ispraise", score > 0 ? 1 : 2);
            item.put("isbase", req.param("isbase"));
            item.put("sort", req.param("sort"));
            return ok(item.getString("guid"));
        });
        // #94
        r.add("reviewItem/delete", req -> req.store.delete("reviewItems", "guid", req.param("id")) > 0
                ? ok("") : fail("点评项不存在"));
        // #70: one record per chosen student (an item, or a text comment)
        r.add("studentReview/addReview", req -> {
            List<String> guids = req.ids("stuguid");
            String[] names = String.valueOf(req.text("names")).split(",");
            for (int i = 0; i < guids.size(); i++) {
                JSONObject s = req.store.find("students", "guid", guids.get(i));
                addRecord(req, guids.get(i), s != null ? s.getString("name") : i < names.length ? names[i] : "", 0, null, null);
            }
            return guids.isEmpty() ? fail("请选择学生") : ok("").fluentPut("msg", "点评成功");
        });
        // #72: a whole-class record, or one record per member of a group
        r.add("studentReview/addReviewAllClass", req -> {
            String groupid = req.param("groupid");
            if (groupid == null) {
                addRecord(req, "", "", 1, null, null);
            } else {
                for (JSONObject m : req.store.where("reviewGroupUsers", "groupid", groupid)) {
                    JSONObject s = req.store.find("students", "guid", m.getString("stuguid"));
                    addRecord(req, m.getString("stuguid"), s == null ? "" : s.getString("name"), 0, groupid, req.text("groupname"));
                }
            }
            return ok("点评成功");
        });
        // #73: the sums and the records of a class or one student in the period
        r.add("studentReview/getStatis", req -> {
            String stuguid = req.param("stuguid");
            List<JSONObject> recs = new ArrayList<>();
            for (JSONObject rec : records(req, req.param("classid"), period(req.param("queryFlag")), "1".equals(req.param("isself")))) {
                if (stuguid == null || stuguid.equals(rec.getString("stuguid")) || rec.getIntValue("isallclass") == 1) {
                    recs.add(rec);
                }
            }
            recs.sort((a, b) -> Long.compare(b.getLongValue("addtime"), a.getLongValue("addtime")));
            float[] sums = sums(recs, null);
            JSONObject good = new JSONObject();
            good.put("isprise", 1);
            good.put("score", sums[0]);
            JSONObject bad = new JSONObject();
            bad.put("isprise", 2);
            bad.put("score", sums[1]);
            JSONObject o = new JSONObject();
            o.put("success", true);
            o.put("score", Arrays.asList(good, bad));
            o.put("record", recs);
            return o;
        });
        // #74 (a student's record) and #111 (a whole-class record): remove exactly the record named by id
        r.add("studentReview/cancleReview", req -> cancel(req, 0));
        r.add("studentReview/cancleReviewAllClass", req -> cancel(req, 1));
        // groups of a class, with the week's sums over their members
        r.add("studentReviewGroup/getGroupByClass", req -> {
            List<JSONObject> recs = records(req, req.param("classid"), period("2"), false);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : req.store.where("reviewGroups", "classid", req.param("classid"))) {
                JSONObject o = (JSONObject) g.clone();
                List<JSONObject> users = members(req, g, recs);
                float incr = 0, descr = 0;
                for (JSONObject u : users) {
                    incr += u.getFloatValue("incr");
                    descr += u.getFloatValue("descr");
                }
                o.put("cnt", users.size());
                o.put("incr", incr);
                o.put("descr", descr);
                o.put("userList", users);
                list.add(o);
            }
            return ok(list);
        });
        r.add("studentReviewGroup/getGroupUser", req -> {
            JSONObject g = req.store.find("reviewGroups", "guid", req.param("groupid"));
            return g == null ? fail("小组不存在") : ok(members(req, g, records(req, g.getString("classid"), period("2"), false)));
        });
        r.add("studentReviewGroup/addGroup", req -> {
            if (req.text("groupname") == null) {
                return fail("请输入小组名称");
            }
            JSONObject g = new JSONObject();
            g.put("classid", req.param("classid"));
            g.put("groupname", req.text("groupname"));
            return ok(req.store.insert("reviewGroups", g).getString("guid")).fluentPut("msg", "创建成功");
        });
        r.add("studentReviewGroup/modifyGroup", req -> {
            JSONObject g = req.store.find("reviewGroups", "guid", req.param("guid"));
            if (g == null || req.text("groupname") == null) {
                return fail("修改失败");
            }
            g.put("groupname", req.text("groupname"));
            return ok("").fluentPut("msg", "修改成功");
        });
        r.add("studentReviewGroup/delGroup", req -> {
            if (req.store.delete("reviewGroups", "guid", req.param("groupid")) == 0) {
                return fail("小组不存在");
            }
            req.store.delete("reviewGroupUsers", "groupid", req.param("groupid"));
            return ok("").fluentPut("msg", "小组已解散");
        });
        r.add("studentReviewGroup/addGroupUser", req -> {
            for (String stuguid : req.ids("stuguid")) {
                if (member(req, req.param("groupid"), stuguid) == null) {
                    JSONObject m = new JSONObject();
                    m.put("groupid", req.param("groupid"));
                    m.put("stuguid", stuguid);
                    req.store.table("reviewGroupUsers").add(m);
                }
            }
            return ok("");
        });
        r.add("studentReviewGroup/delGroupUser", req -> {
            for (String stuguid : req.ids("stuguid")) {
                req.store.table("reviewGroupUsers").remove(member(req, req.param("groupid"), stuguid));
            }
            return ok("");
        });
        // :9207 face compare: the school's stored faces ranked by their likeness to the uploaded photo
        r.open("face/compareList.do", req -> {
            if (req.files.isEmpty()) {
                return fail("没有收到照片");
            }
            byte[] photo = req.files.get(0).bytes;
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject face : req.store.table("faces")) {
                JSONObject s = req.store.find("students", "guid", face.getString("stuguid"));
                byte[] stored = s == null ? null : fileOf(req.store, face.getString("img"));
                if (stored == null || !s.getString("schoolid").equals(req.param("schoolid"))) {
                    continue;
                }
                JSONObject c = req.store.find("classes", "id", s.getString("classid"));
                JSONObject data = new JSONObject();
                data.put("guid", s.getString("guid"));
                data.put("name", s.getString("name"));
                data.put("classid", s.getString("classid"));
                data.put("classname", c == null ? "" : c.getString("name"));
                data.put("img", face.getString("img"));
                JSONObject o = new JSONObject();
                o.put("score", likeness(photo, stored));
                o.put("data", data);
                list.add(o);
            }
            list.sort((a, b) -> Float.compare(b.getFloatValue("score"), a.getFloatValue("score")));
            return list.isEmpty() ? fail("未识别到学生") : ok(list);
        });
    }

    /** [start, end) in ms of a query period: 1 today, 2 this week, 3 last week, 4 this month, 5 last 365 days, 6 last month. */
    static long[] period(String flag) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int field = Calendar.DAY_OF_MONTH;
        int back = 0;
        switch (flag == null ? "2" : flag) {
            case "1":
                break;
            case "5":
                c.add(Calendar.DAY_OF_MONTH, 1);
                long end = c.getTimeInMillis();
                c.add(Calendar.DAY_OF_MONTH, -366);
                return new long[]{c.getTimeInMillis(), end};
            case "4":
            case "6":
                c.set(Calendar.DAY_OF_MONTH, 1);
                field = Calendar.MONTH;
                back = "6".equals(flag) ? 1 : 0;
                break;
            default: // weeks start on Monday
                c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                field = Calendar.WEEK_OF_YEAR;
                back = "3".equals(flag) ? 1 : 0;
        }
        c.add(field, -back);
        long start = c.getTimeInMillis();
        c.add(field, 1);
        return new long[]{start, c.getTimeInMillis()};
    }

    /** The class's records added in the period (only the asking teacher's when self). */
    private static List<JSONObject> records(Request req, String classid, long[] period, boolean self) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject rec : req.store.where("reviews", "classid", classid)) {
            long t = rec.getLongValue("addtime");
            if (t >= period[0] && t < period[1] && (!self || req.user().getString("id").equals(rec.getString("adduser")))) {
                found.add(rec);
            }
        }
        return found;
    }

    /** {sum of positive scores, sum of negative scores} of a student's records (whole-class ones count too); all when stuguid is null. */
    private static float[] sums(List<JSONObject> recs, String stuguid) {
        float[] sums = new float[2];
        for (JSONObject rec : recs) {
            if (stuguid == null || stuguid.equals(rec.getString("stuguid")) || rec.getIntValue("isallclass") == 1) {
                float s = rec.getFloatValue("score");
                sums[s > 0 ? 0 : 1] += s;
            }
        }
        return sums;
    }

    private static void addRecord(Request req, String stuguid, String stuname, int allClass, String groupid, String groupname) {
        JSONObject rec = new JSONObject();
        rec.put("classid", req.param("classid"));
        rec.put("stuguid", stuguid);
        rec.put("stuname", stuname);
        rec.put("itemid", req.param("itemid"));
        rec.put("itemname", req.text("itemname"));
        rec.put("score", req.param("score") == null ? 0 : Float.parseFloat(req.param("score")));
        rec.put("icon", req.param("icon"));
        rec.put("isprise", req.param("isprise"));
        rec.put("isallclass", allClass);
        rec.put("groupid", groupid);
        rec.put("groupname", groupname);
        rec.put("textMsg", req.text("textMsg"));
        rec.put("adduser", req.user().getString("id"));
        rec.put("addusername", req.user().getString("name"));
        rec.put("addtime", System.currentTimeMillis());
        req.store.insert("reviews", rec);
    }

    private static Object cancel(Request req, int allClass) {
        JSONObject rec = req.store.find("reviews", "guid", req.param("id"));
        if (rec == null || rec.getIntValue("isallclass") != allClass || !rec.getString("classid").equals(req.param("classid"))) {
            return fail("点评不存在");
        }
        req.store.table("reviews").remove(rec);
        return ok("").fluentPut("msg", "已取消点评");
    }

    /** The members of a group as EvaGroupUser records with their sums over recs. */
    private static List<JSONObject> members(Request req, JSONObject g, List<JSONObject> recs) {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject m : req.store.where("reviewGroupUsers", "groupid", g.getString("guid"))) {
            JSONObject s = req.store.find("students", "guid", m.getString("stuguid"));
            if (s == null) {
                continue;
            }
            float[] sums = sums(recs, s.getString("guid"));
            JSONObject u = new JSONObject();
            u.put("groupid", g.getString("guid"));
            u.put("groupname", g.getString("groupname"));
            u.put("guid", s.getString("guid"));
            u.put("name", s.getString("name"));
            u.put("faceimg", s.getString("faceimg"));
            u.put("incr", sums[0]);
            u.put("descr", sums[1]);
            users.add(u);
        }
        return users;
    }

    private static JSONObject member(Request req, String groupid, String stuguid) {
        for (JSONObject m : req.store.where("reviewGroupUsers", "groupid", groupid)) {
            if (stuguid.equals(m.getString("stuguid"))) {
                return m;
            }
        }
        return null;
    }

    /** The bytes of a file this server serves (an upload or a shipped static file), by its URL. */
    private static byte[] fileOf(Store store, String url) throws IOException {
        String key = url == null ? "" : Router.key(url.replaceFirst("^https?://[^/]+", ""));
        File f = new File(Store.DIR, key);
        return store.files().containsKey(key) ? store.files().get(key) : f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** 1 - mean difference of the two images' 8×8 grey thumbnails (0..1); equal bytes score 1, undecodable ones 0. */
    static float likeness(byte[] a, byte[] b) throws IOException {
        if (Arrays.equals(a, b)) {
            return 1f;
        }
        int[] ta = thumb(a), tb = thumb(b);
        if (ta == null || tb == null) {
            return 0f;
        }
        float diff = 0;
        for (int i = 0; i < ta.length; i++) {
            diff += Math.abs(ta[i] - tb[i]);
        }
        return 1f - diff / ta.length / 255f;
    }

    private static int[] thumb(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            return null;
        }
        BufferedImage grey = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = grey.createGraphics();
        g.drawImage(image, 0, 0, 8, 8, null);
        g.dispose();
        return grey.getRaster().getPixels(0, 0, 8, 8, (int[]) null);
    }
}
