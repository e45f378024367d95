package stubs.school;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;

// in Robolectric's class loader, like the app's tests, so that all share the one server of that loader
@RunWith(RobolectricTestRunner.class)
public class SchoolServerTest {

    private SchoolServer server;

    @Before
    public void setUp() {
        server = SchoolServer.startShared();
        server.reset();
    }

    private static JSONObject call(String path, String username, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:9208/display-rest/" + path).openConnection();
        String id = username + ":" + Request.md5(password);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(id.getBytes(StandardCharsets.UTF_8)));
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    @Test
    public void loginChecksThePassword() throws Exception {
        assertEquals(false, call("sys/toLogin.json", "teacher1", "wrong").getBoolean("success"));
        assertEquals(3001, call("sys/toLogin.json", "teacher1", "123456").getJSONObject("data").getIntValue("headteacher"));
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        assertEquals(true, call("sys/modifypwd.json?newpwd=" + Request.md5("abcdef"), "teacher1", "123456").getBoolean("success"));
        assertEquals(false, call("sys/toLogin.json", "teacher1", "123456").getBoolean("success"));
        assertEquals(true, call("sys/toLogin.json", "teacher1", "abcdef").getBoolean("success"));
    }
}
