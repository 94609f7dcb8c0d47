/*
 * Persistent link between an asset URI and an event URI within a tenant, stored in asset_event,
 * where the tenant, asset and event triple must be unique. Two named queries either find one link
 * by all three keys or list every link for an asset in a tenant. JSON reading and writing go
 * through custom deserializer and serializer classes. The persist hook stamps the last update
 * time, while the update hook leaves it alone.
 */
package com.ge.ams.domain.event;

import com.ge.ams.domain.BaseDomainObject;
import com.ge.ams.domain.json.AssetEventDeserializer;
import com.ge.ams.domain.json.AssetEventSerializer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.codehaus.jackson.map.annotate.JsonDeserialize;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@Entity 
@Table(name = "asset_event", uniqueConstraints = @UniqueConstraint(columnNames = {"tenant_id", "asset_uri", "event_uri"}))
@NamedQueries({
    @NamedQuery(name = "AssetEvent.findByUris", 
                    query = "select ae from AssetEvent ae where ae.tenantId=:tenantId and ae.assetUri=:assetUri and ae.eventUri=:eventUri"),
    @NamedQuery(name = "AssetEvent.findByAssetUri", 
                    query = "select ae from AssetEvent ae where ae.tenantId=:tenantId and ae.assetUri=:assetUri")})
@JsonSerialize(using = AssetEventSerializer.class)
@JsonDeserialize(using = AssetEventDeserializer.class)
public class AssetEvent extends BaseDomainObject {
    
    @Column(name = "event_uri")
    private String eventUri;
    
    @Column(name = "asset_uri")
    private String assetUri;
    
    @Column(name = "lastUpdate_time")
    private Long lastUpdateTime; 

    // No-argument constructor as JPA requires; it leaves both URIs null, so isInitialized is false
    // until they are set.
    public AssetEvent() {
        super();
    }

    public AssetEvent(String assetUri, String eventUri) {
        super();
        this.assetUri = assetUri;
        this.eventUri = eventUri;
    }

    @Override
    protected void prePersist() {
        super.prePersist();
        // Epoch milliseconds are set only on first persist; preUpdate does nothing, so later
        // updates keep this time.
        setLastUpdateTime(System.currentTimeMillis());
    }

    public String getEventUri() {
        return eventUri;
    }

    public void setEventUri(String eventUri) {
        this.eventUri = eventUri;
    }

    public String getAssetUri() {
        return assetUri;
    }

    public void setAssetUri(String assetUri) {
        this.assetUri = assetUri;
    }

    @Override
    public boolean isInitialized() {
        // Both URIs must be non-null; an empty string still counts as set.
        return this.assetUri != null && this.eventUri != null;
    }
    
    @Override
    public void preUpdate() {
        // nothing to do before an update
    }

    @Override
    protected String getDisplayIdentity() {
        // Asset a1 and event e1 display as "a1,e1"; a missing URI shows as "null".
        return this.assetUri + "," + this.eventUri;
    }

    public Long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
