package com.ge.dsp.security.context;

import java.util.ArrayList;

/** Stand-in for the DSP security layer: the subjects of a request. */
public class SubjectList extends ArrayList<Subject> {
    private static final long serialVersionUID = 1L;
}
