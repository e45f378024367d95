// Stand-in school server (replaces the real upload servlet on :9207): stores uploaded files, answers ResponseUpload,
// serves stored files and the shipped stubs/school/static/ files back by URL.
package stubs.school;

import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class UploadEndpoints extends Endpoints {

    /** Base of the URLs of stored files. */
    public static final String BASE = "https://api.example:" + SchoolServer.FILE_PORT + "/";

    @Override
    protected void register(Router r) {
        // #14: value of a part = its URL; an image with thum=1 gets "<url>@<small url>" (only the small one has _small_)
        r.open("UploadImageServlet", req -> {
            boolean thumb = "1".equals(req.param("thum"));
            boolean press = "1".equals(req.param("ispress"));
            JSONObject data = new JSONObject();
            List<String> urls = new ArrayList<>();
            for (Request.Part part : req.files) {
                String name = Store.guid();
                String ext = part.filename.contains(".") ? part.filename.substring(part.filename.lastIndexOf('.')).toLowerCase() : "";
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(part.bytes));
                byte[] bytes = part.bytes;
                if (image != null && press && req.param("maxW") != null && req.param("maxH") != null) {
                    bytes = scaled(image, Integer.parseInt(req.param("maxW")), Integer.parseInt(req.param("maxH")), ext);
                }
                String value = store(req.store, "upload/" + name + ext, bytes);
                if (image != null && thumb) {
                    value += "@" + store(req.store, "upload/" + name + "_small_" + ext, scaled(image, 200, 200, ext));
                }
                data.put(part.field, value);
                urls.add(value);
            }
            if (urls.isEmpty()) {
                return fail("没有收到文件");
            }
            JSONObject o = ok(data);
            o.put("url", String.join(",", urls));
            return o;
        });
        r.open("upload/", req -> file(req.store.files().get(Router.key(req.path)), req.path));
        r.open("static/", req -> {
            File f = new File(Store.DIR, Router.key(req.path));
            return file(f.isFile() ? Files.readAllBytes(f.toPath()) : null, req.path);
        });
    }

    static String store(Store store, String path, byte[] bytes) {
        store.files().put(path, bytes);
        return BASE + path;
    }

    private static Object file(byte[] bytes, String path) {
        if (bytes == null) {
            return fail("文件不存在");
        }
        String type = URLConnection.guessContentTypeFromName(path);
        return new Router.Raw(type == null ? "application/octet-stream" : type, bytes);
    }

    /** The image scaled down to fit w×h (kept as it is when it fits), encoded like the original. */
    private static byte[] scaled(BufferedImage image, int w, int h, String ext) throws IOException {
        double f = Math.min(1, Math.min((double) w / image.getWidth(), (double) h / image.getHeight()));
        int sw = Math.max(1, (int) (image.getWidth() * f));
        int sh = Math.max(1, (int) (image.getHeight() * f));
        BufferedImage out = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(image, 0, 0, sw, sh, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, ext.equals(".png") ? "png" : "jpg", bytes);
        return bytes.toByteArray();
    }
}
