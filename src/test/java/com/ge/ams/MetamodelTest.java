/*
 * Drives each metamodel endpoint through ServiceTest's call and callAs, checking statuses, error
 * codes and returned JSON for classifications, templates, parts, meters, states, standard
 * attributes, event types, type-ahead names, tags and Range paging. The private create, get and
 * assertError helpers wrap call, so each test reads as a chain of request-and-check steps with the
 * Reply's text as the failure message. Bodies are written with single quotes and passed through
 * json before sending. URIs carry the per-run uid so objects from different runs do not collide.
 * Order matters inside tests: anything referenced later, such as a parent classification or a
 * meter used by an asset, is created first.
 */
package com.ge.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

/** The metamodel jobs over HTTP: classifications, templates, parts, meters, states, standard attributes, event types, names, tags. */
public class MetamodelTest extends ServiceTest {

    /** POSTs a JSON list (single quotes) and expects 204 */
    private void create(String path, String singleQuoted) {
        Reply reply = call("POST", path, json(singleQuoted));
        // Using the whole Reply as the assertion message makes a failing status show the server's
        // answer.
        assertEquals(reply.toString(), 204, reply.status);
    }

    /**
     * Fails unless the status is 200 and returns the parsed body. Callers take get(0) because
     * single-object reads also come back as a list.
     */
    private JsonNode get(String path) {
        Reply reply = call("GET", path, null);
        assertEquals(reply.toString(), 200, reply.status);
        return reply.json();
    }

    /** asserts the status and the message of an error reply */
    private static void assertError(int status, String message, Reply reply) {
        assertEquals(reply.toString(), status, reply.status);
        // If the body has no message field, get returns null and asText throws, so the test still
        // fails.
        assertEquals(reply.toString(), message, reply.json().get("message").asText());
    }

    @Test
    public void classificationTreeIsCreatedQueriedUpdatedAndDeleted() {
        String pump = "/classification/p" + uid, centrifugal = "/classification/c" + uid;
        // Pump is the root, with two attributes and a tag. Centrifugal is its child, with one
        // attribute of its own.
        create("/classification", "[{'uri':'" + pump + "','name':'Pump','tags':['rotating'],"
                + "'attributes':{'power':{'type':'number','uom':'kW','value':[5.5]},'maker':{'type':'string','required':true}}},"
                + "{'uri':'" + centrifugal + "','name':'Centrifugal','parent':'" + pump + "','attributes':{'stages':{'type':'number'}}}]");

        JsonNode found = get(pump).get(0);
        assertEquals("Pump", found.get("name").asText());
        // The expected string lists type, value and uom in an order that differs from the posted
        // one; comparing via toString fixes the server's output order too.
        assertEquals(json("{'type':'number','value':[5.5],'uom':'kW'}"), found.path("attributes").path("power").toString());
        assertEquals(json("{'type':'string','required':true}"), found.path("attributes").path("maker").toString());
        assertEquals("[\"rotating\"]", found.get("tags").toString());
        // With inherited attributes the count is 3: Centrifugal's own stages plus Pump's power and
        // maker.
        assertEquals(3, get(centrifugal + "?filter=includeInheritedAttribute=true").get(0).get("attributes").size());
        assertEquals("Pump", get("/classification?filter=name=Pu*").get(0).get("name").asText());
        assertEquals("Centrifugal", get("/classification?filter=specification=" + pump).get(0).get("name").asText());
        // items=1-1 picks the second of two classifications, which is Centrifugal, so the listing
        // puts Pump first.
        Reply page = call("GET", "/classification", null, "Range", "items=1-1");
        assertEquals(206, page.status);
        assertEquals("items 1-1/2", page.header("Content-Range"));
        assertEquals(centrifugal, page.json().get(0).get("uri").asText());

        // a managed classification's attributes and tags are replaced
        assertEquals(202, call("POST", pump, json("[{'uri':'" + pump + "','name':'Pump','tags':['rotating','wet'],"
                + "'attributes':{'power':{'type':'number','value':[7.5]},'maker':{'type':'string','required':true},'color':{'type':'string'}}}]")).status);
        JsonNode updated = get(pump).get(0);
        assertEquals("[7.5]", updated.path("attributes").path("power").path("value").toString());
        assertTrue(updated.toString(), updated.path("attributes").has("color"));
        String tags = updated.get("tags").toString(); // in either order
        assertTrue(tags, tags.equals("[\"rotating\",\"wet\"]") || tags.equals("[\"wet\",\"rotating\"]"));
        // The PUT keeps the same parent and changes only the name, which the next read confirms.
        assertEquals(204, call("PUT", centrifugal, json("[{'uri':'" + centrifugal + "','name':'Radial','parent':'" + pump + "'}]")).status);
        assertEquals("Radial", get(centrifugal).get(0).get("name").asText());

        // a hierarchy of depth n has n generations; the root of a classification, of an unknown one none
        create("/classification", "[{'uri':'/classification/g" + uid + "','name':'Grand','parent':'" + centrifugal + "'}]");
        // Pump, Centrifugal and Grand now exist; depth 2 stops before Grand.
        assertEquals("/classification/p,/classification/c", uris(call("GET", pump + "?filter=showChildren=2", null)));
        assertEquals(pump, get("/classification?filter=rootOf=/classification/g" + uid).get(0).get("uri").asText());
        assertEquals("[]", get("/classification?filter=rootOf=/classification/none" + uid).toString());

        // Pump still has a child, so a plain DELETE gets 409 with the reason keyed by Pump's URI.
        // children=true then removes the subtree, after which Centrifugal reads 404.
        Reply referenced = call("DELETE", pump, null);
        assertError(409, "OBJECT_IS_REFERENCED", referenced);
        assertEquals("You can't delete a Classification when it is parent to another classification.",
                referenced.json().path("errors").path(pump).asText());
        assertEquals(204, call("DELETE", pump + "?filter=children=true", null).status);
        assertEquals(404, call("GET", centrifugal, null).status);
    }

