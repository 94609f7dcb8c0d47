package outside;

import com.ge.ams.common.service.Configurator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.codehaus.jackson.JsonNode;

/**
 * Stand-in for the outside audit server and for the sign-in server that hands out its tokens. When the settings
 * name localhost as audit.service.server, it serves https://localhost:audit.service.port with a key that keytool
 * makes at start-up (self-signed, for localhost) and has the JVM trust it: the system properties
 * javax.net.ssl.trustStore* are set to a trust store of the JVM's trusted certificates plus this one, and the
 * default SSL context is made anew from them. It keeps the records in the settings' database (tables
 * audit_stand_in_record and audit_stand_in_patch), so that, as with one real audit server, every program on that
 * database finds the records any of them shipped.
 * <ul>
 * <li>POST /oauth/token, a form with grant_type=password and any username: {"access_token": new token,
 * "token_type": "bearer"}; the audit calls below need "Authorization: Bearer token", else 401;</li>
 * <li>POST /service/audit [audit records]: keeps each record (by its id; one posted again is kept once) and
 * answers the list of their ids;</li>
 * <li>GET /service/audit?filter=identifier=uri:before=millis:after=millis (each optional): the records kept with
 * that identifier and a timestamp before / after that time, the latest first;</li>
 * <li>GET /service/audit/patches?filter=...: the changes of those records, one per element (field path) whose
 * value differs between oldValue and newValue: {identifier, action, timestamp, elementUri (identifier/path),
 * elementOldValue, elementNewValue ("" for none)}, the latest first; the filter may also name elementUri,
 * elementOldValue and elementNewValue.</li>
 * </ul>
 * Uris and values in a filter may use * for any characters.
 */
public final class AuditServer {
    private static final Map<String, String> COLUMNS = new LinkedHashMap<>();
    static {
        COLUMNS.put("identifier", "identifier");
        COLUMNS.put("elementUri", "element_uri");
        COLUMNS.put("elementOldValue", "element_old_value");
        COLUMNS.put("elementNewValue", "element_new_value");
    }

