/*
 * Integration tests that drive the asset resources through requests: the @Before method posts a
 * shared metamodel, then each test posts assets A1 and A2 and checks reply statuses, bodies and
 * headers. Expected texts are written with '~' in uris and compared after replacing '~' with uid.
 * The helpers asset, state and event build the JSON of assets, states and events. Tenant isolation
 * is checked by calling as tenant + "-other".
 */
package com.ge.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;

/** Assets built from a metamodel: create, read, query, update, delete, their groups, events and names, per tenant. */
public class AssetTest extends ServiceTest {

    /**
     * A1 is built on template pt, whose classification pump requires Power and limits Color to red
     * or blue, while Pressure comes from the template itself. Its nonserialized map puts two seals
     * under the template's Motor structure. Its state, active, allows edits but not deletes.
     */
    private static final String A1 = "{'uri':'/asset/a1~','assetId':'A1','specification':'/template/pt~','state':'/state/active~',"
            + "'attributes':{'Power':{'type':'number','value':[5]},'Color':{'type':'string','value':['red']},'Pressure':{'type':'number','value':[2.5]}},"
            + "'tags':['t1','t2'],'meters':{'temp':{'meterUri':'/meter/temp~','sourceTagId':'T1'}},'nonserialized':{'Motor':{'/part/seal~':[2]}}}";
    /**
     * A2's specification is the serialized part p1, also classified pump, so its Power is checked
     * too. It is a child of A1, its state retired allows edits and deletes, and its current event
     * e1 has type Inspection.
     */
    private static final String A2 = "{'uri':'/asset/a2~','assetId':'A2','specification':'/part/p1~','parent':'/asset/a1~','state':'/state/retired~',"
            + "'currentEvent':'/event/e1~','attributes':{'Power':{'type':'number','value':[7]}}}";

    /**
     * Runs before each test and expects 204 for every post. Each object is posted after anything
     * it references: the classification before template and parts, the event type before events,
     * and group g before its child h.
     */
    @Before
    public void metamodel() {
        expect(204, go("POST", "/classification", "[{'uri':'/classification/pump~','name':'Pump',"
                + "'attributes':{'Power':{'type':'number','required':true},'Color':{'type':'string','enumeration':['red','blue']}}}]"));
        expect(204, go("POST", "/template", "[{'uri':'/template/pt~','name':'Pump T','specification':'/classification/pump~',"
                + "'attributes':{'Pressure':{'type':'number'}},'structure':{'Motor':{'specification':'/classification/pump~'},'Box':{}}}]"));
        expect(204, go("POST", "/part", "[{'uri':'/part/p1~','name':'P1','classification':'/classification/pump~','serialized':true},"
                + "{'uri':'/part/seal~','name':'Seal','classification':'/classification/pump~','serialized':false}]"));
        expect(204, go("POST", "/meter", "[{'uri':'/meter/temp~','name':'Temp','dataType':'number','uom':'C'}]"));
        // active allows editing but not deleting; retired allows both; locked allows neither; evt
        // allows both but needs an event, as statesGuardUpdatesAndDeletes exercises.
        expect(204, go("POST", "/state", "[" + state("active", true, false, false) + "," + state("retired", true, true, false) + ","
                + state("locked", false, false, false) + "," + state("evt", true, true, true) + "]"));
        expect(204, go("POST", "/eventtype", "[{'uri':'/eventtype/insp~','name':'Inspection'}]"));
        expect(204, go("POST", "/event", "[" + event("e1") + "," + event("e2") + "]"));
        expect(204, go("POST", "/group", "[{'uri':'/group/g~','level':'site','name':'G'},{'uri':'/group/h~','level':'area','name':'H','parent':'/group/g~'}]"));
    }