    @Test
    public void classificationConformanceIsValidated() {
        String pump = "/classification/p" + uid;
        create("/classification", "[{'uri':'" + pump + "','name':'Pump','attributes':{'power':{'type':'number'}}}]");

        // The child declares power as string while its parent has number. The whole POST fails
        // with 422 and nothing is stored, as the GET of x shows.
        Reply conflict = call("POST", "/classification", json("[{'uri':'/classification/x" + uid + "','name':'X','parent':'" + pump
                + "','attributes':{'power':{'type':'string'}}}]"));
        assertError(422, "VIOLATED_CONSTRAINTS", conflict);
        assertEquals(404, call("GET", "/classification/x" + uid, null).status);
        Reply orphan = call("POST", "/classification", json("[{'uri':'/classification/o" + uid + "','name':'O','parent':'/classification/none" + uid + "'}]"));
        assertError(422, "VIOLATED_CONSTRAINTS", orphan);
        // The error for a missing parent is keyed by the parent URI that could not be found.
        assertEquals("Parent for specified parentUri cannot be found", orphan.json().path("errors").path("/classification/none" + uid).asText());
        create("/classification", "[{'uri':'/classification/c" + uid + "','name':'C','parent':'" + pump + "'}]");
        // Giving Pump its own child C as parent would form a loop, so it is refused with 422.
        assertError(422, "VIOLATED_CONSTRAINTS", call("POST", pump, json("[{'uri':'" + pump + "','name':'Pump','parent':'/classification/c" + uid + "'}]")));
        // Marking Pump obsolete through a POST update answers 404 OBJECT_NOT_FOUND, and an empty
        // name answers 400.
        assertError(404, "OBJECT_NOT_FOUND", call("POST", pump, json("[{'uri':'" + pump + "','name':'Pump','obsolete':true,'attributes':{'power':{'type':'number'}}}]")));
        assertError(400, "INVALID_ARGUMENT", call("POST", "/classification", json("[{'uri':'/classification/e" + uid + "','name':''}]")));
    }

