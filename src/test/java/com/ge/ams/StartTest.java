/*
 * These tests check the service as ServiceTest starts it: the root index, the error catalogue, the
 * OPTIONS description, tenant separation of reads, and the error JSON for rejected requests. They
 * use call and callAs, which do not replace '~', so uris are built by appending uid by hand, and
 * bodies go through json to turn single quotes into double quotes.
 */
package com.ge.ams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

/** The program as it starts: published services, error catalogue, API documentation, errors, tenants. */
public class StartTest extends ServiceTest {

    @Test
    public void indexListsTheResources() {
        Reply reply = call("GET", "/", null);
        assertEquals(200, reply.status);
        // The exact body, so any other resource listed at the root fails the test.
        assertEquals("[\"/asset\",\"/error\"]", reply.body);
    }

    @Test
    public void errorCatalogueListsTheErrorUris() {
        JsonNode errors = call("GET", "/error", null).json();
        // A text search of the whole catalogue, so the order and the other entries do not matter.
        assertTrue(errors.toString(), errors.toString().contains("\"/error/precondition_failed\""));
    }

    @Test
    public void optionsDescribesTheApi() {
        Reply reply = call("OPTIONS", "/asset", null);
        assertEquals(200, reply.status);
        // The request headers described for /asset include X-Tenant, which every call here sends.
        assertTrue(reply.body, reply.json().path("headers").path("request").has("X-Tenant"));
        String partResources = call("OPTIONS", "/part", null).json().path("resources").toString();
        // Resource paths include the /service prefix from Host.baseAddress, for example
        // /service/part/{id}.
        assertTrue(partResources, partResources.contains("\"path\":\"/service/part/{id}\""));
    }

    @Test
    public void createdClassificationIsReadBackOnlyByItsTenant() {
        // The uid is appended after p because call does not substitute '~'.
        assertEquals(204, call("POST", "/classification", json("[{'uri':'/classification/p" + uid + "','name':'Pump'}]")).status);

        JsonNode found = call("GET", "/classification/p" + uid, null).json().get(0);
        assertEquals("Pump", found.get("name").asText());
        assertEquals("/classification/p" + uid, found.get("uri").asText());

        // The same uri read under another tenant is not found.
        Reply other = callAs(tenant + "-other", "GET", "/classification/p" + uid, null);
        assertEquals(404, other.status);
    }

    @Test
    public void missingIdGivesTheErrorJson() {
        Reply reply = call("GET", "/classification/none", null);
        assertEquals(404, reply.status);
        JsonNode error = reply.json();
        assertEquals("NOT_FOUND", error.get("message").asText());
        // The error text is keyed by the resource name, classification.
        assertEquals("/classification/none is not found", error.path("errors").path("classification").asText());
        // Only the presence of errorId is checked.
        assertTrue(error.has("errorId"));
    }

    @Test
    public void badRequestsGiveTheErrorJson() {
        Reply noUri = call("POST", "/classification", json("[{'name':'Pump'}]"));
        assertEquals(400, noUri.status);
        assertEquals("BAD_REQUEST", noUri.json().get("message").asText());
        // A /part uri posted to /classification is rejected with 400.
        assertEquals(400, call("POST", "/classification", json("[{'uri':'/part/p1','name':'X'}]")).status);

        // items=x is not a valid range, and the error names the Range header.
        Reply badRange = call("GET", "/classification", null, "Range", "items=x");
        assertEquals(400, badRange.status);
        assertTrue(badRange.body, badRange.json().path("errors").has("Range"));

        // requests the framework refuses keep their status, with the error JSON
        Reply noId = call("PUT", "/classification", json("[{'uri':'/classification/p1','name':'Pump'}]"));
        // A PUT on the collection without an id is refused with 405 by the framework, but the
        // message is still BAD_REQUEST.
        assertEquals(405, noId.status);
        assertEquals("BAD_REQUEST", noId.json().get("message").asText());
        assertEquals("NOT_FOUND", call("GET", "/nothing", null).json().get("message").asText());
    }
}
