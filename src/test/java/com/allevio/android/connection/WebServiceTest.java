package com.allevio.android.connection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.allevio.android.bean.ConnectionRequest;
import com.allevio.android.bean.ConnectionResponse;
import com.allevio.android.util.Constants;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obveria.ApacheHttpTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(ApacheHttpTestRunner.class)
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
