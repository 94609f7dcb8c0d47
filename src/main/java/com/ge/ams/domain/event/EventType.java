/*
 * Persists a tenant's event types as DomainObject entities in table event_type, where both name
 * and name hash are unique per tenant. Two named queries list a tenant's types with a given
 * obsolete flag, sorted by name, and one of them also filters on the internal flag, which splits
 * internal types from external ones. JSON conversion goes through a dedicated serializer and
 * deserializer.
 */
package com.ge.ams.domain.event;

import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.json.EventTypeDeserializer;
import com.ge.ams.domain.json.EventTypeSerializer;
import com.ge.ams.domain.tag.Tag;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@Entity
@Table(name = "event_type", uniqueConstraints = {
        @UniqueConstraint(name = "event_type_tenant_id_name", columnNames = { "tenant_id", "name" }),
        @UniqueConstraint(name = "event_type_tenant_id_name_hash", columnNames = { "tenant_id", "name_hash" }) })
@NamedQueries({
    // findOneClassEventTypes needs tenantId, obsolete and internal bound, and returns one class of
    // types; findAllEventTypes ignores internal.
    @NamedQuery(name = "EventType.findOneClassEventTypes",
            query = "select et from EventType et where et.tenantId=:tenantId and et.obsolete=:obsolete and et.internal=:internal order by et.name"),
    @NamedQuery(name = "EventType.findAllEventTypes",
            query = "select et from EventType et where et.tenantId=:tenantId and et.obsolete=:obsolete order by et.name") })
@JsonSerialize(using = EventTypeSerializer.class)
@JsonDeserialize(using = EventTypeDeserializer.class)
public class EventType extends DomainObject {

    // Starts false, so a type that is never marked otherwise is matched by queries with
    // internal=false.
    @Column(name = "internal")
    private Boolean internal = false;

    protected EventType() {
        // for persistence
    }

    // Identity and name go through the inherited setters; internal stays false until setInternal
    // is called.
    public EventType(Identifier identifier, String name) {
        setIdentifier(identifier);
        setName(name);
    }

    public Boolean getInternal() {
        return internal;
    }

    /** null counts as false, so that the type shows up among the external ones. */
    public void setInternal(Boolean internal) {
        this.internal = internal == null ? false : internal;
    }

    // Event types make no Tag objects, so any caller of newTag gets null.
    @Override
    protected Tag newTag(String value) {
        return null;
    }
}
