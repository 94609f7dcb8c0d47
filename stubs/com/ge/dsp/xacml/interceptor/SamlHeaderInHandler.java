package com.ge.dsp.xacml.interceptor;

import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.ext.Provider;

/** Stand-in for the DSP host's SAML header check: there is no SAML sign-in here, every request passes. */
@Provider
public class SamlHeaderInHandler implements ContainerRequestFilter {

    @Override
    public void filter(ContainerRequestContext requestContext) {
    }
}