    @Test
    public void namesAreUniquePerTenantAndUrisAcrossTenants() {
        create("/classification", "[{'uri':'/classification/a" + uid + "','name':'Pump'}]");
        // The name check ignores case, so pump clashes with Pump. Two new templates with the same
        // name in one request also clash, and neither is stored.
        assertError(409, "OBJECT_ALREADY_EXISTS", call("POST", "/classification", json("[{'uri':'/classification/b" + uid + "','name':'pump'}]")));
        assertError(409, "OBJECT_ALREADY_EXISTS", call("POST", "/template", json("[{'uri':'/template/b" + uid + "','name':'T'},{'uri':'/template/c" + uid + "','name':'T'}]")));
        assertEquals(404, call("GET", "/template/b" + uid, null).status);

        String other = tenant + "-other";
        // Another tenant may reuse the name Pump, but reusing uri a from the first tenant gives
        // 422, so names are unique only per tenant while URIs are unique across tenants.
        assertEquals(204, callAs(other, "POST", "/classification", json("[{'uri':'/classification/b" + uid + "','name':'Pump'}]")).status);
        assertError(422, "UNPROCESSABLE_ENTITY", callAs(other, "POST", "/classification", json("[{'uri':'/classification/a" + uid + "','name':'Other'}]")));
    }

    @Test
    public void templatesWithStructuresAreCreatedQueriedUpdatedAndDeleted() {
        String spec = "/classification/s" + uid, train = "/template/t" + uid;
        create("/classification", "[{'uri':'" + spec + "','name':'Spec'}]");
        // Train's structure nests motor, with rotor at position 1.1 under it; Small has no
        // structure.
        create("/template", "[{'uri':'" + train + "','name':'Train','specification':'" + spec + "','tags':['t'],"
                + "'structure':{'motor':{'specification':'" + spec + "','position':'1','structure':{'rotor':{'position':'1.1'}}}}},"
                + "{'uri':'/template/s" + uid + "','name':'Small'}]");

        JsonNode found = get(train).get(0);
        assertEquals(spec, found.get("specification").asText());
        assertEquals("1.1", found.path("structure").path("motor").path("structure").path("rotor").path("position").asText());
        assertEquals("Small", get("/template?filter=name=Sm*").get(0).get("name").asText());
        assertEquals(2, get("/template").size());

        // The PUT replaces the structure as a whole: seal appears and motor is gone.
        assertEquals(204, call("PUT", train, json("[{'uri':'" + train + "','name':'Train','description':'d','structure':{'seal':{'position':'2'}}}]")).status);
        found = get(train).get(0);
        assertEquals("d", found.get("description").asText());
        assertTrue(found.toString(), found.get("structure").has("seal") && !found.get("structure").has("motor"));
        // Renaming on PUT gives 409. A body whose uri differs from the path gives 400. A
        // specification that points at a missing classification gives 400.
        assertError(409, "NAME_CHANGE_NOT_ALLOWED", call("PUT", train, json("[{'uri':'" + train + "','name':'Other'}]")));
        assertError(400, "BAD_REQUEST", call("PUT", train, json("[{'uri':'/template/s" + uid + "','name':'Small','description':'d'}]")));
        assertError(400, "INVALID_ARGUMENT", call("POST", "/template", json("[{'uri':'/template/x" + uid + "','name':'X','specification':'/classification/none'}]")));

        assertEquals(204, call("DELETE", train, null).status);
        assertEquals(404, call("GET", train, null).status);
    }

