/*
 * Drives ZWAsyncTask against a local HttpServer on a free port. setUp starts the server and builds
 * an activity for the tasks, task() points a default config at one path, and await pumps the main
 * looper until a Handler has seen enough callbacks. The server logs every request as method, URI,
 * body and systemid header. It holds /slow until release opens and answers /fail with status 500,
 * always with the same JSON body.
 */
package cn.quanelia.base.util.rest;

import android.os.AsyncTask;
import android.os.Looper;

import cn.quanelia.base.InjectorTest;
import cn.quanelia.base.ZWApplication;

import com.alibaba.fastjson.TypeReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.ResourceAccessException;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZWAsyncTaskTest {

    private HttpServer server;
    private final List<String> requests = new ArrayList<String>();
    /**
     * countDown opens it once per test; until then, /slow requests wait up to 5 seconds.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private InjectorTest.TestActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                // The \A delimiter makes next() return the whole body; an empty body has no token,
                // hence the check.
                Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
                String body = in.hasNext() ? in.next() : "";
                synchronized (requests) {
                    requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body + " " + ex.getRequestHeaders().getFirst("systemid"));
                }
                if (ex.getRequestURI().getPath().equals("/slow"))
                    try { release.await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
                byte[] out = "{\"name\":\"张三\",\"n\":2}".getBytes("UTF-8");
                ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        activity = Robolectric.buildActivity(InjectorTest.TestActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The flag is static, so it is reset to keep one test's setting from reaching the next.
        ZWApplication.isInterceptSameRequest = false;
    }

    static class Handler extends AsyncTaskHandler<Map<String, Object>> {
        /**
         * Callbacks in arrival order: "pre", "after", then the parsed body or the exception.
         */
        final List<Object> calls = new ArrayList<Object>();

        @Override
        public void preDoing() {
            calls.add("pre");
        }

        @Override
        public void afterTaskDoing() {
            calls.add("after");
        }

        @Override
        public void postResult(ZWResult<Map<String, Object>> result) {
            calls.add(result.bodyObj);
        }

        @Override
        public void postError(ZWResult<Map<String, Object>> result, Exception e) {
            calls.add(e);
        }
    }

    private ZWAsyncTask<Map<String, Object>> task(String path, Handler handler) {
        ZWAsyncTask<Map<String, Object>> task = new ZWAsyncTask<Map<String, Object>>(activity,
                new TypeReference<Map<String, Object>>() {
                }, handler);
        task.config = ZWRequestConfig.copyDefault();
        task.config.url = "http://api.example:" + server.getAddress().getPort() + path;
        return task;
    }

    private static void await(Handler handler, int calls) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 seconds; each round runs what the worker posted to
        // the main thread.
        for (int i = 0; i < 500 && handler.calls.size() < calls; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultsAndErrorsReachTheirHandlerMethods() throws Exception {
        Handler ok = new Handler();
        ZWAsyncTask<Map<String, Object>> task = task("/ok", ok);
        task.config.httpMethod = HttpMethod.POST;
        // The first value is sent as written and the second is form-encoded, space to +, as the
        // logged body "title=a%20b&text=a+b" shows.
        task.config.putValueWithOutEncode("title", "a%20b");
        task.config.putValue("text", "a b");
        task.config.putHeaderValue("systemid", "7");
        // The pool executor lets tasks run in parallel, and the config is also passed as the task
        // parameter.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task.config);
        await(ok, 3);
        // afterTaskDoing runs before postResult, and the JSON body arrives as a Map.
        assertEquals("[pre, after, {name=张三, n=2}]", ok.calls.toString());
        assertEquals("POST /ok title=a%20b&text=a+b 7", requests.get(0));

        Handler status = new Handler();
        task("/fail", status).execute();
        await(status, 3);
        // A 500 reaches postError as Spring's HttpStatusCodeException, third in the list.
        assertEquals(500, ((HttpStatusCodeException) status.calls.get(2)).getStatusCode().value());

        Handler transport = new Handler();
        ZWAsyncTask<Map<String, Object>> down = task("/ok", transport);
        // Nothing listens on port 1, so the connection fails and comes back as
        // ResourceAccessException.
        down.config.url = "http://api.example:1/ok";
        down.execute();
        await(transport, 3);
        assertTrue(transport.calls.get(2) instanceof ResourceAccessException);
    }

    @Test
    public void anEqualTaskIsRejectedWhileTheFirstRuns() throws Exception {
        ZWApplication.isInterceptSameRequest = true;
        activity = Robolectric.buildActivity(InjectorTest.TestActivity.class).setup().get();
        Handler first = new Handler(), second = new Handler();
        // Both tasks use the pool executor, so the second is submitted while the first is still
        // held at /slow.
        task("/slow", first).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        task("/slow", second).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        release.countDown();
        await(first, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, first.calls.size());
        // The equal second task was dropped entirely: no preDoing, no callbacks, and no request
        // reached the server.
        assertEquals(0, second.calls.size());
        assertEquals(1, requests.size());

        Handler third = new Handler();
        // Once the first has finished, the same task is accepted again; the latch is already open,
        // so /slow answers at once.
        task("/slow", third).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        await(third, 3);
        assertEquals(3, third.calls.size());
    }
}