    private final Configurator settings;
    private final Map<String, String> tokens = new LinkedHashMap<String, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > 10000;
        }
    };

    private AuditServer(Configurator settings) {
        this.settings = settings;
    }

    /** serves the audit server of the settings when it is on localhost */
    public static void start(Configurator settings) throws IOException, GeneralSecurityException, InterruptedException, SQLException {
        String server = settings.getProperty("audit.service.server");
        if (!"localhost".equals(server)) {
            return;
        }
        AuditServer audit = new AuditServer(settings);
        try (Connection db = audit.database(); Statement sql = db.createStatement()) {
            sql.execute("create table if not exists audit_stand_in_record (id bigint primary key, identifier text, audit_time bigint, record text)");
            sql.execute("create index if not exists audit_stand_in_record_identifier on audit_stand_in_record (identifier)");
            sql.execute("create table if not exists audit_stand_in_patch (record_id bigint, identifier text, action text, audit_time bigint,"
                    + " element_uri text, element_old_value text, element_new_value text)");
        }
        HttpsServer https = HttpsServer.create(
                new InetSocketAddress("localhost", Integer.parseInt(settings.getProperty("audit.service.port"))), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(trustedKey()));
        https.createContext("/oauth/token", Exchanges.readingErrors(audit::token));
        https.createContext("/service/audit", Exchanges.readingErrors(audit::audit));
        https.start();
    }

    private Connection database() throws SQLException {
        return DriverManager.getConnection(settings.getProperty("db.url"), settings.getProperty("db.user"), settings.getProperty("db.password"));
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String each : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int idx = each.indexOf('=');
            form.put(Exchanges.decode(each.substring(0, Math.max(idx, 0))), idx < 0 ? "" : Exchanges.decode(each.substring(idx + 1)));
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !"password".equals(form.get("grant_type"))
                || form.get("username") == null) {
            Exchanges.reply(exchange, 400, Collections.singletonMap("error", "invalid_request: POST grant_type=password&username=..&password=.."));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, form.get("username"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("access_token", token);
        answer.put("token_type", "bearer");
        Exchanges.reply(exchange, 200, answer);
    }

    private void audit(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!authorization.startsWith("Bearer ") || !tokens.containsKey(authorization.substring(7))) {
            Exchanges.reply(exchange, 401, Collections.singletonMap("error", "no valid bearer token"));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        try (Connection db = database()) {
            if ("POST".equals(exchange.getRequestMethod()) && "/service/audit".equals(path)) {
                Exchanges.reply(exchange, 200, keep(db, Exchanges.body(exchange)));
            } else if ("GET".equals(exchange.getRequestMethod()) && "/service/audit".equals(path)) {
                List<JsonNode> found = new ArrayList<>();
                try (ResultSet rows = select(db, "record from audit_stand_in_record", "id", Exchanges.filter(exchange), 1)) {
                    while (rows.next()) {
                        found.add(Exchanges.JSON.readTree(rows.getString(1)));
                    }
                }
                Exchanges.reply(exchange, 200, found);
            } else if ("GET".equals(exchange.getRequestMethod()) && "/service/audit/patches".equals(path)) {
                List<Map<String, Object>> found = new ArrayList<>();
                try (ResultSet rows = select(db, "identifier, action, audit_time, element_uri, element_old_value, element_new_value"
                        + " from audit_stand_in_patch", "record_id", Exchanges.filter(exchange), COLUMNS.size())) {
                    while (rows.next()) {
                        Map<String, Object> patch = new LinkedHashMap<>();
                        patch.put("identifier", rows.getString(1));
                        patch.put("action", rows.getString(2));
                        patch.put("timestamp", rows.getLong(3));
                        patch.put("elementUri", rows.getString(4));
                        patch.put("elementOldValue", rows.getString(5));
                        patch.put("elementNewValue", rows.getString(6));
                        found.add(patch);
                    }
                }
                Exchanges.reply(exchange, 200, found);
            } else {
                Exchanges.reply(exchange, 404, Collections.singletonMap("error", exchange.getRequestMethod() + " " + path + " is not served"));
            }
        } catch (SQLException e) {
            Exchanges.reply(exchange, 500, Collections.singletonMap("error", e.getMessage()));
        }
    }

    /** keeps the records (and their patches) that are not kept yet; the ids of all */
    private static List<Long> keep(Connection db, JsonNode records) throws IOException, SQLException {
        if (records == null || !records.isArray()) {
            throw new IllegalArgumentException("the body is not a JSON list of audit records");
        }
        List<Long> ids = new ArrayList<>();
        for (JsonNode each : records) {
            if (!each.path("id").isIntegralNumber() || !each.path("identifier").isTextual()) {
                throw new IllegalArgumentException("an audit record needs an id and an identifier: " + each);
            }
            ids.add(each.get("id").getLongValue());
        }
        db.setAutoCommit(false);
        try (PreparedStatement record = db.prepareStatement("insert into audit_stand_in_record values (?, ?, ?, ?) on conflict do nothing");
                PreparedStatement patch = db.prepareStatement("insert into audit_stand_in_patch values (?, ?, ?, ?, ?, ?, ?)")) {
            for (JsonNode each : records) {
                record.setLong(1, each.get("id").getLongValue());
                record.setString(2, each.get("identifier").getTextValue());
                record.setLong(3, each.path("timestamp").getLongValue());
                record.setString(4, each.toString());
                if (record.executeUpdate() == 1) {
                    for (String[] change : patches(each)) {
                        patch.setLong(1, each.get("id").getLongValue());
                        patch.setString(2, each.get("identifier").getTextValue());
                        patch.setString(3, each.path("action").getTextValue());
                        patch.setLong(4, each.path("timestamp").getLongValue());
                        for (int i = 0; i < 3; i++) {
                            patch.setString(5 + i, change[i]);
                        }
                        patch.executeUpdate();
                    }
                }
            }
            db.commit();
        }
        return ids;
    }

    /** the rows of "columns from table" that meet the filter, the latest first; the first columns of COLUMNS may be filtered on */
    private static ResultSet select(Connection db, String columnsFromTable, String id, Map<String, String> filter, int filterable)
            throws SQLException {
        StringBuilder query = new StringBuilder("select " + columnsFromTable + " where true");
        List<Object> values = new ArrayList<>();
        List<String> names = new ArrayList<>(COLUMNS.keySet()).subList(0, filterable);
        for (Map.Entry<String, String> criterion : filter.entrySet()) {
            String key = criterion.getKey();
            if ("before".equals(key) || "after".equals(key)) {
                query.append(" and audit_time ").append("before".equals(key) ? "<" : ">").append(" ?");
                values.add(Long.parseLong(criterion.getValue()));
            } else if (names.contains(key)) {
                query.append(" and ").append(COLUMNS.get(key)).append(" like ? escape '\\'");
                values.add(criterion.getValue().replaceAll("([\\\\%_])", "\\\\$1").replace('*', '%'));
            } else {
                throw new IllegalArgumentException("unknown filter " + key + ", known: before, after, " + String.join(", ", names));
            }
        }
        PreparedStatement statement = db.prepareStatement(query.append(" order by audit_time desc, " + id + " desc").toString());
        for (int i = 0; i < values.size(); i++) {
            statement.setObject(i + 1, values.get(i));
        }
        statement.closeOnCompletion();
        return statement.executeQuery();
    }

    /** the changed elements of a record, each {elementUri, old value, new value}: the leaves of oldValue and newValue that differ */
    private static List<String[]> patches(JsonNode record) throws IOException {
        Map<String, String> before = leaves(record.path("oldValue"));
        Map<String, String> after = leaves(record.path("newValue"));
        Map<String, String> all = new TreeMap<>(before);
        all.putAll(after);
        List<String[]> patches = new ArrayList<>();
        for (String element : all.keySet()) {
            String oldValue = before.getOrDefault(element, "");
            String newValue = after.getOrDefault(element, "");
            if (!oldValue.equals(newValue)) {
                patches.add(new String[] {record.get("identifier").getTextValue() + element, oldValue, newValue});
            }
        }
        return patches;
    }

    /** "/field/field" of each leaf of the JSON text value, with the leaf as text */
    private static Map<String, String> leaves(JsonNode value) throws IOException {
        Map<String, String> leaves = new TreeMap<>();
        if (value.isTextual()) {
            addLeaves(leaves, "", Exchanges.JSON.readTree(value.getTextValue()));
        }
        return leaves;
    }

    private static void addLeaves(Map<String, String> leaves, String path, JsonNode node) {
        if (node.isObject()) {
            node.getFieldNames().forEachRemaining(name -> addLeaves(leaves, path + "/" + name, node.get(name)));
        } else if (!node.isNull()) {
            leaves.put(path, node.isValueNode() ? node.asText() : node.toString());
        }
    }

    /** an SSL context with a new key for localhost, which the JVM is made to trust */
    private static SSLContext trustedKey() throws IOException, GeneralSecurityException, InterruptedException {
        Path dir = Files.createTempDirectory("ams-audit-stand-in");
        Path keyFile = dir.resolve("key.p12");
        Path trustFile = dir.resolve("trust.p12");
        dir.toFile().deleteOnExit();
        keyFile.toFile().deleteOnExit();
        trustFile.toFile().deleteOnExit();
        char[] password = UUID.randomUUID().toString().toCharArray();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "audit", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keyFile.toString(), "-storepass", new String(password)).redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes());
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool: " + output);
        }
        KeyStore key = KeyStore.getInstance(keyFile.toFile(), password);

        KeyStore trust = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore",
                Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts").toString())),
                System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray());
        trust.setCertificateEntry("ams-audit-stand-in", key.getCertificate("audit"));
        try (OutputStream out = Files.newOutputStream(trustFile)) {
            trust.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
        System.setProperty("javax.net.ssl.trustStoreType", trust.getType());
        // the default context may have been made before (an HTTPS client of the caller); a new one reads the above
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, null, null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(key, password);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(keys.getKeyManagers(), null, null);
        return server;
    }
}
