package com.ge.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ge.dsp.host.Host;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.BeforeClass;

/** Starts the program once, as the README's start command does, and calls it over HTTP on localhost. */
public abstract class ServiceTest {
    protected static final ObjectMapper JSON = new ObjectMapper();
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * All test classes share one program in the JVM. This flag, read and written only under the
     * class lock, starts it once.
     */
    private static boolean started;

    /** a tenant of this test's own, so tests do not see each other's objects */
    protected final String tenant = "t-" + UUID.randomUUID();
    /** a suffix for this test's uris, which are unique across tenants */
    protected final String uid = UUID.randomUUID().toString().substring(0, 8);

    @BeforeClass
    public static synchronized void startService() {
        if (!started) {
            Host.start();
            started = true;
        }
    }

    protected Reply call(String method, String path, String jsonBody, String... headers) {
        return callAs(tenant, method, path, jsonBody, headers);
    }

    protected Reply callAs(String tenantId, String method, String path, String jsonBody, String... headers) {
        // Every request carries the tenant and a user, so objects are always scoped to a tenant.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(Host.baseAddress() + path))
                .header("X-Tenant", tenantId).header("X-Remote-User", "tester")
                .method(method, jsonBody == null ? HttpRequest.BodyPublishers.noBody()
                        : HttpRequest.BodyPublishers.ofString(jsonBody));
        // Content-Type is sent only when there is a body.
        if (jsonBody != null) {
            request.header("Content-Type", "application/json");
        }
        // Headers come as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        try {
            return new Reply(HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString()));
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** JSON with single quotes, for readable literals */
    protected static String json(String singleQuoted) {
        // Every single quote becomes a double quote, so a value cannot contain an apostrophe:
        // {'a':'b'} becomes {"a":"b"}.
        return singleQuoted.replace('\'', '"');
    }

    /** a call whose path and body name this test's uris with '~' and use single quotes */
    protected Reply go(String method, String path, String body, String... headers) {
        return goAs(tenant, method, path, body, headers);
    }

    protected Reply goAs(String tenantId, String method, String path, String body, String... headers) {
        // Every '~' in the path and body becomes the uid, even one meant literally.
        return callAs(tenantId, method, path.replace("~", uid), body == null ? null : json(body).replace("~", uid), headers);
    }

    /** waits until check holds; fails when it does not within the given milliseconds */
    protected static void eventually(long millis, BooleanSupplier check) {
        // The check runs at least once and then every 100 ms. After the deadline it runs once more
        // before the assertion fails. An exception thrown by the check ends the wait at once.
        long end = System.currentTimeMillis() + millis;
        while (!check.getAsBoolean()) {
            assertTrue("not within " + millis + " ms", System.currentTimeMillis() < end);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static Reply expect(int status, Reply reply) {
        // The failure message carries both status and body.
        assertEquals(reply.toString(), status, reply.status);
        return reply;
    }

    /** the uris of the objects in the reply, without this test's suffix */
    protected String uris(Reply reply) {
        StringBuilder uris = new StringBuilder();
        for (JsonNode each : reply.json()) {
            // The uris are joined by commas, with the uid removed: "/asset/a" + uid gives
            // "/asset/a".
            uris.append(uris.length() == 0 ? "" : ",").append(each.get("uri").asText().replace(uid, ""));
        }
        return uris.toString();
    }

    protected static final class Reply {
        public final int status;
        public final String body;
        private final HttpResponse<String> response;

        Reply(HttpResponse<String> response) {
            this.response = response;
            this.status = response.statusCode();
            this.body = response.body();
        }

        public String header(String name) {
            // Null when the header is absent.
            return response.headers().firstValue(name).orElse(null);
        }

        public JsonNode json() {
            try {
                // A body that is not JSON throws with the body as the message.
                return JSON.readTree(body);
            } catch (IOException e) {
                throw new IllegalStateException(body, e);
            }
        }

        @Override
        public String toString() {
            return status + " " + body;
        }
    }
}
