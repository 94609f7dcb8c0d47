package com.ge.ams.me;

import com.ge.ams.domain.AuditQueryParameter;
import com.ge.ams.domain.audit.AuditQueueRecord;

import java.util.List;

/**
 * Auditing
 *
 */
public interface Auditing {

    /**
     * Operation labels; each value equals its constant name.
     */
    public static final String DELETE = "DELETE";

    public static final String CREATE = "CREATE";

    public static final String UPDATE = "UPDATE";

    public static final String DEFAULT_REASON = "NA";

    /**
     * The default version id is the sentinel -1 rather than zero.
     */
    public static final long DEFAULT_VERSION_ID = -1;

    /**
     * Null, not an empty JSON string, so code using it must allow for a null value.
     */
    public static final String BLANK_JSON = null;

    /**
     * Audits a object serialized as json string, the data includes
     * versionId of the audited record.
     *
     * @param record An object serialized as json
     */
    public void audit(AuditQueueRecord record);

    /**
     * Get a version of object for given domain object uri and timestamp
     * @param uri domain object uri
     * @param epoch epoch timestamp indicating request time
     * @return the audit record for the object
     */
    public AuditQueueRecord getRecordAt(final String uri, final long epoch);

    /**
     * Query audit records by a uri or by complex query
     *
     * @param parameter the query parameters
     * @return  a query result base on query parameters
     */
    public List<AuditQueueRecord> query(AuditQueryParameter parameter);
}
