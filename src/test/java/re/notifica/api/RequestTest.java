/*
 * Drives Request.execute through three outcomes: an API error answer, an error status whose body
 * has no message, and a connection that cannot be made. The first case calls the inherited app's
 * API URL. The others use a throwaway local HTTP server or a freed port. The retry case reads the
 * request's attemptCount and retryDelay fields after execute returns, and compares elapsed uptime
 * with the sum of the back-off delays. That exact equality holds only if uptime advances by the
 * waits alone.
 */
package re.notifica.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;
import com.zendaren.cndradar.AppTest;

import re.notifica.Notificare;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.Test;

/**
 * Request.execute against the push API stand-in and against failing servers.
 */
public class RequestTest extends AppTest {

    @Test
    public void apiErrorCarriesItsMessageAndCode() throws Throwable {
        Response response = new Request(new URL(Notificare.shared().getApiUrl() + "/notification/unknown"), "GET", true, null, null).execute();
        // An error answer from the API puts the server's message and HTTP status into the
        // response's error.
        assertEquals("Notification not found", response.getError().getMessage());
        assertEquals(404, response.getError().getCode());

        // The same endpoint with a known id gives no error, and the parsed body exposes the
        // notification object.
        Response found = new Request(new URL(Notificare.shared().getApiUrl() + "/notification/notification-alert"), "GET", true, null, null).execute();
        assertNull(found.getError());
        assertEquals("notification-alert", found.getResponseData().getJSONObject("notification").getString("_id"));
    }

    @Test
    public void errorAnswerWithoutMessageIsInvalidJson() throws Exception {
        // Port 0 lets the system choose a free port. The handler answers every path with status
        // 500 and an empty JSON object.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "{}".getBytes();
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Response response = new Request(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/"), "GET", false, null, null).execute();
            // The error body has no message field, so the error carries the invalid-JSON text
            // rather than anything derived from the status.
            assertEquals("Invalid JSON response", response.getError().getMessage());
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound for later
            // tests.
            server.stop(0);
        }
    }

    @Test
    public void networkFailureRetriesWithBoundedBackOffThenFails() throws Exception {
        // Binding and then closing a socket leaves a local port with nothing listening, so each
        // connect is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        URL unreachable = new URL("http://127.0.0.1:" + closed.getLocalPort() + "/");

        Request request = new Request(unreachable, "GET", false, null, null);
        long start = SystemClock.uptimeMillis();
        Response response = request.execute();
        assertEquals("Network error", response.getError().getMessage());
        // Six attempts. The delay doubles from 1000 to 2000, 4000, 8000 and 16000, then 32000 is
        // capped to 30000. The elapsed time is their sum, 61000 ms.
        assertEquals(6, request.attemptCount);
        assertEquals(30000, request.retryDelay);
        assertEquals(1000 + 2000 + 4000 + 8000 + 16000 + 30000, SystemClock.uptimeMillis() - start);

        // A negative retry count still allows one attempt.
        Request once = new Request(unreachable, "GET", false, null, null);
        once.setMaxRetries(-3);
        assertEquals("Network error", once.execute().getError().getMessage());
        // The first attempt is still made, and no retries follow it.
        assertEquals(1, once.attemptCount);
    }
}
