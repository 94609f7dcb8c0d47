package com.ge.ams.common.util;

import java.util.UUID;

/**
 * New unique ids.
 */
public final class IdGenerator {

    private IdGenerator() {
    }

    /** A random UUID, e.g. 3f2b8c1e-...; it has no '/' or '#', so it fits in a uri. */
    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
