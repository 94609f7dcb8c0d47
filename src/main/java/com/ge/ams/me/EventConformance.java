package com.ge.ams.me;

import com.ge.ams.domain.event.Event;

import java.util.Map;

/**
 * EventConformance
 */
public interface EventConformance {

    /**
     * Validates an event before saving
     * @param aEvent the event to validate
     * @return  the validation messages
     */
    public Map<String, Object> validate(final Event aEvent);

}
