/*
 * GET / returns the @Path value of each class in RESOURCES, in list order. Lists.transform gives a
 * lazy view, so each annotation lookup runs when the list is read.
 */
package com.ge.ams.rest.resources;

import com.ge.dsp.core.spi.annotation.RestfulServiceAddress;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.stereotype.Component;

@Component
@RestfulServiceAddress("")
@Path("/")
@Produces(MediaType.APPLICATION_JSON)
public class RootResource extends BaseResource {

    private static final List<Class<? extends BaseResource>> RESOURCES = Arrays.<Class<? extends BaseResource>>asList(AssetResource.class, ErrorResource.class);

    @GET
    public Response get() {
        return responseWith((Object) Lists.transform(RESOURCES, new Function<Class<?>, String>() {
            @Override
            public String apply(Class<?> value) {
                // Each listed class needs a @Path annotation; its value is returned as written,
                // without prefix.
                return value.getAnnotation(Path.class).value();
            }
        }));
    }
}