    /**
     * Covers reading back what was posted, dependencies, updates guarded by ETag, and deletes.
     */
    @Test
    public void assetsAreCreatedReadUpdatedAndDeleted() {
        expect(204, go("POST", "/asset", "[" + A1 + "," + A2 + "]"));

        JsonNode a1 = expect(200, go("GET", "/asset/a1~", null)).json().get(0);
        assertEquals(json("{'Power':{'type':'number','value':[5]},'Color':{'type':'string','value':['red']},'Pressure':{'type':'number','value':[2.5]}}"),
                a1.get("attributes").toString());
        assertEquals("[\"t1\",\"t2\"]", a1.get("tags").toString());
        assertEquals("/meter/temp" + uid, a1.path("meters").path("temp").path("meterUri").asText());
        assertEquals("[2]", a1.path("nonserialized").path("Motor").path("/part/seal" + uid).toString());

        // With the filter dependencies=true, the reply's second element must have the template,
        // classification, state and seal part uris as keys, and its nonserialized list must name
        // A2.
        JsonNode dependencies = expect(200, go("GET", "/asset/a1~?filter=dependencies=true", null)).json().get(1);
        for (String uri : new String[] { "/template/pt~", "/classification/pump~", "/state/active~", "/part/seal~" }) {
            assertTrue(uri, dependencies.has(uri.replace("~", uid)));
        }
        assertEquals("/asset/a2" + uid, dependencies.path("nonserialized").path(0).path("uri").asText());

        // The ETag read here guards the PUT through If-Match. After that PUT succeeds the same
        // ETag is stale, so putting A2 again with it gives 412 and the message
        // PRECONDITION_FAILED.
        String eTag = go("GET", "/asset/a2~", null).header("ETag");
        String changed = A2.replace("'attributes'", "'description':'changed','meters':{'m':{'meterUri':'/meter/temp~'}},'attributes'");
        expect(204, go("PUT", "/asset/a2~", "[" + changed + "]", "If-Match", eTag));
        JsonNode a2 = expect(200, go("GET", "/asset/a2~", null)).json().get(0);
        assertEquals("changed /meter/temp~", (a2.get("description").asText() + " " + a2.path("meters").path("m").path("meterUri").asText()).replace(uid, "~"));
        assertEquals("PRECONDITION_FAILED", expect(412, go("PUT", "/asset/a2~", "[" + A2 + "]", "If-Match", eTag)).json().get("message").asText());

        // a null nonserialized, a short binary and a number beyond the long range; a changed boolean or description alone makes a new ETag
        String b = "{'uri':'/asset/b~','assetId':'B','nonserialized':null,'attributes':{'on':{'type':'boolean','value':[true]},"
                + "'big':{'type':'number','value':[1e20]},'doc':{'type':'binary','value':['short']}}}";
        expect(204, go("POST", "/asset", "[" + b + "]"));
        // The number 1e20 comes back as 1.0E20, a floating value rather than a long.
        assertEquals(json("{'on':{'type':'boolean','value':[true]},'big':{'type':'number','value':[1.0E20]},'doc':{'type':'binary','value':['short']}}"),
                expect(200, go("GET", "/asset/b~", null)).json().get(0).get("attributes").toString());
        String flipped = b.replace("[true]", "[false]"), described = flipped.replace("'assetId'", "'description':'d','assetId'");
        eTag = go("GET", "/asset/b~", null).header("ETag");
        // A PUT without If-Match is not guarded, so it succeeds; only the later PUT that carries
        // the old ETag fails.
        expect(204, go("PUT", "/asset/b~", "[" + flipped + "]"));
        expect(412, go("PUT", "/asset/b~", "[" + flipped + "]", "If-Match", eTag));
        eTag = go("GET", "/asset/b~", null).header("ETag");
        expect(204, go("PUT", "/asset/b~", "[" + described + "]"));
        expect(412, go("PUT", "/asset/b~", "[" + described + "]", "If-Match", eTag));

        expect(204, go("DELETE", "/asset/a2~", null));
        expect(404, go("GET", "/asset/a2~", null));
        expect(422, go("DELETE", "/asset/a1~", null)); // its state forbids deleting
    }

