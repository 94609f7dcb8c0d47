/*
 * Runs just before the service method is invoked. It rejects requests that carry an oversized
 * collection, then fills the static RequestContext: first header values, then the tenant and
 * remote user taken from configured security attributes, then the security token. If any step
 * throws, the context is cleared before the exception propagates, so a failed request leaves no
 * partial values behind. RequestOutboundInterceptor clears the context after a successful request.
 */
package com.ge.ams.rest.interceptor;

import static com.ge.ams.common.Checks.checkForError;
import static com.ge.ams.common.Message.REQUEST_ENTITY_TOO_LARGE;

import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.service.Configurator;
import com.ge.ams.rest.RestApplicationContext;
import com.ge.ams.rest.dsp.SecurityContextHelper;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.cxf.interceptor.security.AccessDeniedException;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

/**
 * Copies request headers, tenant, remote user and security token into the RequestContext.
 */
public class RequestInboundInterceptor extends AbstractPhaseInterceptor<Message> {
    public static final String TENANT_ID_MAPPING = "ams.security.attribute.mapping.tenantid";
    public static final String USER_TYPE = "ams.security.attribute.mapping.usertype";

    /**
     * This is the largest element count allowed for any Collection value held in the message: 1000
     * passes and 1001 fails.
     */
    private static final int SIZE_LIMIT = 1000;

    private Configurator configurator;
    private SecurityContextHelper securityContextHelper;

    /**
     * The collaborators are passed in directly, and the PRE_INVOKE phase means the context is
     * ready just before the resource method runs.
     */
    RequestInboundInterceptor(Configurator configurator, SecurityContextHelper securityContextHelper) {
        super(Phase.PRE_INVOKE);
        this.configurator = configurator;
        this.securityContextHelper = securityContextHelper;
    }

    /**
     * Fetches the configurator bean from RestApplicationContext, so that context must already be
     * initialised when this interceptor is built.
     */
    public RequestInboundInterceptor() {
        this(RestApplicationContext.getCtx().getBean("configurator", Configurator.class),
                new SecurityContextHelper());
    }

    @Override
    public void handleMessage(Message message) {
        try {
            enforceSizeLimit(message);

            // Only the first value of each header is copied, under its original key, and headers
            // whose value list is empty are skipped.
            Map<String, List<String>> headers = (Map<String, List<String>>) message.get(Message.PROTOCOL_HEADERS);
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                List<String> values = entry.getValue();
                if (!values.isEmpty()) {
                    String key = entry.getKey();
                    String value = values.get(0);
                    RequestContext.put(key, value);
                }
            }
            // Headers are copied first so that establishUser can see an X-Remote-User supplied by
            // the client.
            establishTenant();
            establishUser();

            populateSecurityToken();
        } catch (Exception e) {
            // Clearing here keeps header or tenant values from a rejected request out of the
            // context.
            RequestContext.clear();
            throw e;
        }
    }

    private void enforceSizeLimit(Message message) {
        // Every message property is checked, not only the body, and any Collection-valued entry
        // larger than SIZE_LIMIT fails through checkForError with REQUEST_ENTITY_TOO_LARGE.
        for (Object each : message.values()) {
            if (Collection.class.isInstance(each)) {
                int size = Collection.class.cast(each).size();

                checkForError(size <= SIZE_LIMIT, REQUEST_ENTITY_TOO_LARGE,
                        String.format("Request Entity Too Large : %s records exceeds size limit %s", size, SIZE_LIMIT));
            }
        }
    }

    private void establishUser() {
        String userType = securityContextHelper.getSecurityAttributeValue(configurator.getProperty(USER_TYPE));
        // Application users must send X-Remote-User themselves. For any other user type, including
        // null, the value is overwritten with the authenticated user name.
        if ("application".equals(userType)) {
            if (!RequestContext.contains("X-Remote-User")) {
                throw new AccessDeniedException("Please set X-Remote-User.");
            }
        } else {
            RequestContext.put("X-Remote-User", securityContextHelper.getUserName());
        }
    }

    void establishTenant() {
        RequestContext.put("X-Tenant",
                securityContextHelper.getSecurityAttributeValue(configurator.getProperty(TENANT_ID_MAPPING)));
    }

    private void populateSecurityToken() {
        RequestContext.put("SECURITY_TOKEN", securityContextHelper.getSecurityToken());
    }

}
