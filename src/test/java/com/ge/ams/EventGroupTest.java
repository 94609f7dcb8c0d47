/*
 * Exercises the event and group endpoints end to end through helpers inherited from ServiceTest:
 * go sends a request, expect checks its status and returns the Reply, and uris turns a reply into
 * a comma-joined string of URIs. Events refer to an event type, so each event test posts one
 * first. Groups are built as a parent tree whose hierarchy filters are checked before and after a
 * move and a cascading delete. The last test repeats calls as a second tenant, whose name is
 * derived from the current one, and checks that it neither reads nor changes the first tenant's
 * data.
 */
package com.ge.ams;

import static org.junit.Assert.assertEquals;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

/** Events and groups: create, read, query, update (groups also delete and their hierarchy index), per tenant. */
public class EventGroupTest extends ServiceTest {

    @Test
    public void eventsAreCreatedUpdatedReadAndQueried() {
        expect(204, go("POST", "/eventtype", "[{'uri':'/eventtype/insp~','name':'Inspection ~'}]"));
        expect(204, go("POST", "/event", "[" + event("e1", "E1") + "," + event("e2", "E2") + "]"));
        // The update changes 2020 to 2021 and the comment from first to second, and it adds a tags
        // array before the closing brace, so the read that follows must show all three changes.
        expect(204, go("PUT", "/event/e1~", "[" + event("e1", "E1").replace("2020", "2021").replace("first", "second").replace("}", ",'tags':['x']}") + "]"));

        JsonNode e1 = expect(200, go("GET", "/event/e1~", null)).json().get(0);
        // uid is turned back into ~ so the expected text does not depend on this run's unique
        // suffix.
        assertEquals("E1~ /eventtype/insp~ second 2021-01-02T03:04:05.000Z", (e1.get("eventId").asText() + " "
                + e1.get("eventType").asText() + " " + e1.get("comment").asText() + " " + e1.get("effectiveDate").asText()).replace(uid, "~"));
        assertEquals("/event/e2", uris(expect(200, go("GET", "/event?filter=eventId=E2~", null))));
        assertEquals("/event/e1", uris(expect(200, go("GET", "/event?filter=tags=x", null))));

        // items=1-1 is zero-based and inclusive, so it returns only the second of the two events:
        // 206 with Content-Range items 1-1/2.
        Reply page = expect(206, go("GET", "/event", null, "Range", "items=1-1"));
        assertEquals("/event/e2", uris(page));
        assertEquals("items 1-1/2", page.header("Content-Range"));

        // A new uri, e3, that reuses eventId E1 is refused, and the error map is keyed by that
        // eventId with uid appended.
        Reply duplicate = expect(409, go("POST", "/event", "[" + event("e3", "E1") + "]"));
        assertEquals("Event ID must be unique.", duplicate.json().path("errors").path("E1" + uid).asText());
        // Changing e1's eventId to E9 on update is refused with 422.
        expect(422, go("PUT", "/event/e1~", "[" + event("e1", "E9") + "]"));
    }

    @Test
    public void groupsAreIndexedMovedQueriedAndDeleted() {
        // Builds root, a site with no parent, then a and b under root and leaf under a; group()
        // makes every group that has a parent an area.
        expect(204, go("POST", "/group", "[" + group("root", null) + "," + group("a", "root") + "," + group("b", "root") + "," + group("leaf", "a") + "]"));
        assertEquals("/group/a,/group/b", uris(expect(200, go("GET", "/group?filter=parent=/group/root~", null))));
        assertEquals("/group/b", uris(expect(200, go("GET", "/group?filter=name=b~", null))));
        // descendant=leaf returns leaf's ancestors from the root downward, and rootOf returns only
        // the topmost one.
        assertEquals("/group/root,/group/a", uris(expect(200, go("GET", "/group?filter=descendant=/group/leaf~", null))));
        assertEquals("/group/root", uris(expect(200, go("GET", "/group?filter=rootOf=/group/leaf~", null))));
        assertEquals("/group/a,/group/b", uris(expect(206, go("GET", "/group", null, "Range", "items=1-2"))));
        expect(400, go("GET", "/group?filter=ancestor=/group/root~:descendant=/group/leaf~", null));

        // moving a under b re-indexes a and its descendant leaf
        expect(204, go("PUT", "/group/a~", "[" + group("a", "b") + "]"));
        assertEquals("/group/a,/group/leaf", uris(expect(200, go("GET", "/group?filter=ancestor=/group/b~", null))));
        assertEquals("/group/root,/group/b,/group/a", uris(expect(200, go("GET", "/group?filter=descendant=/group/leaf~", null))));
        // After the move the chain is root, b, a, leaf, so making root a child of leaf would close
        // a loop. The error key is root plus uid plus :area, the level group() gives to any group
        // with a parent.
        Reply cycle = expect(422, go("PUT", "/group/root~", "[" + group("root", "leaf") + "]"));
        assertEquals("Cyclic dependency found.", cycle.json().path("errors").path("root" + uid + ":area").asText());

        // a still has the child leaf, so a plain delete fails; children=true removes a together
        // with leaf, after which only root and b remain.
        expect(422, go("DELETE", "/group/a~", null));
        expect(204, go("DELETE", "/group/a~?filter=children=true", null));
        expect(404, go("GET", "/group/leaf~", null));
        assertEquals("/group/root,/group/b", uris(expect(200, go("GET", "/group", null))));
    }

    @Test
    public void anotherTenantNeitherSeesNorChangesEventsAndGroups() {
        expect(204, go("POST", "/eventtype", "[{'uri':'/eventtype/insp~','name':'Inspection ~'}]"));
        expect(204, go("POST", "/event", "[" + event("e1", "E1") + "]"));
        expect(204, go("POST", "/group", "[" + group("root", null) + "]"));
        String other = tenant + "-other";

        assertEquals(404, callAs(other, "GET", "/event/e1" + uid, null).status);
        assertEquals("[]", callAs(other, "GET", "/event", null).body);
        // For the other tenant, PUT on the first tenant's URIs answers 422 and DELETE answers 404.
        // The final GET as the own tenant shows root survived.
        assertEquals(422, callAs(other, "PUT", "/event/e1" + uid, json("[" + event("e1", "E1") + "]").replace("~", uid)).status);
        assertEquals("[]", callAs(other, "GET", "/group", null).body);
        assertEquals(422, callAs(other, "PUT", "/group/root" + uid, json("[" + group("root", null) + "]").replace("~", uid)).status);
        assertEquals(404, callAs(other, "DELETE", "/group/root" + uid, null).status);
        assertEquals("/group/root", uris(expect(200, go("GET", "/group", null))));
    }

    private static String event(String id, String eventId) {
        // Every event shares the one event type, date and comment, so callers vary only the uri id
        // and the eventId.
        return "{'uri':'/event/" + id + "~','eventId':'" + eventId + "~','eventType':'/eventtype/insp~',"
                + "'effectiveDate':'2020-01-02T03:04:05.000Z','comment':'first'}";
    }

    private static String group(String id, String parent) {
        // level is site when there is no parent and area otherwise; the parent key is left out
        // entirely when parent is null.
        return "{'uri':'/group/" + id + "~','level':'" + (parent == null ? "site" : "area") + "','name':'" + id + "~'"
                + (parent == null ? "" : ",'parent':'/group/" + parent + "~'") + "}";
    }
}
