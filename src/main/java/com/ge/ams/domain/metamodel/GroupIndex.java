package com.ge.ams.domain.metamodel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Closure table of the group hierarchy: one row per (ancestor, descendant) pair, including each group with itself.
 */
@Entity
@Table(name = "group_index")
public class GroupIndex {

    @Id
    @GeneratedValue
    private Long id;

    @Column(name = "ancestor_uri")
    private String ancestorUri;

    @Column(name = "descendant_uri")
    private String descendantUri;

    public GroupIndex() {
    }

    public GroupIndex setAncestorUri(String ancestorUri) {
        this.ancestorUri = ancestorUri;
        return this;
    }

    public GroupIndex setDescendantUri(String descendantUri) {
        this.descendantUri = descendantUri;
        return this;
    }
}
