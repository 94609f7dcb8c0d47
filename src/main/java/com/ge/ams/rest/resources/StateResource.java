/*
 * Exposes State objects as JSON at /state through JAX-RS, with create, update, delete, fetch-by-id
 * and list operations that all delegate persistence to the injected States service. Responses are
 * built with helpers inherited from BaseResource. Delete and fetch-by-id share one private lookup
 * that wraps the found state in a zero- or one-element list; only the fetch path asks it to verify
 * that something was found.
 */
package com.ge.ams.rest.resources;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.metamodel.State;
import com.ge.ams.me.States;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.restdoc.annotations.RestDoc;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@RestfulServiceAddress("")
@Path("/state")
@Produces("application/json")
public class StateResource extends BaseResource {
    @Autowired
    private States service;

    @POST
    @Consumes("application/json")
    @RestDoc(id = "create")
    public Response create(List<State> states) {
        // The size check runs before service.save, so enforceSizeLimit sees the count before any
        // state in the body is written.
        enforceSizeLimit(states.size());
        service.save(states);
        return buildResponse();
    }

    @PUT
    @Path("/{id}")
    @Consumes("application/json")
    @RestDoc(id = "update")
    public Response update(@PathParam("id") String id, List<State> states) {
        // The id, the body and a save callback go to the inherited updateTheOne; each state it
        // applies the callback to is saved on its own, and the saved instance is returned to it.
        updateTheOne(id, states, new Function<State, State>() {
            @Override
            public State apply(State each) {
                return service.save(each);
            }
        });
        return buildResponse();
    }

    @DELETE
    @Path("/{id}")
    @RestDoc(id = "byId")
    public void delete(@PathParam("id") String id) {
        // The lookup here does not raise, so an unknown id passes an empty list to service.delete
        // instead of going through verifyFound.
        service.delete(getById(id, false));
    }

    @GET
    @Path("/{id}")
    @Consumes("application/json")
    @RestDoc(id = "byId")
    public Response getById(
            @PathParam("id") String id,
            @Context UriInfo info) {

        // Passing true sends the lookup result through verifyFound, so an unknown id is handled
        // there rather than producing an empty list.
        return responseWith(getById(id, true));
    }

    @GET
    @Consumes("application/json")
    @RestDoc(id = "all")
    public Response getAllStates(@Context UriInfo info) {
        MultivaluedMap<String, String> rawParams = getParameters(info);
        // Only the first value of the obsolete query parameter is used; when it is absent, the
        // unfiltered getStates() runs, otherwise the raw string goes to the filtered overload (for
        // example ?obsolete=true calls getStates("true")).
        String obsolete = rawParams.getFirst("obsolete");
        if (obsolete == null) {
            return responseWith(service.getStates());
        }
        else {
            return responseWith(service.getStates(obsolete));
        }
    }

    private List<State> getById(String id, boolean raiseExceptionIfNotFound) {
        State state = service.get(Identifier.from(State.class, id));
        // An unknown id gives a new, mutable empty list, while a hit gives a fixed-size
        // single-element list from Arrays.asList.
        List<State> result = (state == null ? Lists.<State>newLinkedList() : Arrays.asList(state));
        return (raiseExceptionIfNotFound ? verifyFound(id, Identifier.uriFor(State.class), result) : result);
    }

}
