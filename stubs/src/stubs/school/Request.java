// Stand-in school server (replaces the real school back end): one request, its parameters parsed leniently
// (query, form, multipart or JSON body; percent-decoding at byte level), its uploaded files and its user.
package stubs.school;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Request {

    /** One file part of a multipart body. */
    public static class Part {
        public final String field;
        public final String filename;
        public final byte[] bytes;

        Part(String field, String filename, byte[] bytes) {
            this.field = field;
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String path;
    public final Store store;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final List<Part> files = new ArrayList<>();
    private final String authorization;
    private JSONObject user;
    private boolean userResolved;

    Request(HttpExchange ex, Store store) throws IOException {
        this.store = store;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getRawPath();
        authorization = ex.getRequestHeaders().getFirst("Authorization");
        parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, type);
        } else if (text.trim().startsWith("{")) {
            JSONObject json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            for (String k : json.keySet()) {
                put(k, json.getString(k));
            }
        } else {
            parseForm(text, StandardCharsets.ISO_8859_1);
        }
    }

    /** The value of a parameter; null when absent, empty or "null". */
    public String param(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    /**
     * A text parameter the app may have URL-encoded itself (once or twice) before sending: decoded while it still
     * holds %XX sequences that make valid UTF-8 (at most 3 rounds).
     */
    public String text(String name) {
        String v = param(name);
        for (int i = 0; i < 3 && v != null && v.matches("(?s).*%[0-9A-Fa-f]{2}.*"); i++) {
            try {
                byte[] raw = percentDecode(v, StandardCharsets.UTF_8);
                v = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(raw)).toString();
            } catch (CharacterCodingException e) {
                break;
            }
        }
        return v;
    }

    /** A comma-separated id list ("3,7," → [3, 7]). */
    public List<String> ids(String name) {
        List<String> ids = new ArrayList<>();
        for (String s : String.valueOf(param(name)).split(",")) {
            if (!s.trim().isEmpty() && !s.equals("null")) {
                ids.add(s.trim());
            }
        }
        return ids;
    }

    /**
     * The user who asks: from the header "Authorization: Basic base64(username:md5password)" that the app sends with
     * every request; null if none fits.
     */
    public JSONObject user() {
        if (!userResolved) {
            userResolved = true;
            String[] up = basic();
            user = up == null ? null : account(up[0], up[1]);
        }
        return user;
    }

    /** username and password of the Basic header, or null. */
    String[] basic() {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        try {
            String s = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
            int i = s.indexOf(':');
            return i < 0 ? null : new String[]{s.substring(0, i), s.substring(i + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The user with this name whose password is this MD5 hex (any case) or this plain text; else null. */
    JSONObject account(String username, String password) {
        JSONObject u = username == null ? null : store.find("users", "username", username);
        if (u == null || password == null) {
            return null;
        }
        String md5 = u.getString("password");
        return md5.equalsIgnoreCase(password) || md5.equalsIgnoreCase(md5(password)) ? u : null;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Later sources override earlier ones only when non-empty. */
    private void put(String k, String v) {
        if (!params.containsKey(k) || (v != null && !v.isEmpty())) {
            params.put(k, v);
        }
    }

    private void parseForm(String s, Charset cs) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                put(new String(percentDecode(pair.substring(0, i), cs), StandardCharsets.UTF_8),
                        new String(percentDecode(pair.substring(i + 1), cs), StandardCharsets.UTF_8));
            }
        }
    }

    /** %XX → byte, '+' → space, anything else (raw UTF-8 too) kept as it is. */
    private static byte[] percentDecode(String s, Charset cs) {
        byte[] in = s.getBytes(cs);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i++) {
            if (in[i] == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
                out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
                i += 2;
            } else {
                out.write(in[i] == '+' ? ' ' : in[i]);
            }
        }
        return out.toByteArray();
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }

    private void parseMultipart(byte[] body, String type) {
        String b = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote("--" + b))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (name == null) {
                continue;
            }
            name = new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (filename != null) {
                files.add(new Part(name, new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), bytes));
            } else {
                put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String headers, String attr) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