    @Test
    public void partsAreCreatedQueriedUpdatedAndDeleted() {
        String spec = "/classification/s" + uid, p1 = "/part/a" + uid, p2 = "/part/b" + uid;
        create("/classification", "[{'uri':'" + spec + "','name':'Spec','attributes':{'power':{'type':'number'}}}]");
        create("/part", "[{'uri':'" + p1 + "','name':'P-1','classification':'" + spec + "','attributes':{'model':{'type':'string','value':['M1']}},'tags':['p']},"
                + "{'uri':'" + p2 + "','name':'P-2','classification':'" + spec + "','serialized':false,'alternate':['" + p1 + "']}]");

        // The full read shows values the server fills in for P-1: obsolete false and serialized
        // true.
        assertEquals(json("[{'uri':'" + p1 + "','name':'P-1','classification':'" + spec + "','obsolete':false,'serialized':true,"
                + "'attributes':{'model':{'type':'string','value':['M1']}},'tags':['p']}]"), get(p1).toString());
        assertEquals(2, get("/part?filter=classification=" + spec).size());
        // model=M1 matches on an attribute value rather than a top-level field.
        assertEquals(p1, get("/part?filter=model=M1").get(0).get("uri").asText());
        // for_ui_list_only=true adds classificationName, the name of the part's classification.
        assertEquals("Spec", get("/part?filter=name=P-1:for_ui_list_only=true").get(0).get("classificationName").asText());

        assertEquals(202, call("PUT", p1, json("[{'uri':'" + p1 + "','name':'P-1','classification':'" + spec
                + "','attributes':{'model':{'type':'string','value':['M2']}},'tags':['p','q']}]")).status);
        assertEquals("[\"M2\"]", get(p1).get(0).path("attributes").path("model").path("value").toString());
        assertError(400, "BAD_REQUEST", call("PUT", p1, json("[{'uri':'" + p2 + "','name':'P-2','classification':'" + spec + "'}]")));
        // Declaring power as string clashes with the classification's number and gives 400. A
        // template whose structure names an unknown part as alternate also gives 400.
        assertError(400, "INVALID_ARGUMENT", call("POST", "/part", json("[{'uri':'/part/x" + uid + "','name':'X','classification':'" + spec
                + "','attributes':{'power':{'type':'string'}}}]")));
        assertError(400, "INVALID_ARGUMENT", call("POST", "/template", json("[{'uri':'/template/x" + uid + "','name':'X','structure':{'m':{'specification':'" + p1
                + "','alternate':['/part/none" + uid + "']}}}]")));
        // P-1 stays referenced by P-2 until P-2 is deleted; only after that does P-1's delete
        // succeed.
        assertError(409, "OBJECT_IS_REFERENCED", call("DELETE", p1, null));
        assertEquals(204, call("DELETE", p2, null).status);
        assertEquals(204, call("DELETE", p1, null).status);
        assertEquals(0, get("/part").size());
    }

    @Test
    public void metersAreCreatedQueriedUpdatedAndOnlyUnusedOnesDeleted() {
        String temp = "/meter/t" + uid, hours = "/meter/h" + uid;
        // hours omits meterType. The expected read of temp puts meterType before dataType, and the
        // string comparison depends on that order.
        create("/meter", "[{'uri':'" + temp + "','name':'Temperature','dataType':'number','meterType':'gauge','uom':'C'},"
                + "{'uri':'" + hours + "','name':'Run Hours','dataType':'number','uom':'h'}]");
        assertEquals(json("[{'uri':'" + temp + "','name':'Temperature','meterType':'gauge','dataType':'number','uom':'C'}]"), get(temp).toString());
        assertEquals(hours, get("/meter?filter=name=Run*").get(0).get("uri").asText());
        // The PUT changes uom to F and adds the tag hot, which the tags filter then finds.
        assertEquals(204, call("PUT", temp, json("[{'uri':'" + temp + "','name':'Temperature','dataType':'number','uom':'F','tags':['hot']}]")).status);
        assertEquals("F", get(temp).get(0).get("uom").asText());
        assertEquals(temp, get("/meter?filter=tags=hot").get(0).get("uri").asText());
        // A second meter with an existing name is refused with 409.
        assertError(409, "OBJECT_ALREADY_EXISTS", call("POST", "/meter", json("[{'uri':'/meter/x" + uid + "','name':'Temperature','dataType':'number'}]")));

        create("/classification", "[{'uri':'/classification/s" + uid + "','name':'Spec'}]");
        // The asset's meters map refers to temp, so temp cannot be deleted. The unused hours can,
        // which leaves temp as the only meter.
        create("/asset", "[{'uri':'/asset/a" + uid + "','assetId':'A','specification':'/classification/s" + uid + "','meters':{'temp':{'meterUri':'" + temp + "'}}}]");
        assertError(409, "OBJECT_IS_REFERENCED", call("DELETE", temp, null));
        assertEquals(204, call("DELETE", hours, null).status);
        assertEquals(temp, get("/meter").get(0).get("uri").asText());
    }

