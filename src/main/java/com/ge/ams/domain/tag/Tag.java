/*
 * Persists a free-text tag of up to 255 characters attached to either a BaseType or an Asset; each
 * value constructor sets only one of the two links. A tag counts as initialized once it has a
 * value, and its display identity is "tag " followed by that value.
 */
package com.ge.ams.domain.tag;

import com.ge.ams.domain.BaseDomainObject;
import com.ge.ams.domain.asset.Asset;
import com.ge.ams.domain.metamodel.BaseType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A tag (free text label) of a type or of an asset.
 */
@Entity
@Table(name = "tag")
public class Tag extends BaseDomainObject {

    private static final int VALUE_LENGTH = 255;

    @Column(name = "tag_value", length = VALUE_LENGTH, nullable = false)
    private String value;

    @ManyToOne
    @JoinColumn(name = "type_id")
    private BaseType type;

    @ManyToOne
    @JoinColumn(name = "asset_id")
    private Asset asset;

    /**
     * Leaves value null, so isInitialized is false until the value is set.
     */
    public Tag() {
    }

    public Tag(String value, BaseType type) {
        this.value = value;
        this.type = type;
    }

    public Tag(String value, Asset asset) {
        this.value = value;
        this.asset = asset;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean isInitialized() {
        return value != null;
    }

    @Override
    protected String getDisplayIdentity() {
        return "tag " + value;
    }
}
