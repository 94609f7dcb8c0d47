package com.ge.dsp.xacml.interceptor;

import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

/** Stand-in for the DSP host's XACML fault handling: leaves faults as they are. */
public class XacmlOutFaultInterceptor extends AbstractPhaseInterceptor<Message> {

    public XacmlOutFaultInterceptor() {
        super(Phase.PRE_STREAM);
    }

    @Override
    public void handleMessage(Message message) {
    }
}