    @Test
    public void statesAreCreatedQueriedAndUpdatedButNotDeleted() {
        String maint = "/state/m" + uid;
        // The same four flags go into every state body in this test.
        String flags = "'requireEvent':false,'deleteAsset':false,'editAsset':true,'defaultState':false";
        create("/state", "[{'uri':'" + maint + "','displayName':'Maintenance','order':5," + flags + "},"
                + "{'uri':'/state/s" + uid + "','displayName':'Scrapped','order':6," + flags + "}]");
        assertEquals("Maintenance", get(maint).get(0).get("displayName").asText());
        assertEquals(2, get("/state").size());

        // order accepts a fraction such as 5.5, and obsolete true makes the state match
        // obsolete=true.
        assertEquals(204, call("PUT", maint, json("[{'uri':'" + maint + "','displayName':'Service','order':5.5,'obsolete':true," + flags + "}]")).status);
        assertEquals(maint, get("/state?filter=obsolete=true").get(0).get("uri").asText());
        // Reusing displayName Scrapped is refused with 422. Deleting any state is refused with
        // INVALID_OPERATION, even one that is marked obsolete.
        assertError(422, "UNPROCESSABLE_ENTITY", call("POST", "/state", json("[{'uri':'/state/x" + uid + "','displayName':'Scrapped'," + flags + "}]")));
        assertError(422, "INVALID_OPERATION", call("DELETE", maint, null));
        // A state can be made the default through PUT.
        assertEquals(204, call("PUT", maint, json("[{'uri':'" + maint + "','displayName':'Service','order':1," + flags.replace("'defaultState':false", "'defaultState':true") + "}]")).status);
    }

    @Test
    public void standardAttributesOfAssetClassificationAndPart() {
        // Asset standard attributes already include Serial Number, while classification starts as
        // an empty object.
        assertTrue(get("/standard/asset").get(0).has("Serial Number"));
        assertEquals("{}", get("/standard/classification").get(0).toString());

        // Writing standard attributes answers 200 rather than 204, and the stored list reads back
        // exactly as posted; PUT behaves the same for part.
        Reply posted = call("POST", "/standard/classification", json("[{'Criticality':{'type':'string'}}]"));
        assertEquals(200, posted.status);
        assertEquals(json("[{'Criticality':{'type':'string'}}]"), get("/standard/classification").toString());
        assertEquals(200, call("PUT", "/standard/part", json("[{'Vendor':{'type':'string','display':true}}]")).status);
        assertEquals(json("[{'Vendor':{'type':'string','display':true}}]"), get("/standard/part").toString());

        // template and meter have no standard attributes, so both GET and PUT on them give 400.
        assertError(400, "BAD_REQUEST", call("GET", "/standard/template", null));
        assertError(400, "BAD_REQUEST", call("PUT", "/standard/meter", json("[{}]")));
    }

    @Test
    public void eventTypesAreCreatedQueriedByInternalAndUpdated() {
        String inspection = "/eventtype/i" + uid;
        create("/eventtype", "[{'uri':'" + inspection + "','name':'Inspection'},{'uri':'/eventtype/r" + uid + "','name':'Repair'}]");
        // A plain read shows obsolete and internal both defaulting to false.
        assertEquals(json("[{'uri':'" + inspection + "','name':'Inspection','obsolete':false,'internal':false}]"), get(inspection).toString());
        assertEquals(2, get("/eventtype?filter=internal=false").size());
        // internal=true lists built-in types such as Classification Change, while internal=false
        // returns only the two created here. An empty value gives 422.
        assertTrue(get("/eventtype?filter=internal=true").toString().contains("Classification Change"));
        assertError(422, "UNPROCESSABLE_ENTITY", call("GET", "/eventtype?filter=internal=", null));

        assertEquals(204, call("PUT", inspection, json("[{'uri':'" + inspection + "','name':'Inspection','obsolete':true}]")).status);
        assertTrue(get(inspection).get(0).get("obsolete").asBoolean());
        // Renaming an event type gives INVALID_ARGUMENT, and creating one with internal true gives
        // INVALID_OPERATION.
        assertError(400, "INVALID_ARGUMENT", call("PUT", inspection, json("[{'uri':'" + inspection + "','name':'Other'}]")));
        assertError(422, "INVALID_OPERATION", call("POST", "/eventtype", json("[{'uri':'/eventtype/x" + uid + "','name':'X','internal':true}]")));
    }

