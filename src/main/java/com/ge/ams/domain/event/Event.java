/*
 * JPA entity in table event, built on BaseType, for events that assets are linked to through
 * AssetEvent rows. Names are unique per tenant, both as text and through their name_hash. The
 * named queries join the asset_event table and filter both sides by tenantId. Besides the base
 * fields, the digest also covers event type, comment and effective date.
 */
package com.ge.ams.domain.event;

import com.ge.ams.domain.Identifier;
import com.ge.ams.domain.json.EventDeserializer;
import com.ge.ams.domain.json.EventSerializer;
import com.ge.ams.domain.metamodel.BaseType;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * An event that assets can be associated with (through AssetEvent). A BaseType so that its tags are Tag.type rows.
 */
@Entity
@Table(name = "event", uniqueConstraints = {
        @UniqueConstraint(name = "event_tenant_id_name", columnNames = { "tenant_id", "name" }),
        @UniqueConstraint(name = "event_tenant_id_name_hash", columnNames = { "tenant_id", "name_hash" }) })
@NamedQueries({
    // Each find query has a matching count query over the same joins and filters, so a page and
    // its total agree; rows are ordered by id for a stable paging order.
    @NamedQuery(name = "Event.findByAssetUri",
            query = "select e from Event e, AssetEvent ae where ae.tenantId=:tenantId and ae.assetUri=:assetUri and e.uri=ae.eventUri and e.tenantId=:tenantId order by e.id"),
    @NamedQuery(name = "Event.countByAssetUri",
            query = "select count(e) from Event e, AssetEvent ae where ae.tenantId=:tenantId and ae.assetUri=:assetUri and e.uri=ae.eventUri and e.tenantId=:tenantId"),
    @NamedQuery(name = "Event.findUrisByAssetUri",
            query = "select ae.eventUri from AssetEvent ae where ae.tenantId=:tenantId and ae.assetUri=:assetUri order by ae.id"),
    @NamedQuery(name = "Event.countUrisByAssetUri",
            query = "select count(ae) from AssetEvent ae where ae.tenantId=:tenantId and ae.assetUri=:assetUri"),
    // run with result class AssetEvent: the two strings fill AssetEvent(String, String); only emptiness matters
    @NamedQuery(name = "Event.exists",
            query = "select e.uri, e.uri from Event e where e.tenantId=:tenantId and e.uri=:eventUri") })
@JsonSerialize(using = EventSerializer.class)
@JsonDeserialize(using = EventDeserializer.class)
public class Event extends BaseType {

    @Column(name = "event_type")
    private String eventType;

    @Column(name = "comment")
    private String comment;

    @Column(name = "effective_date")
    private String effectiveDate;

    // Starts as false for new events, but since it is a Boolean the setter can still store null.
    @Column(name = "internal")
    private Boolean internal = false;

    // Only for the persistence provider; application code must use a constructor that sets a name.
    protected Event() {
        // for persistence
    }

    public Event(String name) {
        super(name);
    }

    public Event(Identifier identifier, String name) {
        super(name, identifier);
    }

    // Returns this typed as Event.
    @Override
    protected Event self() {
        return this;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public Boolean getInternal() {
        return internal;
    }

    public void setInternal(Boolean internal) {
        this.internal = internal;
    }

    // Adds the three string fields after the base digest, in a fixed order, using the platform
    // default charset. Null fields are skipped, not marked, so eventType "x" with no comment
    // digests the same as comment "x" with no eventType. The internal flag is not part of the
    // digest.
    @Override
    protected void updateMessageDigest() {
        super.updateMessageDigest();
        for (String s : new String[] { eventType, comment, effectiveDate }) {
            if (s != null) {
                messageDigest.update(s.getBytes());
            }
        }
    }
}
