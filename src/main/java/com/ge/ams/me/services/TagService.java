/*
 * Read-only tag lookup: getAvailableTags passes the match text and the object type straight to
 * TagRepository and returns its list unchanged.
 */
package com.ge.ams.me.services;

import com.ge.ams.me.Tags;
import com.ge.ams.repository.TagRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Implementation for "tag lookup" group of APIs.
 */
@Component
@Transactional(readOnly = true)
public class TagService extends ServiceBase implements Tags {
    
    @Autowired
    private TagRepository tagRepository;

    @Override
    public List<String> getAvailableTags(String matchingWith, String objectType) {
        return tagRepository.getAvailableTags(matchingWith, objectType);            
    }

}
