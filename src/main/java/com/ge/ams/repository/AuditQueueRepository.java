/*
 * Declares a queue of audit records that are saved in batches, read up to a count, and deleted by
 * id.
 */
package com.ge.ams.repository;

import com.ge.ams.domain.audit.AuditQueueRecord;

import java.util.List;

public interface AuditQueueRepository {

	void save(List<AuditQueueRecord> auditQueueRecords);

	List<AuditQueueRecord> get(int topRecordCount);

	void delete(List<Long> ids);

}
