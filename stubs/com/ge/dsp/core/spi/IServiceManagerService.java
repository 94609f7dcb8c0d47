package com.ge.dsp.core.spi;

import java.util.Map;

/**
 * Stand-in for the DSP host platform's service manager: publishes a REST service bean with the given CXF attributes.
 * The host's implementation is not available; {@link com.ge.dsp.host.CxfServiceManagerService} stands in for it.
 */
public interface IServiceManagerService {

    Object createRestWebServiceWithCustomAttributeType(Object service, Map<String, Object> attributes);
}
