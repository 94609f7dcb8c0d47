/*
 * Declares listing available tag strings for a word and an object type.
 */
package com.ge.ams.repository;

import java.util.List;

public interface TagRepository {

    List<String> getAvailableTags(String word, String objectType);

}
