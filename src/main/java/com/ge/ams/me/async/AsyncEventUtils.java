/*
 * Queues background work by turning a type change into a Command, storing its JSON as an
 * AsyncEvent and setting the asyncRequest flag on the request. Tenant and user come from the
 * current RequestContext, so X-Tenant and X-Remote-User must already be set there.
 */
package com.ge.ams.me.async;

import com.ge.ams.common.context.RequestContext;
import com.ge.ams.domain.async.AsyncEvent;
import com.ge.ams.domain.metamodel.BaseType;
import com.ge.ams.me.AsyncEvents;

import java.util.List;

public class AsyncEventUtils {

    public static void createPartUpdateEvent(BaseType type, List<String> changes, AsyncEvents eventService) throws Exception {
        // An empty change list saves no event and leaves the flag unset.
        if(!changes.isEmpty()) {
            Command cmd = new PartUpdateCommand(RequestContext.get("X-Tenant").toString(), RequestContext.get("X-Remote-User").toString(), type.getUri(), changes);
            eventService.save(new AsyncEvent(Command.toJson(cmd)));
            RequestContext.put("asyncRequest", true);
        }
    }

    public static void createAssetUpdateEvent(BaseType type, List<String> additions, AsyncEvents eventService) throws Exception {
        if(!additions.isEmpty()) {
            Command cmd = new AssetUpdateCommand(RequestContext.get("X-Tenant").toString(), RequestContext.get("X-Remote-User").toString(), type.getUri(), additions);
            eventService.save(new AsyncEvent(Command.toJson(cmd)));
            RequestContext.put("asyncRequest", true);
        }
    }

    /**
     * Unlike the other two methods, this one always saves an event; null attributeNames means
     * every asset of the type gets the association.
     */
    public static void createEventGenerationEvent(BaseType type, String eventUri, List<String> attributeNames, AsyncEvents eventService) throws Exception {
        Command cmd = new EventGenerationCommand(RequestContext.get("X-Tenant").toString(), RequestContext.get("X-Remote-User").toString(), type.getUri(), eventUri, attributeNames);
        eventService.save(new AsyncEvent(Command.toJson(cmd)));
        RequestContext.put("asyncRequest", true);
    }

}
