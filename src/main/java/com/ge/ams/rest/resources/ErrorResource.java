/*
 * Serves GET /error, returning the uri of every Message constant as a JSON list in declaration
 * order.
 */
package com.ge.ams.rest.resources;

import com.ge.ams.common.Message;
import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.springframework.stereotype.Component;

//@formatter:off
@Component
@RestfulServiceAddress("")
@Path("/error")
@Produces("application/json")
public class ErrorResource extends BaseResource {
	
    @GET
    public Response get() {
                
        List<String> results = new ArrayList<String>();
        
        for (Message each : Message.values()) {
            results.add(each.uri());
        }
        
        // The cast selects the plain-object overload: no ETag and a one-day Cache-Control.
        return responseWith((Object) results);
    }
}
//@formatter:on
