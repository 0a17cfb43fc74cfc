package com.allevio.android.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.allevio.android.bean.ConnectionRequest;
import com.allevio.android.bean.ConnectionResponse;
import com.allevio.android.util.Constants;

import fi.iki.elonen.NanoHTTPD;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obveria.ApacheHttpTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(ApacheHttpTestRunner.class)
@Config(application = Application.class)
public class WebServiceTest {

    private final ConnectionResponse[] result = new ConnectionResponse[1];
    /** Answers /created with a 201, /missing with a bodiless 404, else its method, Authorization and body; never gzips. */
    private final NanoHTTPD server = new NanoHTTPD("127.0.0.1", 0) {
        @Override
        public Response serve(IHTTPSession session) {
            if (session.getUri().equals("/created")) return newFixedLengthResponse(Response.Status.CREATED, "application/json", "{\"id\":1}");
            if (session.getUri().equals("/missing")) return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "");
            try {
                Map<String, String> files = new HashMap<>();
                session.parseBody(files);
                String body = files.containsKey("content") ? new String(Files.readAllBytes(Paths.get(files.get("content"))), StandardCharsets.UTF_8) : "";
                return newFixedLengthResponse(session.getMethod() + " " + session.getHeaders().get("authorization") + " " + body);
            } catch (Exception e) {
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", e.toString());
            }
        }

        @Override
        protected boolean useGzipWhenAccepted(Response r) {
            return false;
        }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String local(String path) {
        return "http://127.0.0.1:" + server.getListeningPort() + path;
    }

    private ConnectionRequest request(String url) {
        ConnectionRequest request = new ConnectionRequest(url, new ResponseHandler() {
            public void onFinished(ConnectionResponse r) { result[0] = r; }
            public void connectionFailed(ConnectionResponse r) { }
            public void connectionCanceled() { }
            public void status(Constants.ConnectionStatus status) { }
        }, 7);
        request.setmContext(RuntimeEnvironment.getApplication());
        return request;
    }

    private ConnectionResponse send(String url) throws Exception {
        return send(request(url));
    }

    private ConnectionResponse send(ConnectionRequest request) throws Exception {
        result[0] = null;
        ConnectionPool.getInstance().executeRequest(request);
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void refusedConnectionComesBackWithItsErrorCode() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        ConnectionResponse r = send("http://127.0.0.1:" + port + "/api/hello");
        assertEquals(1004, r.getResponseCode());
        assertEquals("IOEXCEPTION", r.getErrorMessage());
    }

    @Test
    public void aPutSendsItsBody() throws Exception {
        ConnectionRequest put = request(local("/"));
        put.setHttpMethod(Constants.HttpMethod.PUT);
        put.setPostString("{\"name\":\"trees\"}");
        ConnectionResponse r = send(put);
        assertEquals(200, r.getResponseCode());
        assertEquals("PUT null {\"name\":\"trees\"}\n", r.getResponseString());
    }

    @Test
    public void basicAuthUsesTheStandardAlphabet() throws Exception {
        ConnectionRequest get = request(local("/"));
        get.setUsernamePasswordCredentials(new UsernamePasswordCredentials("bob", "a?b>c"));
        assertEquals("GET Basic Ym9iOmE/Yj5j \n", send(get).getResponseString());
    }

    @Test
    public void aPlainAnswerToAZipRequestIsRead() throws Exception {
        ConnectionRequest get = request(local("/"));
        get.setZipEnable(true);
        ConnectionResponse r = send(get);
        assertEquals(200, r.getResponseCode());
        assertEquals("GET null \n", r.getResponseString());
    }

    @Test
    public void aCreatedAnswerIsReadAndABodilessErrorKeepsItsStatus() throws Exception {
        ConnectionResponse created = send(local("/created"));
        assertEquals(201, created.getResponseCode());
        assertNull(created.getErrorMessage());
        assertEquals("{\"id\":1}\n", created.getResponseString());
        assertEquals(404, send(local("/missing")).getResponseCode());
    }
}
