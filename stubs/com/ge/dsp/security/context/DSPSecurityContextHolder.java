package com.ge.dsp.security.context;

/** Stand-in for the DSP security layer: the security context of the current request thread. */
public final class DSPSecurityContextHolder {
    private static final ThreadLocal<DSPSecurityContext> CONTEXT = new ThreadLocal<>();

    private DSPSecurityContextHolder() {
    }

    public static DSPSecurityContext getContext() {
        return CONTEXT.get();
    }

    static void setContext(DSPSecurityContext context) {
        if (context == null) {
            CONTEXT.remove();
        } else {
            CONTEXT.set(context);
        }
    }
}
