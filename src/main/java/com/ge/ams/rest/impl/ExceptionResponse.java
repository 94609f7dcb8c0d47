/*
 * Catches every Throwable that reaches the JAX-RS layer and turns it into a JSON error body. The
 * body holds a message, an errors entry, a fresh error id and, when present, an external error id.
 * toResponse picks a builder by exception type, each builder picks the status, and toErrorMap
 * assembles the body they all share. RestWebServiceCreator installs it as a provider by class
 * name.
 */
package com.ge.ams.rest.impl;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;
import com.ge.ams.common.util.IdGenerator;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.Response.StatusType;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class ExceptionResponse implements ExceptionMapper<Throwable> {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Generic exception handling to provide better and Intellignet error responses incase exceptions are not mapped or caught within REST
     */
    @Override
    public Response toResponse(Throwable e) {
        // A new id is made for each failure. It is logged with the exception and returned in the
        // body, so a client's report can be matched to the log.
        String errorId = IdGenerator.generate();
       
        logger.warn(e, "Exception: ", errorId);

        // Order matters. The exception itself is checked first, then its direct cause, so a
        // WebApplicationException wrapping an InternationalizedException still gets that
        // exception's status and messages. Only one level of cause is examined.
        if (e instanceof InternationalizedException) {
            return error(InternationalizedException.class.cast(e), errorId);
        } else if (e.getCause() instanceof InternationalizedException) {
            return error(InternationalizedException.class.cast(e.getCause()), errorId);
        } else if (e instanceof WebApplicationException) {
            // Keeps the status the framework already set on the exception's response.
            return error(WebApplicationException.class.cast(e).getResponse().getStatusInfo(), errorId);
        } else {
           // Anything else becomes a 500 with a fixed message, so no exception text goes into the
           // body.
           return internalServerError(errorId);
        }
    }

    private Response error(InternationalizedException e, String errorId) {
        return Response.status(e.getStatus())
                       .entity(toErrorMap(e.getErrorMessage(), e.getErrors(), errorId, e.getExternalErrorId()))
                       .type(MediaType.APPLICATION_JSON)
                       .build();
    }

    // a request the framework refused (unknown path, method or media type) keeps its status
    private Response error(StatusType status, String errorId) {
        // Uses the reason phrase in lower case; for example, Method Not Allowed becomes method not
        // allowed.
        Map<String, ?> errors = ImmutableMap.of("error", status.getReasonPhrase().toLowerCase());
        // The message is NOT_FOUND when the code equals that message's status, BAD_REQUEST for
        // codes below INTERNAL_SERVER_ERROR's status, and INTERNAL_SERVER_ERROR otherwise. The
        // HTTP status itself is not changed.
        Message message = status.getStatusCode() == Message.NOT_FOUND.status() ? Message.NOT_FOUND
                : status.getStatusCode() < Message.INTERNAL_SERVER_ERROR.status() ? Message.BAD_REQUEST : Message.INTERNAL_SERVER_ERROR;
        return Response.status(status)
                       .entity(toErrorMap(message, errors, errorId, null))
                       .type(MediaType.APPLICATION_JSON)
                       .build();
    }

    private Response internalServerError(String errorId) {
        Map<String, ?> errors = ImmutableMap.of("error", "internal server error");
        return Response.status(Status.INTERNAL_SERVER_ERROR)
                       .entity(toErrorMap(Message.INTERNAL_SERVER_ERROR, errors, errorId, null))
                       .type(MediaType.APPLICATION_JSON)
                       .build();
    }

    private Map<String, Object> toErrorMap(final Message error, final Object entity, final String errorId, final String externalErrorId) {

        // Anonymous HashMap subclass filled in its instance initializer; the serialVersionUID is
        // there because HashMap is Serializable.
        Map<String, Object> map = new HashMap<String, Object>() {
            private static final long serialVersionUID = 1L;

            {
                put("message", error.toString());
                put("errors", entity);
                put("errorId", errorId);
            }
        };
        // When externalErrorId is null, the key is left out of the body entirely rather than
        // written as null.
        if (externalErrorId != null) {
            map.put("externalErrorId", externalErrorId);
        }
        return map;
    }

}
