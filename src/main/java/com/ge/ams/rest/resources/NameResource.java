/*
 * Answers GET /name/{object} with a list of names whose kind is chosen by the path segment. Three
 * keywords, matched ignoring case, are checked in turn before the generic path. datasource returns
 * the data-source keys, meterkey returns the meter keys from assets, and group asks the Names
 * service for group names. Any other segment must resolve to a domain class through
 * Identifier.getClassFor, and its names are then filtered by the startwith prefix.
 */
package com.ge.ams.rest.resources;

import com.ge.ams.common.Checks;
import com.ge.ams.common.Message;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.datasource.DataSource;
import com.ge.ams.me.Names;
import com.ge.ams.me.TimeseriesDataSources;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.restdoc.annotations.RestDoc;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@RestfulServiceAddress("")
@Path("/name")
@Produces(MediaType.APPLICATION_JSON)
public class NameResource extends BaseResource {

    @Autowired
    private Names service;
    
    @Autowired
    private TimeseriesDataSources timeseriesDataSourceService;

    @GET
    @Path("/{object}")
    @Consumes(MediaType.APPLICATION_JSON)
    @RestDoc(id = "all")
    public Response queryNames(@PathParam("object") String object, @Context UriInfo uriInfo) {
        MultivaluedMap<String, String> rawParams = getParameters(uriInfo);

        // startwith becomes "" only when there are no query parameters at all; if other parameters
        // are present without startwith, getFirst yields null.
        String startWith = rawParams.isEmpty() ? "" : rawParams.getFirst("startwith");
        
        if ("datasource".equalsIgnoreCase(object)) {
        	return responseWith((Object) listDataSources());
        }
        
        if ("meterkey".equalsIgnoreCase(object)) {
            return responseWith((Object) assets.getAllMeterKeys());
        }

        if ("group".equalsIgnoreCase(object)) {
            return responseWith((Object) service.queryGroupNames(startWith));
        }

        Class<?> clazz = Identifier.getClassFor(object);
        // A segment with no matching class fails with Message.NOT_FOUND, naming the object and the
        // /name/{object} path.
        Checks.check(clazz != null, Message.NOT_FOUND, object, String.format("/name/%s", object));
        return responseWith((Object) service.queryNamesStartWith(clazz, startWith));
    }
    
    private List<String> listDataSources() {
        // Copies the data-source map's keys into a new ArrayList, in the order of the map's key
        // set.
        Map<String, DataSource> datasources = timeseriesDataSourceService.getDataSources();
        List<String> dsList = new ArrayList<String>();
        dsList.addAll(datasources.keySet());
        return dsList;
    }
}
