// Stand-in school server (replaces the real school back end): the in-memory data, seeded from stubs/school/seed*.json.
// Tables are lists of JSONObject records, named as in the seed files (schools, grades, classes, users, students, ...).
package stubs.school;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

    /** Folder of seed.json, seed-<area>.json and static/ (system property school.seed.dir). */
    static final File DIR = new File(System.getProperty("school.seed.dir", "stubs/school"));

    private JSONObject data;
    private final Map<String, byte[]> files = new HashMap<>();

    Store() {
        reset();
    }

    /** Back to the seed state: seed.json, then every seed-<area>.json. */
    synchronized void reset() {
        File[] seeds = DIR.listFiles((d, n) -> n.startsWith("seed") && n.endsWith(".json"));
        if (seeds == null) {
            throw new IllegalStateException("no seed folder " + DIR.getAbsolutePath());
        }
        Arrays.sort(seeds, (a, b) -> a.getName().equals("seed.json") ? -1
                : b.getName().equals("seed.json") ? 1 : a.getName().compareTo(b.getName()));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        data = new JSONObject();
        files.clear();
        for (File f : seeds) {
            try {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                JSONObject seed = JSON.parseObject(text.replace("${today}", today));
                for (String key : seed.keySet()) {
                    Object v = seed.get(key);
                    if (v instanceof JSONArray && data.get(key) instanceof JSONArray) {
                        data.getJSONArray(key).addAll((JSONArray) v);
                    } else if (v instanceof JSONObject && data.get(key) instanceof JSONObject) {
                        data.getJSONObject(key).putAll((JSONObject) v);
                    } else {
                        data.put(key, v);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The records of a table (created empty when absent); change it in place. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized List<JSONObject> table(String name) {
        if (!(data.get(name) instanceof JSONArray)) {
            data.put(name, new JSONArray());
        }
        return (List) data.getJSONArray(name);
    }

    /** A seed section that is one object (e.g. leaveDic). */
    public synchronized JSONObject object(String name) {
        return data.getJSONObject(name);
    }

    /** The records whose field equals value (compared as strings). */
    public synchronized List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject o : table(table)) {
            if (String.valueOf(value).equals(o.getString(field))) {
                found.add(o);
            }
        }
        return found;
    }

    /** The first record whose field equals value, or null. */
    public synchronized JSONObject find(String table, String field, Object value) {
        List<JSONObject> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds a record; gives it a guid and an addtime (yyyy-MM-dd HH:mm:ss) where it has none. */
    public synchronized JSONObject insert(String table, JSONObject record) {
        if (record.getString("guid") == null) {
            record.put("guid", guid());
        }
        if (record.getString("addtime") == null) {
            record.put("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        table(table).add(record);
        return record;
    }

    /** Removes the records whose field equals value; returns how many. */
    public synchronized int delete(String table, String field, Object value) {
        List<JSONObject> found = where(table, field, value);
        table(table).removeAll(found);
        return found.size();
    }

    /** Uploaded files by path (e.g. "upload/ab12.jpg"). */
    public Map<String, byte[]> files() {
        return files;
    }

    public static String guid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
