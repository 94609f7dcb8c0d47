package outside;

import com.ge.ams.common.service.Configurator;
import com.ge.ams.domain.datasource.DataSource;
import com.ge.ams.me.services.TimeseriesDataSourceService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Stand-in for the outside time-series server of the meter data sources. Each data source of the settings
 * (timeseries.ds.internal.*, timeseries.ds.prefixes) whose url is http://localhost:port/path is served here,
 * on that port and path, with the data points kept in memory per source tag (the path segment after the url):
 * <ul>
 * <li>POST url/tag [{"time":millis,"value":any},...] keeps the points (one already kept at a time is replaced);</li>
 * <li>GET url/tag answers the tag's points in time order; with ?filter=from=millis:to=millis only those from
 * and to those times (both included, either may be left out);</li>
 * <li>GET url/tag/time answers [the point at that time], 404 [] when there is none;</li>
 * <li>PUT url/tag/time [{"value":any}] replaces (or adds) the point at that time with the one point sent.</li>
 * </ul>
 * Every answer is a JSON list of the points concerned ({"error": why} with 400 for a request it cannot read).
 */
public final class TimeSeriesServer {
    private final Map<String, TreeMap<Long, JsonNode>> tags = new HashMap<>();

    private TimeSeriesServer() {
    }

    /** serves the data sources of the settings that are on localhost */
    public static void start(Configurator settings) throws IOException {
        Map<Integer, HttpServer> servers = new HashMap<>();
        for (DataSource source : new TimeseriesDataSourceService(settings).getDataSources().values()) {
            URI url = URI.create(source.getUrl());
            if ("localhost".equals(url.getHost())) {
                HttpServer server = servers.get(url.getPort());
                if (server == null) {
                    server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
                    server.start();
                    servers.put(url.getPort(), server);
                }
                server.createContext(url.getPath() + "/", Exchanges.readingErrors(new TimeSeriesServer()::handle));
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getRawPath()
                .substring(exchange.getHttpContext().getPath().length()).split("/");
        TreeMap<Long, JsonNode> points = tags.computeIfAbsent(Exchanges.decode(path[0]), tag -> new TreeMap<>());
        String method = exchange.getRequestMethod();
        if (path.length == 1 && "GET".equals(method)) {
            Map<String, String> filter = Exchanges.filter(exchange);
            NavigableMap<Long, JsonNode> found = points;
            for (Map.Entry<String, String> each : filter.entrySet()) {
                long time = Long.parseLong(each.getValue());
                if ("from".equals(each.getKey())) {
                    found = found.tailMap(time, true);
                } else if ("to".equals(each.getKey())) {
                    found = found.headMap(time, true);
                } else {
                    throw new IllegalArgumentException("unknown filter " + each.getKey() + ", known: from, to");
                }
            }
            Exchanges.reply(exchange, 200, found.values());
        } else if (path.length == 1 && "POST".equals(method)) {
            List<JsonNode> sent = new ArrayList<>();
            for (JsonNode each : points(exchange)) {
                sent.add(point(each.path("time"), each));
            }
            Exchanges.reply(exchange, 200, keep(points, sent));
        } else if (path.length == 2 && "GET".equals(method)) {
            JsonNode point = points.get(Long.parseLong(Exchanges.decode(path[1])));
            Exchanges.reply(exchange, point == null ? 404 : 200,
                    point == null ? Collections.emptyList() : Collections.singletonList(point));
        } else if (path.length == 2 && "PUT".equals(method)) {
            List<JsonNode> sent = points(exchange);
            if (sent.size() != 1) {
                throw new IllegalArgumentException("PUT takes one point, not " + sent.size());
            }
            JsonNode time = Exchanges.JSON.valueToTree(Long.parseLong(Exchanges.decode(path[1])));
            Exchanges.reply(exchange, 200, keep(points, Collections.singletonList(point(time, sent.get(0)))));
        } else {
            Exchanges.reply(exchange, 405, Collections.singletonMap("error", method + " is not served on this path"));
        }
    }

    private static List<JsonNode> points(HttpExchange exchange) throws IOException {
        JsonNode body = Exchanges.body(exchange);
        if (body == null || !body.isArray()) {
            throw new IllegalArgumentException("the body is not a JSON list of points");
        }
        List<JsonNode> points = new ArrayList<>();
        body.forEach(points::add);
        return points;
    }

    private static JsonNode point(JsonNode time, JsonNode sent) {
        if (!time.isIntegralNumber()) {
            throw new IllegalArgumentException("a point needs a time in milliseconds: " + sent);
        }
        ObjectNode point = Exchanges.JSON.createObjectNode();
        point.put("time", time.getLongValue());
        point.put("value", sent.get("value"));
        return point;
    }

    private static List<JsonNode> keep(TreeMap<Long, JsonNode> points, List<JsonNode> sent) {
        for (JsonNode each : sent) {
            points.put(each.get("time").getLongValue(), each);
        }
        return sent;
    }
}
