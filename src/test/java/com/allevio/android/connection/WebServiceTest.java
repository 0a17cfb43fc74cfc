package com.allevio.android.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.allevio.android.bean.ConnectionRequest;
import com.allevio.android.bean.ConnectionResponse;
import com.allevio.android.util.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServiceTest {

    private ConnectionResponse send(String url) throws Exception {
        final ConnectionResponse[] result = new ConnectionResponse[1];
        ConnectionRequest request = new ConnectionRequest(url, new ResponseHandler() {
            public void onFinished(ConnectionResponse r) { result[0] = r; }
            public void connectionFailed(ConnectionResponse r) { }
            public void connectionCanceled() { }
            public void status(Constants.ConnectionStatus status) { }
        }, 7);
        request.setmContext(RuntimeEnvironment.getApplication());
        ConnectionPool.getInstance().executeRequest(request);
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void bodyOfA200ComesBackThroughOnFinished() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/hello", exchange -> {
            byte[] body = ("{\"q\":\"" + exchange.getRequestURI().getQuery() + "\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        try {
            ConnectionResponse r = send("http://127.0.0.1:" + server.getAddress().getPort() + "/api/hello?a=1");
            assertEquals(7, r.getRequestId());
            assertEquals(200, r.getResponseCode());
            assertNull(r.getErrorMessage());
            assertEquals("{\"q\":\"a=1\"}\n", r.getResponseString());
        } finally {
            server.stop(0);
        }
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
}
