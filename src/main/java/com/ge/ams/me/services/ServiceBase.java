/*
 * The common base for the metamodel services. It injects the repositories, the audit service and
 * the logger they share. It also reads the tenant, the user and the validation switch from the
 * request context. Every audit record is stamped with the current user and tenant and with the
 * default version id.
 */
package com.ge.ams.me.services;

import com.ge.ams.common.context.RequestContext;
import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;
import com.ge.ams.domain.DomainObject;
import com.ge.ams.domain.audit.AuditQueueRecord;
import com.ge.ams.me.Auditing;
import com.ge.ams.repository.AssetRepository;
import com.ge.ams.repository.EventRepository;
import com.ge.ams.repository.MetamodelRepository;
import com.ge.ams.repository.NameRepository;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class ServiceBase {

	@Autowired
	protected NameRepository nameRepository;

	@Autowired
	protected MetamodelRepository metamodelRepository;

	@Autowired
	protected AssetRepository assetRepository;

	@Autowired
	protected Auditing auditService;

	@Autowired
	protected EventRepository eventRepository;

	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	private String tenantId() {
		return RequestContext.get("X-Tenant").toString();
	}

	private String userId() {
		return RequestContext.get("X-Remote-User").toString();
	}

	protected <T extends DomainObject> T find(String objectName, T domainObject) {

		// The input is checked first so the lookup can use its identifier. The lookup result is
		// checked next, so callers receive the stored object.
		T identified = ServiceCommon.checkIdentity(objectName, domainObject);

		// The lookup class is the runtime class of the input, so a subclass instance is looked up
		// under its own class.
		T result = metamodelRepository.findBy((Class<T>) identified.getClass(), identified.getIdentifier());

		return ServiceCommon.checkIdentity(objectName, result);
	}

	private void audit(AuditQueueRecord record) {
		auditService.audit(record);
	}

	protected void audit(String action, String identifier, String reason, String newValue, String oldValue) {
		audit(new AuditQueueRecord(action, identifier, userId(), tenantId(), reason, Auditing.DEFAULT_VERSION_ID, newValue,
				oldValue));
	}
	
	protected boolean noValidationRequired() {
		// Boolean.parseBoolean gives true only for the text "true", in any case. A missing (null)
		// value gives false, so validation runs by default.
		return Boolean.parseBoolean(RequestContext.get("X-No-Validation"));
	}
	
}
