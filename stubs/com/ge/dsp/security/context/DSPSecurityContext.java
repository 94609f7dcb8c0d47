package com.ge.dsp.security.context;

import java.security.Principal;

/** Stand-in for the DSP security layer: who makes the current request. Nothing here is authenticated. */
public class DSPSecurityContext {
    private final SubjectList subjects;
    private final Principal userPrincipal;
    private final String securityToken;

    public DSPSecurityContext(SubjectList subjects, Principal userPrincipal, String securityToken) {
        this.subjects = subjects;
        this.userPrincipal = userPrincipal;
        this.securityToken = securityToken;
    }

    public SubjectList getSubjects() {
        return subjects;
    }

    public Principal getUserPrincipal() {
        return userPrincipal;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
