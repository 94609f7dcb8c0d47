package com.ge.ams.me;

import java.util.List;

/**
 * Manages tag queries
 */
public interface Tags {

    /**
     * Gets a list of available tags.
     *
     * @param matchingWith the tag value to match; * is a wildcard.
     * @param objectType the kind of object the tags belong to.
     * @return List of tags
     * @throws AmsException if error occurs during query.
     */
    public List<String> getAvailableTags(String matchingWith, String objectType);

}
