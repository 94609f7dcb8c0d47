package outside;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Part of the stand-ins for the outside servers (AuditServer, TimeSeriesServer): JSON answers, request bodies
 * and the filter of a query, {@code ?filter=name=value:name=value}, read as the project's BaseResource reads it.
 */
final class Exchanges {
    static final ObjectMapper JSON = new ObjectMapper();

    private Exchanges() {
    }

    interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    /** handler, where a request it cannot read (bad JSON, number or filter) is answered 400 {"error": why} */
    static HttpHandler readingErrors(Handler handler) {
        return exchange -> {
            try {
                handler.handle(exchange);
            } catch (JsonProcessingException | IllegalArgumentException e) {
                reply(exchange, 400, Collections.singletonMap("error", String.valueOf(e.getMessage())));
            } finally {
                exchange.close();
            }
        };
    }

    static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** the JSON body, or null when there is none */
    static JsonNode body(HttpExchange exchange) throws IOException {
        return JSON.readTree(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim());
    }

    /** the query parameter name, decoded, or null */
    static String parameter(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String each : query == null ? new String[0] : query.split("&")) {
            int idx = each.indexOf('=');
            if (idx > 0 && decode(each.substring(0, idx)).equals(name)) {
                return decode(each.substring(idx + 1));
            }
        }
        return null;
    }

    /** the criteria of ?filter=name=value:name=value, in their order; a criterion without '=' is an error */
    static Map<String, String> filter(HttpExchange exchange) {
        Map<String, String> criteria = new LinkedHashMap<>();
        String filter = parameter(exchange, "filter");
        for (String each : filter == null || filter.isEmpty() ? new String[0] : filter.split(":")) {
            int idx = each.indexOf('=');
            if (idx <= 0) {
                throw new IllegalArgumentException("filter criterion " + each + " is not name=value");
            }
            criteria.put(each.substring(0, idx), each.substring(idx + 1));
        }
        return criteria;
    }

    static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }
}
