package com.ge.dsp.xacml.interceptor;

import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

/** Stand-in for the DSP host's XACML authorization: the host's policy engine is not available, every request passes. */
public class XacmlAuthorizationInterceptor extends AbstractPhaseInterceptor<Message> {

    public XacmlAuthorizationInterceptor() {
        super(Phase.PRE_INVOKE);
    }

    @Override
    public void handleMessage(Message message) {
    }
}
