package com.ge.ams.me;

import java.util.List;

/**
 * Manages tag queries
 */
public interface Tags {

    /**
     * Gets a list of available tags.
     *
     * @param aName the tag name.
     * @param value the tag value.
     * @return List of tags
     * @throws AmsException if error occurs during query.
     */
    public List<String> getAvailableTags(String aName, String value);

}
