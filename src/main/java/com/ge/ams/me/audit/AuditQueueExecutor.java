/*
 * Moves audit records from a local queue to a remote audit endpoint on one scheduled thread: each
 * run reads a batch from the repository, posts it as JSON and deletes the ids the server returns.
 * start schedules run at a fixed delay. run counts consecutive failures, switches to a delay three
 * times longer after the third, and cancels the schedule after the sixth. The next success returns
 * it to the base delay. scheduledFuture holds the current schedule, which stop and reschedule act
 * on.
 */
package com.ge.ams.me.audit;

import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;
import com.ge.ams.domain.audit.AuditQueueRecord;
import com.ge.ams.repository.AuditQueueRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class AuditQueueExecutor implements Runnable {
	private long fast;
	private long slow;
	private static final int SLOW_DOWN = 3;
	private static final int STOP = 6;
	private Logger logger = LoggerFactory.getLogger(getClass());
	private RestExecutor restExecutor;
	private AuditQueueRepository repository;
	private String uri;
	private ObjectMapper mapper;
	private int failCount;
	private ScheduledFuture<?> scheduledFuture;
	private ScheduledExecutorService executorService;
	private int queueBatchTransferCount;

	AuditQueueExecutor(AuditQueueRepository repository, RestExecutor restExecutor, String uri, int queueBatchTransferCount, long queueReadFrequency) {
		this.repository = repository;
		this.restExecutor = restExecutor;
		this.uri = uri;
		this.queueBatchTransferCount = queueBatchTransferCount;
		mapper = new ObjectMapper();
		executorService = Executors.newScheduledThreadPool(1);
		// Delays are in milliseconds, so a read frequency of 10 gives fast 10 and slow 30.
		this.fast = queueReadFrequency;
		this.slow = SLOW_DOWN * fast;
	}

	@Override
	public void run() {
		try {
			auditQueueReader();
			// A success after any failure resets the count and reschedules at the fast delay, even
			// if the slow delay was never applied.
			if (failCount > 0) {
				failCount = 0;
				reschedule(fast);
			}
		} catch (Exception e) {
			logger.warn(e, "Exception");
			failCount++;
			// Only the exact counts 3 and 6 act. Failures 4 and 5 keep the slow delay, and after
			// the sixth nothing schedules this task again.
			switch (failCount) {
			case SLOW_DOWN:
				reschedule(slow); // slow down
				break;
			case STOP:
				stop();
				break;
			}
		}

	}

	public void stop() {
		if (scheduledFuture != null) {
			// Passing false lets a run already in progress finish, which matters because
			// reschedule is called from inside run.
			scheduledFuture.cancel(false);
		}
	}

	public void start() {
		schedule(fast);
	}

	void shutdown() {
		executorService.shutdown();
	}

	/**
	 * Records are deleted only once the server returns their ids, so any record it does not
	 * acknowledge stays in the repository.
	 */
	private void auditQueueReader() throws IOException {
		List<AuditQueueRecord> auditQueueRecords = repository.get(queueBatchTransferCount);
		if (auditQueueRecords.isEmpty()) {
			return;
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json;charset=UTF-8");
		ResponseEntity<String> response = restExecutor.send(uri, HttpMethod.POST, mapper.writeValueAsString(auditQueueRecords), headers);
		HttpStatus statusCode = response.getStatusCode();
		if (statusCode == HttpStatus.OK) {
			@SuppressWarnings("serial")
			List<Integer> transferredIds = mapper.<List<Integer>> readValue(response.getBody(), new TypeReference<List<Integer>>() {
			});
			List<Long> ids = new ArrayList<Long>();
			for (Integer transferredId : transferredIds) {
				ids.add(transferredId.longValue());
			}
			repository.delete(ids);
		} else {
			// Throwing makes run count this response as a failure.
			throw new RuntimeException("AuditServiceImpl.restPost Problem with AuditQueue Post. Status: " + statusCode + " message: " + response.getBody());
		}
	}

	private void reschedule(long milliseconds) {
		stop();
		schedule(milliseconds);
	}

	private void schedule(long ms) {
		// An initial delay of 0 starts the task as soon as the single pool thread is free.
		scheduledFuture = executorService.scheduleWithFixedDelay(this, 0, ms, TimeUnit.MILLISECONDS);
	}

}