    @Test
    public void typeAheadNamesOfEachMetamodelObject() {
        create("/classification", "[{'uri':'/classification/n" + uid + "','name':'Alpha'}]");
        create("/template", "[{'uri':'/template/n" + uid + "','name':'Alpha'}]");
        create("/part", "[{'uri':'/part/n" + uid + "','name':'Alpha'}]");
        create("/meter", "[{'uri':'/meter/n" + uid + "','name':'Alpha','dataType':'string'}]");
        create("/state", "[{'uri':'/state/n" + uid + "','displayName':'Alpha','requireEvent':false,'deleteAsset':false,'editAsset':true,'defaultState':false}]");
        create("/eventtype", "[{'uri':'/eventtype/n" + uid + "','name':'Alpha'}]");
        // The lowercase prefix al finds Alpha for every object type, so the match ignores case;
        // the expected JSON puts name before uri.
        for (String object : new String[] {"classification", "template", "part", "meter", "state", "eventtype"}) {
            assertEquals(json("[{'name':'Alpha','uri':'/" + object + "/n" + uid + "'}]"), get("/name/" + object + "?filter=startwith=al").toString());
        }
        // A prefix with no match gives an empty list, and an unknown object type gives 404.
        assertEquals("[]", get("/name/part?filter=startwith=b").toString());
        assertError(404, "NOT_FOUND", call("GET", "/name/unknown?filter=startwith=a", null));
    }

    @Test
    public void tagsOfMetamodelObjects() {
        create("/classification", "[{'uri':'/classification/g" + uid + "','name':'C','tags':['red','round']}]");
        create("/part", "[{'uri':'/part/g" + uid + "','name':'P','tags':['red','blue']}]");
        // objectType=type collects tags from both classifications and parts, lists red only once
        // and sorts them; value=r* narrows them by prefix.
        assertEquals("[\"blue\",\"red\",\"round\"]", get("/tag?filter=objectType=type").toString());
        assertEquals("[\"red\",\"round\"]", get("/tag?filter=value=r*:objectType=type").toString());
        // No asset tags exist here, so the asset listing is empty.
        assertEquals("[]", get("/tag?filter=objectType=asset").toString());
    }

    @Test
    public void rangePagesQueries() {
        create("/part", "[{'uri':'/part/a" + uid + "','name':'A'},{'uri':'/part/b" + uid + "','name':'B'},{'uri':'/part/c" + uid + "','name':'C'}]");
        // Without a Range header the reply is 200 with no Content-Range.
        Reply all = call("GET", "/part", null);
        assertEquals(200, all.status);
        assertEquals(null, all.header("Content-Range"));
        // items=1-2 of three parts returns B and C, since the range is zero-based and inclusive;
        // the total follows the slash.
        Reply page = call("GET", "/part", null, "Range", "items=1-2");
        assertEquals(206, page.status);
        assertEquals("items 1-2/3", page.header("Content-Range"));
        assertEquals("B", page.json().get(0).get("name").asText());
        // A range past the end gives 200 with an empty list, while a reversed range gives 400.
        Reply beyond = call("GET", "/template", null, "Range", "items=5-9");
        assertEquals(200, beyond.status);
        assertEquals("[]", beyond.body);
        assertError(400, "BAD_REQUEST", call("GET", "/part", null, "Range", "items=2-1"));
    }
}