    /**
     * Each filter row pairs a filter with the expected uris as uris(...) gives them,
     * comma-separated. For example power=%3E%3D6 is ">=6" encoded, which Operator reads as GE with
     * 6.0 and which matches A2's Power of 7. color=r* becomes the like pattern r%. group=g finds
     * A1 through its group h under g. power=6 matches nothing, giving "". Filters joined with ':'
     * must all hold.
     */
    @Test
    public void assetsAreQueried() {
        expect(204, go("POST", "/asset", "[" + A1 + "," + A2 + "]"));
        expect(204, go("POST", "/asset/a1~/group", "['/group/h~']"));
        String[][] filters = { { "specification=/classification/pump~", "/asset/a1,/asset/a2" }, { "specification=/part/p1~", "/asset/a2" },
            { "parent=/asset/a1~", "/asset/a2" }, { "meter=/meter/temp~", "/asset/a1" }, { "state=/state/retired~", "/asset/a2" },
            { "eventType=/eventtype/insp~", "/asset/a2" }, { "eventId=E1~", "/asset/a2" }, { "group=/group/g~", "/asset/a1" },
            { "power=5", "/asset/a1" }, { "power=%3E%3D6:state=/state/retired~", "/asset/a2" }, { "color=r*", "/asset/a1" }, { "power=6", "" } };
        for (String[] filter : filters) {
            assertEquals(filter[0], filter[1], uris(expect(200, go("GET", "/asset?filter=" + filter[0], null))));
        }
        // items=1-1 asks for offset 1 and size 1 out of 2 assets, so Range answers 206 with
        // Content-Range "items 1-1/2".
        Reply page = expect(206, go("GET", "/asset", null, "Range", "items=1-1"));
        assertEquals("/asset/a2", uris(page));
        assertEquals("items 1-1/2", page.header("Content-Range"));

        // The UI list row adds display names: the part name P1, the classification name Pump and
        // the state name Retired.
        JsonNode row = expect(200, go("GET", "/asset?filter=for_ui_list_only=true:asset_id=A2", null)).json().get(0);
        assertEquals("A2 P1 Pump Retired", row.get("assetId").asText() + " " + row.get("partName").asText() + " "
                + row.get("classificationName").asText() + " " + row.get("stateName").asText());
    }

    /**
     * Both groups are read back in the order they were posted. An unknown group, or an unknown
     * asset, gives 422.
     */
    @Test
    public void assetGroupsAreSetAndRead() {
        expect(204, go("POST", "/asset", "[" + A1 + "]"));
        expect(204, go("POST", "/asset/a1~/group", "['/group/g~','/group/h~']"));
        assertEquals(json("['/group/g~','/group/h~']").replace("~", uid), expect(200, go("GET", "/asset/a1~/group", null)).body);
        expect(422, go("POST", "/asset/a1~/group", "['/group/none~']"));
        expect(422, go("POST", "/asset/none~/group", "['/group/g~']"));
    }

    /**
     * After A2's current event changes from e1 to e2, its event list holds both, in the order e1
     * then e2.
     */
    @Test
    public void eventsOfAnAssetAreListed() {
        expect(204, go("POST", "/asset", "[" + A1 + "," + A2 + "]"));
        expect(204, go("PUT", "/asset/a2~", "[" + A2.replace("/event/e1~", "/event/e2~") + "]"));

        assertEquals(json("['/event/e1~','/event/e2~']").replace("~", uid), expect(200, go("GET", "/asset/a2~/event", null)).body);
        // option=expand returns whole events, so index 1 has E2's eventId; for_ui_list_only adds
        // the event type's name.
        JsonNode expanded = expect(200, go("GET", "/asset/a2~/event?option=expand", null)).json();
        assertEquals("E2" + uid, expanded.path(1).path("eventId").asText());
        JsonNode row = expect(200, go("GET", "/asset/a2~/event?option=for_ui_list_only", null)).json().get(0);
        assertEquals("E1" + uid + " Inspection", row.get("eventId").asText() + " " + row.get("eventTypeName").asText());
        assertEquals("[]", expect(200, go("GET", "/asset/a1~/event", null)).body);
    }

