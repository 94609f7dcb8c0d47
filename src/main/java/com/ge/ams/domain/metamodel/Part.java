/*
 * Persists a tenant's part numbers as BaseType entities in table part, each with a serialized flag
 * and an ordered list of alternate part uris stored in table part_alternate. Named queries count,
 * within one tenant, the parts with a given parent uri, the parts that list a given alternate, and
 * the parts whose uri is among the given ones. Both setters normalize null: serialized becomes
 * true and the alternate list becomes empty.
 */
package com.ge.ams.domain.metamodel;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.json.PartDeserializer;
import com.ge.ams.domain.json.PartSerializer;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A part number: a type of asset, optionally linked to a classification (its parent).
 */
@Entity
@Table(name = "part", uniqueConstraints = {
        @UniqueConstraint(name = "part_tenant_id_name", columnNames = { "tenant_id", "name" }),
        @UniqueConstraint(name = "part_tenant_id_name_hash", columnNames = { "tenant_id", "name_hash" }) })
@NamedQueries({
    // Each query returns a count of parts, not uris, so existByUri counts a part once even if its
    // uri appears twice in the parameter.
    @NamedQuery(name = "Part.countByLinkToParent", query = "select count(p) from Part p where p.tenantId=:tenantId and p.parentUri=:parentId"),
    @NamedQuery(name = "Part.countByAlternate", query = "select count(p) from Part p join p.alternate alt where p.tenantId=:tenantId and alt=:alternateUri"),
    @NamedQuery(name = "Part.existByUri", query = "select count(p) from Part p where p.tenantId=:tenantId and p.uri in (:uri)") })
@JsonSerialize(using = PartSerializer.class)
@JsonDeserialize(using = PartDeserializer.class)
public class Part extends BaseType {

    // Defaults to true, the same value setSerialized uses for null.
    @Column(name = "serialized")
    private Boolean serialized = true;

    /** The uris of the parts that can be used in place of this one. */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "part_alternate")
    @Column(name = "alternate_uri")
    @OrderColumn(name = "position")
    private List<String> alternate = new ArrayList<>();

    protected Part() {
    }

    public Part(Identifier identifier) {
        super(identifier);
    }

    public Part(String name, Identifier identifier) {
        super(name, identifier);
    }

    @Override
    protected Part self() {
        return this;
    }

    public Boolean isSerialized() {
        return serialized;
    }

    public Part setSerialized(Boolean serialized) {
        this.serialized = (serialized == null) ? true : serialized;
        return this;
    }

    // Returns the held list itself, not a copy, so changes made by the caller change this part's
    // alternates.
    public List<String> getAlternate() {
        return alternate;
    }

    public Part setAlternate(List<String> alternate) {
        // Copies the given list, so later changes to the caller's list do not reach the part; its
        // order is kept through the position column.
        this.alternate = (alternate == null) ? new ArrayList<String>() : new ArrayList<>(alternate);
        return this;
    }
}
