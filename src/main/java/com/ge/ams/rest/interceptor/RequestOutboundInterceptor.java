/*
 * Clears the RequestContext in the SEND phase, after the response has been produced, so values set
 * for one request do not carry into the next. A failure while clearing is logged and rethrown as a
 * CXF Fault.
 */
package com.ge.ams.rest.interceptor;

import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;

/**
 * Clear RequestContext.
 */
public class RequestOutboundInterceptor extends AbstractPhaseInterceptor<Message> {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    
    public RequestOutboundInterceptor() {
        super(Phase.SEND);
    }

    @Override
    public void handleMessage(Message message) {
        try {
            RequestContext.clear();  
        } catch (Exception e) {
            logger.info(e, "Exception while clearing request context");
            throw new Fault(e);
        }
    }
}