    /**
     * Names are matched by prefix: assets by assetId and events by eventId, which carries uid. A
     * group is named by its path G/H, and the meterkey list holds A1's meter key temp. An unknown
     * kind of name gives 404.
     */
    @Test
    public void namesAreTypedAhead() {
        expect(204, go("POST", "/asset", "[" + A1 + "," + A2 + "]"));
        assertEquals(json("[{'name':'A1','uri':'/asset/a1~'},{'name':'A2','uri':'/asset/a2~'}]").replace("~", uid),
                expect(200, go("GET", "/name/asset?filter=startwith=A", null)).body);
        assertEquals(json("[{'name':'E2~','uri':'/event/e2~'}]").replace("~", uid), expect(200, go("GET", "/name/event?filter=startwith=E2", null)).body);
        assertEquals(json("[{'name':'G/H','uri':'/group/h~'}]").replace("~", uid), expect(200, go("GET", "/name/group?filter=startwith=H", null)).body);
        assertEquals("[\"temp\"]", expect(200, go("GET", "/name/meterkey", null)).body);
        expect(404, go("GET", "/name/nothing", null));
    }

    /**
     * The other tenant gets 404 for a single asset, empty lists for queries, and 422 for changes.
     * Its DELETE is not checked, but A2 must still be readable for this tenant afterwards.
     */
    @Test
    public void anotherTenantNeitherSeesNorChangesAssets() {
        expect(204, go("POST", "/asset", "[" + A1 + "," + A2 + "]"));
        expect(204, go("POST", "/asset/a1~/group", "['/group/g~']"));
        String other = tenant + "-other";

        assertEquals(404, callAs(other, "GET", "/asset/a1" + uid, null).status);
        for (String path : new String[] { "/asset", "/asset/a1~/group", "/asset/a2~/event", "/name/asset?filter=startwith=A", "/name/meterkey" }) {
            assertEquals(path, "[]", callAs(other, "GET", path.replace("~", uid), null).body);
        }
        assertEquals(422, callAs(other, "PUT", "/asset/a1" + uid, json("[{'uri':'/asset/a1~','assetId':'A1'}]").replace("~", uid)).status);
        assertEquals(422, callAs(other, "POST", "/asset/a1" + uid + "/group", json("['/group/g~']").replace("~", uid)).status);
        callAs(other, "DELETE", "/asset/a2" + uid, null);
        expect(200, go("GET", "/asset/a2~", null));
    }

    /**
     * Each case is posted as asset x and must give the listed status, with the error key under
     * "errors". The cases are a missing required Power, Power of the wrong type, a Color outside
     * the enumeration, a non-serialized part as specification, an unknown part (400), source tags
     * S and s that differ only in case, a structure case, and an unknown current event.
     */
    @Test
    public void assetMustConformToItsSpecification() {
        expect(204, go("POST", "/asset", "[" + A1 + "]"));
        String[][] cases = { // body, status, error key
            { "'specification':'/classification/pump~'", "422", "Power" }, // required attribute missing
            { "'specification':'/classification/pump~','attributes':{'Power':{'type':'string','value':['x']}}", "422", "Power" },
            { "'specification':'/classification/pump~','attributes':{'Power':{'type':'number','value':[1]},'Color':{'type':'string','value':['green']}}", "422", "Color" },
            { "'specification':'/part/seal~'", "422", "error" }, // a non-serialized part
            { "'specification':'/part/none~'", "400", "/part/none~" },
            { "'meters':{'a':{'meterUri':'/meter/temp~','sourceTagId':'S'},'b':{'meterUri':'/meter/temp~','sourceTagId':'s'}}", "422", "s" },
            { "'specification':'/part/p1~','parent':'/asset/a1~','structureid':'Motor','template4structure':'/template/pt~'", "422", "Motor" },
            { "'currentEvent':'/event/none~'", "422", "/event/none~" } };
        for (String[] each : cases) {
            Reply reply = go("POST", "/asset", "[{'uri':'/asset/x~','assetId':'X'," + each[0] + "}]");
            assertEquals(reply.toString(), each[1], String.valueOf(reply.status));
            assertTrue(reply.toString(), reply.json().path("errors").has(each[2].replace("~", uid)));
        }
        // assetId A1 is already taken, so this gives 409. Since every earlier post of x failed
        // too, x does not exist afterwards.
        expect(409, go("POST", "/asset", "[{'uri':'/asset/x~','assetId':'A1'}]"));
        expect(404, go("GET", "/asset/x~", null));
        // This succeeds where the structure case above failed: the specification is the
        // classification pump, which Motor's structure requires, and Power is given.
        expect(204, go("POST", "/asset", "[{'uri':'/asset/x~','assetId':'X','specification':'/classification/pump~','parent':'/asset/a1~',"
                + "'structureid':'Motor','template4structure':'/template/pt~','attributes':{'Power':{'type':'number','value':[1]}}}]"));
        expect(204, go("POST", "/asset", "[{'uri':'/asset/y~','assetId':'Y','specification':'/template/pt~',"
                + "'attributes':{'Power':{'type':'number','value':[1]}},'nonserialized':{'Box':{'/part/seal~':[1]}}}]")); // a name-only structure
        expect(204, go("POST", "/asset", "[{'uri':'/asset/c~','assetId':'C','parent':'/asset/d~'},{'uri':'/asset/d~','assetId':'D'}]")); // a child before its parent
    }

