/*
 * Spring component that stores audit entries in a local queue and reads them back from a remote
 * audit service over HTTPS. At startup it reads its settings from the configurator. When enabled,
 * it builds a RestExecutor and an AuditQueueExecutor that forwards the queue to the service, and
 * it stops that executor at shutdown. audit only writes to the repository, while query and
 * getRecordAt fetch from the remote service, so they see only records already forwarded. When
 * disabled, audit drops records and query returns an empty list.
 */
package com.ge.ams.me.audit;

import com.ge.ams.common.InternationalizedException;
import com.ge.ams.common.Message;
import com.ge.ams.common.service.Configurator;
import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;
import com.ge.ams.domain.AuditQueryParameter;
import com.ge.ams.domain.audit.AuditQueueRecord;
import com.ge.ams.me.Auditing;
import com.ge.ams.repository.AuditQueueRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class AuditService implements Auditing {
	static final String AUDIT_SERVICE_ENABLED = "AUDIT_SERVICE_ENABLED";
	static final String QUEUE_BATCH_TRANSFER_COUNT = "audit.service.queue.batch.transfer.count";
	static final String QUEUE_READ_FREQUENCY = "audit.service.queue.read.frequency";
	private static final int DEFAULT_TRANSFER_QUEUE_COUNT = 10;
	private static final int DEFAULT_QUEUE_READ_FREQUENCY = 10;
	private static final String AUDIT_SERVICE_SERVER = "audit.service.server";
	private static final String AUDIT_SERVICE_PORT = "audit.service.port";
	private static final String AUDIT_USER = "audit.user.id";
	private static final String AUDIT_USER_PASS = "audit.user.password";
	private static final String OAUTH2_CLIENT_ID = "audit.service.oauth2.client.id";
	private static final String OAUTH2_CLIENT_PASS = "audit.service.oauth2.client.password";
	@Autowired
	private AuditQueueRepository repository;
	@Autowired
	private Configurator configurator;
	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Set only by readConfigurations. init, destroy, audit and query all branch on it, and
	 * restExecutor and auditQueueExecutor are created only when it is true.
	 */
	private boolean serviceEnabled = false;
	private String auditServerUri;
	private AuditQueueExecutor auditQueueExecutor;
	protected RestExecutor restExecutor;
	private int queueBatchTransferCount;
	private long queueReadFrequency;
	private String auditUser;
	private String auditUserPass;
	String clientId;
	String clientPass;

	@PostConstruct
	private void init() {
		// Must run first because every setting used below is filled in by it.
		readConfigurations();
		if (serviceEnabled) {
			logger.info("[audit-client] AuditService.start");
			repository.get(0);// result unused; called for its effect on the queue storage
			restExecutor = new RestExecutor(auditUser, auditUserPass, auditServerUri, clientId, clientPass);
			auditQueueExecutor = new AuditQueueExecutor(repository, restExecutor, auditServerUri + "/service/audit", queueBatchTransferCount, queueReadFrequency);
			auditQueueExecutor.start();
		}
	}

	private void readConfigurations() {
		String s = configurator.getProperty(AUDIT_SERVICE_ENABLED);
		// A missing property means enabled. Otherwise parseBoolean accepts "true" in any letter
		// case and treats every other value as disabled.
		serviceEnabled = s == null || Boolean.parseBoolean(s);
		try {
			// A missing property also lands in the catch, since parseInt of null throws
			// NumberFormatException.
			queueBatchTransferCount = Integer.parseInt(configurator.getProperty(QUEUE_BATCH_TRANSFER_COUNT));
		} catch (NumberFormatException e) {
			logger.info("AuditServiceImpl.readConfigurations property", QUEUE_BATCH_TRANSFER_COUNT, "[", configurator.getProperty(QUEUE_BATCH_TRANSFER_COUNT), "] can not be converted to number. Therefore using it as "
					+ DEFAULT_TRANSFER_QUEUE_COUNT);
			queueBatchTransferCount = DEFAULT_TRANSFER_QUEUE_COUNT;
		}
		try {
			// The frequency is passed to AuditQueueExecutor as a delay in milliseconds, with 10 as
			// the default.
			queueReadFrequency = Long.parseLong(configurator.getProperty(QUEUE_READ_FREQUENCY));
		} catch (NumberFormatException e) {
			logger.info("AuditServiceImpl.readConfigurations property", QUEUE_READ_FREQUENCY, "[", configurator.getProperty(QUEUE_READ_FREQUENCY), "] can not be converted to number. Therefore using it as "
					+ DEFAULT_QUEUE_READ_FREQUENCY);
			queueReadFrequency = DEFAULT_QUEUE_READ_FREQUENCY;
		}
		String server = configurator.getProperty(AUDIT_SERVICE_SERVER);
		String port = configurator.getProperty(AUDIT_SERVICE_PORT);
		// Server and port are used exactly as read, so a missing value appears in the URI as the
		// text null.
		auditServerUri = "https://" + server + ":" + port;
		auditUser = configurator.getProperty(AUDIT_USER);
		auditUserPass = configurator.getProperty(AUDIT_USER_PASS);
		clientId = configurator.getProperty(OAUTH2_CLIENT_ID);
		clientPass = configurator.getProperty(OAUTH2_CLIENT_PASS);
	}

	@PreDestroy
	private void destroy() {
		if (serviceEnabled) {
			logger.info("[audit-client] AuditService.stop");
			// stop cancels the schedule first. shutdown then lets the pool end once any run in
			// progress returns.
			auditQueueExecutor.stop();
			auditQueueExecutor.shutdown();
		}
	}

	@Override
	public void audit(AuditQueueRecord record) {
		if (serviceEnabled) {
			// The record is only queued locally here, and AuditQueueExecutor sends it on a later
			// run.
			repository.save(Arrays.asList(record));
		}
	}

	@Override
	public AuditQueueRecord getRecordAt(String uri, long when) {
		// Returns the first record the service gives for this URI before the given time, or null
		// when it gives none.
		List<AuditQueueRecord> records = query(new AuditQueryParameter(false, 1).setBefore(when).setObjectUri(uri));
		return records.isEmpty() ? null : records.get(0);
	}

	@Override
	public List<AuditQueueRecord> query(AuditQueryParameter aqp) {
		if (!serviceEnabled) {
			return new ArrayList<AuditQueueRecord>(); // no audit records are kept
		}
		try {
			List<AuditQueueRecord> records = new ArrayList<AuditQueueRecord>();
			Map<String, String> headers = new HashMap<String, String>();
			ResponseEntity<String> response = restExecutor.send(auditServerUri + "/service/audit" + aqp.getQuery(), HttpMethod.GET, headers);
			// In patch mode the body is a list of maps, and each distinct identifier costs one
			// more GET through getRecordAt. The result therefore holds at most one record per
			// identifier.
			if (aqp.isPatches()) {
				@SuppressWarnings("serial")
				List<Map<String, Object>> patches = new ObjectMapper().readValue(response.getBody(), new TypeReference<List<Map<String, Object>>>() {
				});
				Set<String> uris = getDistinctUris(patches);
				for (String uri : uris) {
					AuditQueueRecord auditQueueRecord = getRecordAt(uri, aqp.getBefore());
					if (auditQueueRecord != null) {
						records.add(auditQueueRecord);
					}
				}
			}
			else {
				@SuppressWarnings("serial")
				List<AuditQueueRecord> auditQueueRecords = new ObjectMapper().readValue(response.getBody(), new TypeReference<List<AuditQueueRecord>>() {
				});
				records.addAll(auditQueueRecords);
			}
			return records;
		} catch (Exception e) {
			// Any failure, such as a failed request or a body that is not the expected JSON,
			// surfaces as one InternationalizedException with INTERNAL_SERVER_ERROR.
			throw new InternationalizedException(e, Message.INTERNAL_SERVER_ERROR, "error", " issue with service.");
		}
	}

	private Set<String> getDistinctUris(List<Map<String, Object>> list) {
		Set<String> uris = new HashSet<String>();
		for (Map<String, Object> map : list) {
			// A map without identifier adds null, and a non-string value throws
			// ClassCastException, which query wraps. The set drops duplicates and keeps no order.
			uris.add((String) map.get("identifier"));
		}
		return uris;
	}
}
