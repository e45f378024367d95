// Stand-in school server (replaces the real school back end the app talks to): HTTPS with the stand-ins' certificate
// (stubs.StandInTls), REST on :9208 under /display-rest/, uploads and files on :9207, both bound to the address the
// host name api.example resolves to (hosts file given with -Djdk.net.hosts.file), data in memory from
// stubs/school/seed*.json. See Router for how an area adds endpoints.
package stubs.school;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import stubs.StandInTls;

public class SchoolServer {

    public static final int REST_PORT = 9208;
    public static final int FILE_PORT = 9207;

    /** The areas; each adds its endpoints. One line per area. */
    static final List<Endpoints> AREAS = Arrays.asList(
            new AuthEndpoints(),
            new SchoolEndpoints(),
            new UploadEndpoints(),
            new HomeworkEndpoints(),
            new LeaveEndpoints(),
            new LeaveFormEndpoints(),
            new TeacherAdminEndpoints(),
            new EvaEndpoints(),
            new CircleEndpoints(),
            new ServicesEndpoints(),
            new StartEndpoints(),
            new Other1Endpoints(),
            new SarsEndpoints(),
            new PersonalEndpoints(),
            new VisitEndpoints());

    /** System property holding the Runnable that stops the servers of the class loader that has the ports. */
    private static final String OWNER = "stubs.school.SchoolServer.owner";

    private static SchoolServer shared;

    private final Store store = new Store();
    private final Router router = new Router();
    private final List<HttpsServer> servers = new ArrayList<>();
    private final Runnable stopper = () -> servers.forEach(s -> s.stop(0));

    private SchoolServer() {
        for (Endpoints e : AREAS) {
            e.register(router);
        }
    }

    private void bind() throws Exception {
        servers.clear();
        InetAddress host = InetAddress.getByName("api.example");
        HttpsConfigurator tls = new HttpsConfigurator(StandInTls.server());
        for (int port : new int[]{REST_PORT, FILE_PORT}) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(host, port), 0);
            server.setHttpsConfigurator(tls);
            server.createContext("/", this::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "school-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            servers.add(server);
        }
    }

    /**
     * Starts the server once (later calls return the same one). Robolectric loads this class again in its sandbox,
     * so the ports go to the class loader that called last: another loader's servers are stopped first.
     */
    public static SchoolServer startShared() {
        synchronized (System.getProperties()) {
            if (shared == null) {
                shared = new SchoolServer();
            }
            Object owner = System.getProperties().get(OWNER);
            if (owner != shared.stopper) {
                if (owner instanceof Runnable) {
                    ((Runnable) owner).run();
                }
                try {
                    shared.bind();
                } catch (Exception e) {
                    throw new IllegalStateException("school server: " + e, e);
                }
                System.getProperties().put(OWNER, shared.stopper);
            }
            return shared;
        }
    }

    public Store store() {
        return store;
    }

    /** Back to the seed state. */
    public void reset() {
        synchronized (store) {
            store.reset();
        }
    }

    /** Always HTTP 200: JSON, or the bytes of a page or file. */
    private void serve(HttpExchange ex) throws IOException {
        Object answer;
        try {
            synchronized (store) {
                answer = router.dispatch(new Request(ex, store));
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = Endpoints.fail("服务器错误: " + e);
        }
        Router.Raw raw = answer instanceof Router.Raw ? (Router.Raw) answer : new Router.Raw(
                "application/json;charset=UTF-8", JSON.toJSONString(answer,
                SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.contentType);
        ex.sendResponseHeaders(200, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(raw.body);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        startShared();
        System.out.println("school server on " + "https://api.example:" + REST_PORT + "/display-rest/ and :" + FILE_PORT);
        Thread.currentThread().join();
    }
}
