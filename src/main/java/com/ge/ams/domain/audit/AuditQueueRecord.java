/*
 * JPA entity in table audit_queue that holds one audit entry (action, identifier, user, tenant,
 * reason, version and the old and new values) until it is posted. It doubles as the Jackson bean
 * for the audit server's answer, so it has a public no-arg constructor and setters for every
 * field. Unknown properties in that answer are dropped rather than failing the read.
 */
package com.ge.ams.domain.audit;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * An audit record waiting in the queue to be posted to the audit server; also the bean the audit server answers with.
 * Not a BaseDomainObject: it is read on background threads that have no tenant in the RequestContext.
 */
@Entity
@Table(name = "audit_queue")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuditQueueRecord {

    /**
     * Left null by the constructors; the persistence provider assigns it when the record is first
     * saved.
     */
    @Id
    @GeneratedValue
    private Long id;

    @Column(name = "action")
    private String action;

    @Column(name = "identifier")
    private String identifier;

    @Column(name = "user_id")
    private String userId;

    @Column(name = "tenant_id")
    private String tenantId;

    @Column(name = "reason")
    private String reason;

    @Column(name = "version_id")
    private Long versionId;

    /**
     * Declared as text so full serialized values fit without a length limit; oldValue below is
     * declared the same way.
     */
    @Column(name = "new_value", columnDefinition = "text")
    private String newValue;

    @Column(name = "old_value", columnDefinition = "text")
    private String oldValue;

    /**
     * Set when the object is created, whichever constructor runs; when the JSON being read has no
     * timestamp, Jackson never calls the setter, so the creation time stays.
     */
    @Column(name = "audit_time")
    private long timestamp = System.currentTimeMillis();

    public AuditQueueRecord() {
        // for persistence and JSON
    }

    /**
     * Takes every field except id and timestamp; versionId may be null, since it is a boxed Long.
     */
    public AuditQueueRecord(String action, String identifier, String userId, String tenantId, String reason,
            Long versionId, String newValue, String oldValue) {
        this.action = action;
        this.identifier = identifier;
        this.userId = userId;
        this.tenantId = tenantId;
        this.reason = reason;
        this.versionId = versionId;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Long getVersionId() {
        return versionId;
    }

    public void setVersionId(Long versionId) {
        this.versionId = versionId;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
