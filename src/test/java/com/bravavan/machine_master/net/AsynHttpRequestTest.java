/*
 * Runs AsynHttpRequest.httpPost against a local HttpServer that answers every request with
 * whatever the test last put in reply, and records each listener callback in calls. Each test sets
 * reply and posts with OP 1009. It then waits for the recorded outcome or for a toast, or, after
 * killRequest, checks that no outcome came at all. The server binds to a free port for each test
 * and is stopped only after pending requests are finished.
 */
package com.bravavan.machine_master.net;

import com.bravavan.machine_master.BackendTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The one request call every screen makes (httpPost): its replies, its default error handling and its cancelling. */
public class AsynHttpRequestTest extends BackendTest {
    /**
     * Synchronized, since callbacks may add entries on another thread while the test reads the
     * list.
     */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;
    /**
     * volatile so the server's handler thread sees the reply the test sets just before each post.
     */
    private volatile String reply;
    private String url;

    /** A plain HTTP server on this machine that answers each request with reply. */
    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back into url after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, not the string length, so replies with
            // non-ASCII text are sent whole.
            x.sendResponseHeaders(200, body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() throws Exception {
        // Pending requests are drained before the server stops, so none is still talking to it
        // when it goes away.
        finishRequests();
        server.stop(0);
    }

    /**
     * Returns what httpPost returns, which the cancelling test hands to killRequest; a null
     * errorListener leaves error handling to the request's default.
     */
    private String post(JsonHttpRepFailListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("OP", "1009");
        return AsynHttpRequest.httpPost(null, RuntimeEnvironment.getApplication(), url, params, Object.class, new JsonHttpRepSuccessListener<Object>() {
            @Override
            public void onRequestSuccess(Object body, String msg) {
                calls.add("success " + body);
            }

            @Override
            public void onRequestFail(String code, String msg) {
                calls.add("fail " + code);
            }
        }, errorListener);
    }

    @Test
    public void aNullOrPlainDataReachesTheListener() throws Exception {
        // DATA null and DATA true must both arrive as success; string concatenation of the body
        // gives "success null" and "success true".
        reply = "{\"CODE\":\"200\",\"MSG\":\"ok\",\"DATA\":null}";
        post(null);
        waitFor(() -> calls.size() == 1);
        reply = "{\"CODE\":\"200\",\"MSG\":\"ok\",\"DATA\":true}";
        post(null);
        waitFor(() -> calls.size() == 2);
        assertEquals(Arrays.asList("success null", "success true"), calls);
    }

    @Test
    public void anUnreadableReplyWithoutErrorListenerGetsTheDefaultHandling() {
        // An HTML body is not JSON, so with no error listener the test expects the default
        // handling to show the unstable-network failure toast.
        reply = "<html>502 Bad Gateway</html>";
        post(null);
        waitForToast("网络不稳定，操作失败");
    }

    @Test
    public void aRequestCancelledByItsTagGetsNoAnswer() throws Exception {
        reply = "{\"CODE\":\"200\",\"MSG\":\"ok\",\"DATA\":\"1.0.0\"}";
        // killRequest gets the tag straight after posting; finishRequests then runs out the
        // pending work, and an empty list shows that no success, fail or error callback fired.
        AsynHttpRequest.killRequest(RuntimeEnvironment.getApplication(), post((isTimeOut, status, body, headers) -> calls.add("error")));
        finishRequests();
        assertEquals(Collections.emptyList(), calls);
    }
}
