/*
 * These tests drive the running service over HTTP to check that changing a classification or a
 * part reaches the parts and assets that refer to it through a background worker, and that the
 * change list records asset changes. Before each test, metamodel creates classification c~, part
 * p~ under it and asset a~ specified by c~, all in the test's own tenant. A PUT answered 202
 * queues the work, so the effects are polled with eventually for up to 60 s rather than read at
 * once. Two tests reach past HTTP: one writes a row into the async_event table, and one switches
 * the static change list of DomainObjectListener, which lives in the same JVM as the service that
 * ServiceTest starts.
 */
package com.ge.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ge.ams.common.service.Configurator;
import com.ge.ams.domain.DomainObjectListener;
import com.ge.ams.domain.JPAChangeEvent;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/** Background propagation of metamodel changes through the async command queue, and the change list. */
public class PropagationTest extends ServiceTest {

    @Before
    public void metamodel() {
        // The classification's power attribute has a type but no value, so the part's value [2]
        // and the asset's value [1] below are their own.
        expect(204, go("POST", "/classification", "[{'uri':'/classification/c~','name':'C','attributes':{'power':{'type':'number'}}}]"));
        expect(204, go("POST", "/part", "[{'uri':'/part/p~','name':'P','classification':'/classification/c~',"
                + "'attributes':{'power':{'type':'number','value':[2]}}}]"));
        expect(204, go("POST", "/asset", "[{'uri':'/asset/a~','assetId':'A','specification':'/classification/c~',"
                + "'attributes':{'power':{'type':'number','value':[1]}}}]"));
    }

    @Test
    public void classificationChangeReachesPartsAndAssets() {
        // A second part with no attributes of its own, to show that the change reaches every part
        // of the classification and not only p~.
        expect(204, go("POST", "/part", "[{'uri':'/part/q~','name':'Q','classification':'/classification/c~'}]"));
        // 202 rather than 204: the update is accepted and carried to dependants later; it makes
        // power required and adds color with the default value red.
        expect(202, go("PUT", "/classification/c~", "[{'uri':'/classification/c~','name':'C',"
                + "'attributes':{'power':{'type':'number','required':true},'color':{'type':'string','value':['red']}}}]"));
        // Polled every 100 ms until the asset shows color, failing after 60000 ms.
        eventually(60000, () -> go("GET", "/asset/a~", null).json().get(0).path("attributes").has("color"));
        // Exactly one event on a~, so this change is recorded once.
        eventually(60000, () -> go("GET", "/asset/a~/event", null).json().size() == 1);
        eventually(60000, () -> go("GET", "/part/p~", null).json().get(0).path("attributes").path("power").path("required").asBoolean());
        // Checked once, without polling, after the poll above has seen p~ change.
        assertTrue(go("GET", "/part/p~", null).json().get(0).path("attributes").has("color"));
        assertTrue(go("GET", "/part/q~", null).json().get(0).path("attributes").has("color"));
    }

    @Test
    public void partChangeReachesItsAssets() {
        // This asset is specified by the part, not the classification, so only the part change
        // reaches it.
        expect(204, go("POST", "/asset", "[{'uri':'/asset/b~','assetId':'B','specification':'/part/p~'}]"));
        expect(202, go("PUT", "/part/p~", "[{'uri':'/part/p~','name':'P','classification':'/classification/c~',"
                + "'attributes':{'power':{'type':'number','value':[2]},'size':{'type':'number','value':[3]}}}]"));
        // The value array prints as JSON text, so size [3] on the part shows as "[3]" on b~.
        eventually(60000, () -> "[3]".equals(go("GET", "/asset/b~", null).json().get(0).path("attributes").path("size").path("value").toString()));
        // Everything from " at " onward is cut from the eventId, so "Change to P at …" compares as
        // "Change to P".
        eventually(60000, () -> "Change to P".equals(go("GET", "/asset/b~/event?option=expand", null).json().path(0).path("eventId").asText()
                .replaceAll(" at .*", "")));
    }

