/*
 * Checks the work that reaches past the service's own store: meter readings kept per asset meter,
 * change records shipped to the audit server, and reads of an asset as it was at an earlier time.
 * Asset history and auditing finish asynchronously, so those tests poll with eventually for up to
 * 20 seconds before asserting. at builds the time query, and ISO formats instants in the UTC
 * millisecond form it sends.
 */
package com.ge.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ge.ams.domain.AuditQueryParameter;
import com.ge.ams.domain.audit.AuditQueueRecord;
import com.ge.ams.me.Auditing;
import com.ge.ams.repository.AuditQueueRepository;
import com.ge.ams.rest.RestApplicationContext;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;

/** Jobs over the outside servers' stand-ins: asset meter time series, auditing, asset history. */
public class OutsideServersTest extends ServiceTest {
    /**
     * The literal Z is correct only because withZone fixes the output to UTC.
     */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    @Test
    public void meterTimeSeriesIsStoredAndReadBack() {
        assertEquals(204, call("POST", "/meter", json("[{'uri':'/meter/f" + uid + "','name':'Flow " + uid + "','dataType':'number'}]")).status);
        // Both meters use the same meter definition: flow reads from the internal data source, and
        // lost names a data source the service cannot find.
        assertEquals(204, call("POST", "/asset", json("[{'uri':'/asset/a" + uid + "','assetId':'A " + uid + "','meters':{"
                + "'flow':{'meterUri':'/meter/f" + uid + "','sourceTagId':'tag/" + uid + " 1','dataSource':'internal'},"
                + "'lost':{'meterUri':'/meter/f" + uid + "','sourceTagId':'t','dataSource':'nowhere'}}}]")).status);
        String flow = "/asset/a" + uid + "/flow";

        // Readings are keyed by time. Each gets a URI made of the meter path plus its time, and
        // the PUT uses that URI to change the reading at 2000 to 9.
        assertEquals(204, call("POST", flow, json("[{'time':1000,'value':1.5},{'time':2000,'value':2.5},{'time':3000,'value':3.5}]")).status);
        assertEquals(204, call("PUT", flow + "/2000", json("[{'value':9}]")).status);

        assertEquals(json("[{'time':1000,'value':1.5,'uri':'" + flow + "/1000'},{'time':2000,'value':9,'uri':'" + flow + "/2000'},"
                + "{'time':3000,'value':3.5,'uri':'" + flow + "/3000'}]"), call("GET", flow, null).body);
        // from=1500:to=2500 keeps only the reading at 2000. A time with no reading, such as 2500,
        // gives 404.
        assertEquals(json("[{'time':2000,'value':9,'uri':'" + flow + "/2000'}]"), call("GET", flow + "?filter=from=1500:to=2500", null).body);
        assertEquals(json("[{'time':3000,'value':3.5,'uri':'" + flow + "/3000'}]"), call("GET", flow + "/3000", null).body);
        assertEquals(404, call("GET", flow + "/2500", null).status);

        assertEquals(404, call("GET", "/asset/a" + uid + "/none", null).status);
        // An unknown meter key gives 404. A meter with an unknown data source also gives 404 and
        // names that source in the body. Only internal is listed as a data source.
        Reply lost = call("GET", "/asset/a" + uid + "/lost", null);
        assertEquals(404, lost.status);
        assertTrue(lost.body, lost.body.contains("cannot find datasource: nowhere"));
        assertEquals("[\"internal\"]", call("GET", "/name/datasource", null).body);
    }

    @Test
    public void changesAreShippedToTheAuditServer() {
        String uri = "/classification/c" + uid;
        call("POST", "/classification", json("[{'uri':'" + uri + "','name':'A'}]"));
        call("PUT", uri, json("[{'uri':'" + uri + "','name':'B'}]"));
        assertEquals(204, call("DELETE", uri, null).status);

        Auditing audit = RestApplicationContext.getCtx().getBean(Auditing.class);
        // Create, update and delete each leave one audit record, and the test waits up to 20000 ms
        // until all three are queryable.
        eventually(20000, () -> audit.query(new AuditQueryParameter(false, 10).setObjectUri(uri)).size() == 3);
        List<AuditQueueRecord> records = audit.query(new AuditQueryParameter(false, 10).setObjectUri(uri));
        // Records come back newest first.
        assertEquals("DELETE UPDATE CREATE", records.get(0).getAction() + " " + records.get(1).getAction() + " " + records.get(2).getAction());
        assertTrue(records.get(1).getNewValue(), records.get(1).getNewValue().contains("\"name\":\"B\""));
        assertEquals(tenant, records.get(1).getTenantId());
        // After shipping, none of the queued records still carries this URI.
        for (AuditQueueRecord queued : RestApplicationContext.getCtx().getBean(AuditQueueRepository.class).get(100000)) {
            assertFalse(uri.equals(queued.getIdentifier()));
        }
    }

    @Test
    public void assetAsItWasAtATime() {
        String asset = "/asset/h" + uid;
        assertEquals(204, call("POST", "/asset", json("[{'uri':'" + asset + "','assetId':'H " + uid + "','description':'old'}]")).status);
        // Taken after the create returns, so a read at this time should show the old description.
        String created = ISO.format(Instant.now());
        eventually(20000, () -> at(asset, ISO.format(Instant.now())).status == 200);
        assertEquals(204, call("PUT", asset, json("[{'uri':'" + asset + "','assetId':'H " + uid + "','description':'new'}]")).status);
        eventually(20000, () -> at(asset, ISO.format(Instant.now())).body.contains("\"description\":\"new\""));

        Reply then = at(asset, created);
        assertEquals(200, then.status);
        assertEquals("old", then.json().get(0).get("description").asText());
        // A time before the asset existed gives 404.
        assertEquals(404, at(asset, "2001-01-01T00:00:00.000Z").status);

        String child = "/asset/c" + uid, other = "/asset/o" + uid;
        assertEquals(204, call("POST", "/asset", json("[{'uri':'" + other + "','assetId':'O " + uid + "'},"
                + "{'uri':'" + child + "','assetId':'C " + uid + "','parent':'" + asset + "'}]")).status);
        eventually(20000, () -> at(asset, ISO.format(Instant.now())).body.contains(child));
        // After the move the child appears under other and no longer under asset, once history
        // catches up.
        assertEquals(204, call("PUT", child, json("[{'uri':'" + child + "','assetId':'C " + uid + "','parent':'" + other + "'}]"),
                "X-No-Validation", "true").status); // moved to another parent
        eventually(20000, () -> at(other, ISO.format(Instant.now())).body.contains(child));
        assertFalse(at(asset, ISO.format(Instant.now())).body.contains(child));
    }

    /** GET uri?filter=at=time, the ':' of the time encoded inside the filter as BaseResource reads it */
    private Reply at(String uri, String time) {
        // Colons in the time are turned into %3A before the whole filter is URL-encoded, because
        // ':' separates filter terms, as in from=1500:to=2500.
        return call("GET", uri + "?filter=" + URLEncoder.encode("at=" + time.replace(":", "%3A"), StandardCharsets.UTF_8), null);
    }
}
