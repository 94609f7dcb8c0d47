package com.ge.ams.me;

/**
 * Provides means to communicate with external messaging service for
 * multiple purposes.
 */
public interface Messages {
    /**
     * Takes no arguments, so the implementation decides what is sent and where.
     */
    void sendNotification();
}