    @Test
    public void eachCommandRunsUnderTheTenantThatQueuedIt() {
        // A second tenant derived from this test's tenant, with objects named like this tenant's.
        String other = tenant + "-b";
        expect(204, goAs(other, "POST", "/classification", "[{'uri':'/classification/d~','name':'C','attributes':{'power':{'type':'number'}}}]"));
        expect(204, goAs(other, "POST", "/asset", "[{'uri':'/asset/e~','assetId':'E','specification':'/classification/d~'}]"));

        expect(202, go("PUT", "/classification/c~", "[{'uri':'/classification/c~','name':'C','attributes':{'power':{'type':'number'},'color':{'type':'string'}}}]"));
        expect(202, goAs(other, "PUT", "/classification/d~", "[{'uri':'/classification/d~','name':'C','attributes':{'power':{'type':'number'},'size':{'type':'number'}}}]"));
        // the worker reads and writes each tenant's objects under that tenant: the changes and the links to the events it makes
        eventually(60000, () -> goAs(other, "GET", "/asset/e~/event", null).json().size() == 1);
        // Read once after the event poll above has passed.
        assertTrue(goAs(other, "GET", "/asset/e~", null).json().get(0).path("attributes").has("size"));
        eventually(60000, () -> go("GET", "/asset/a~/event", null).json().size() == 1);
        assertTrue(go("GET", "/asset/a~", null).json().get(0).path("attributes").has("color"));
        // The other tenant's size change must not reach this tenant's asset.
        assertFalse(go("GET", "/asset/a~", null).json().get(0).path("attributes").has("size"));
    }

    @Test
    public void noValidationHeaderSkipsPropagation() {
        // With X-No-Validation the PUT is answered 204 instead of 202, and nothing is queued.
        expect(204, go("PUT", "/classification/c~", "[{'uri':'/classification/c~','name':'C',"
                + "'attributes':{'power':{'type':'number'},'color':{'type':'string'}}}]", "X-No-Validation", "true"));
        // Read at once: a~ still lacks color because no propagation ran.
        assertFalse(go("GET", "/asset/a~", null).json().get(0).path("attributes").has("color"));
    }

    @Test
    public void commandThatKeepsFailingEndsAsFail() throws SQLException {
        // Reads the same db settings as the service, to reach its async_event table directly.
        Configurator settings = new Configurator();
        try (Connection db = DriverManager.getConnection(settings.getProperty("db.url"), settings.getProperty("db.user"),
                settings.getProperty("db.password")); Statement statement = db.createStatement()) {
            // A negative id, unlikely to clash with the queue's own ids; for example, a nanoTime
            // of 123456789012 gives -456789012.
            long id = -System.nanoTime() % 1000000000L;
            // A READY row whose command string is not a command; the test expects the worker to
            // end it as FAIL.
            statement.executeUpdate("insert into async_event (id, status, command_string) values (" + id + ", 'READY', 'no command')");
            expect(202, go("PUT", "/classification/c~", "[{'uri':'/classification/c~','name':'C',"
                    + "'attributes':{'power':{'type':'number'},'color':{'type':'string'}}}]")); // wakes the worker
            eventually(60000, () -> {
                try (ResultSet status = statement.executeQuery("select status from async_event where id = " + id)) {
                    return status.next() && "FAIL".equals(status.getString(1));
                } catch (SQLException e) {
                    // BooleanSupplier cannot throw a checked SQLException, so it is wrapped.
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    @Test
    public void changeListRecordsAssetChangesWhileActive() {
        // The list is static and shared across the JVM, so it is emptied first to drop entries
        // from earlier work.
        DomainObjectListener.clearChangeList();
        DomainObjectListener.setActive(true);
        try {
            expect(204, go("POST", "/asset", "[{'uri':'/asset/b~','assetId':'B'}]"));
            expect(204, go("PUT", "/asset/b~", "[{'uri':'/asset/b~','assetId':'B','description':'changed'}]"));
            expect(204, go("DELETE", "/asset/b~", null));
        } finally {
            // Switched off in finally so later tests are not recorded even if a request fails.
            DomainObjectListener.setActive(false);
        }
        // Created while inactive; the expected list below shows it is not recorded.
        expect(204, go("POST", "/asset", "[{'uri':'/asset/c~','assetId':'C'}]"));
        // A LinkedHashSet keeps the order of the events and collapses repeats of the same type and
        // uri.
        Set<String> changes = new LinkedHashSet<>();
        for (JPAChangeEvent each : DomainObjectListener.getChangeList()) {
            // Replacing uid with ~ makes the expected string independent of this run's suffix.
            changes.add(each.getType() + " " + each.getUri().replace(uid, "~"));
        }
        assertEquals("[CREATE /asset/b~, UPDATE /asset/b~, DELETE /asset/b~]", changes.toString());
        DomainObjectListener.clearChangeList();
        assertTrue(DomainObjectListener.getChangeList().isEmpty());
    }
}
