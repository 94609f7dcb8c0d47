package com.ge.dsp.security.context;

import com.ge.ams.common.service.Configurator;
import com.ge.ams.rest.RestApplicationContext;
import com.ge.ams.rest.interceptor.RequestInboundInterceptor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

/**
 * Sign-in stand-in for the DSP security layer: fills the security context of each request from its
 * X-Tenant and X-Remote-User headers (and its Authorization header as the token). It never authenticates.
 * The tenant goes into the attribute that the setting ams.security.attribute.mapping.tenantid names.
 */
public class SecurityContextEnrichingInterceptor extends AbstractPhaseInterceptor<Message> {

    public SecurityContextEnrichingInterceptor() {
        super(Phase.RECEIVE);
    }

    @Override
    public void handleMessage(Message message) {
        @SuppressWarnings("unchecked")
        Map<String, List<String>> headers = (Map<String, List<String>>) message.get(Message.PROTOCOL_HEADERS);
        Configurator configurator = RestApplicationContext.getCtx().getBean("configurator", Configurator.class);
        SubjectList subjects = new SubjectList();
        subjects.add(new Subject(Collections.singletonList(new Attribute(
                configurator.getProperty(RequestInboundInterceptor.TENANT_ID_MAPPING),
                Collections.singletonList(first(headers, "X-Tenant"))))));
        String user = first(headers, "X-Remote-User");
        DSPSecurityContextHolder.setContext(new DSPSecurityContext(subjects, () -> user, first(headers, "Authorization")));
    }

    private static String first(Map<String, List<String>> headers, String name) {
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                return entry.getValue().get(0);
            }
        }
        return null;
    }
}
