package com.ge.dsp.security.context;

import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

/** Stand-in for the DSP security layer: forgets the request's security context once the service has run. */
public class SecurityContextClearingInterceptor extends AbstractPhaseInterceptor<Message> {

    public SecurityContextClearingInterceptor() {
        super(Phase.POST_INVOKE);
    }

    @Override
    public void handleMessage(Message message) {
        DSPSecurityContextHolder.setContext(null);
    }
}