    @Test
    public void statesGuardUpdatesAndDeletes() {
        // s1 is locked, s2 needs an event for edits, and s3 is active.
        expect(204, go("POST", "/asset", "[" + asset("s1", "locked") + "," + asset("s2", "evt") + "," + asset("s3", "active") + "]"));
        // replace("}", ...) changes every '}', but asset() yields only the closing one, so the
        // field is appended at the end.
        expect(422, go("PUT", "/asset/s1~", "[" + asset("s1", "locked").replace("}", ",'description':'x'}") + "]"));
        expect(422, go("PUT", "/asset/s2~", "[" + asset("s2", "evt").replace("}", ",'description':'x'}") + "]"));
        // Setting a current event satisfies the evt state's requireEvent, so this edit passes
        // where the plain description edit failed.
        expect(204, go("PUT", "/asset/s2~", "[" + asset("s2", "evt").replace("}", ",'currentEvent':'/event/e1~'}") + "]"));
        expect(422, go("DELETE", "/asset/s3~", null));
        expect(204, go("PUT", "/asset/s3~", "[{'uri':'/asset/s3~','assetId':'s3'}]")); // the state is taken away
        expect(204, go("DELETE", "/asset/s3~", null));
        // Referencing a state that was never posted gives 400, as the unknown part did.
        expect(400, go("POST", "/asset", "[" + asset("s4", "none") + "]"));
    }

    /**
     * Uses id as both the uri's last segment and the assetId, for example s1 gives /asset/s1~ and
     * assetId s1.
     */
    private static String asset(String id, String state) {
        return "{'uri':'/asset/" + id + "~','assetId':'" + id + "','state':'/state/" + state + "~'}";
    }

    /**
     * displayName is the name with its first letter upper-cased, so retired becomes Retired, as
     * the UI list row expects. order is always 1, and defaultState and obsolete are always false.
     */
    private static String state(String name, boolean edit, boolean delete, boolean requireEvent) {
        return "{'uri':'/state/" + name + "~','displayName':'" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "','order':1,"
                + "'editAsset':" + edit + ",'deleteAsset':" + delete + ",'requireEvent':" + requireEvent + ",'defaultState':false,'obsolete':false}";
    }

    /**
     * eventId is the id upper-cased with '~' appended, so e2 becomes E2~, which the eventId filter
     * and the type-ahead name compare against after uid replaces '~'.
     */
    private static String event(String id) {
        return "{'uri':'/event/" + id + "~','eventId':'" + id.toUpperCase() + "~','eventType':'/eventtype/insp~','effectiveDate':'2020-01-02T03:04:05.000Z'}";
    }
}
