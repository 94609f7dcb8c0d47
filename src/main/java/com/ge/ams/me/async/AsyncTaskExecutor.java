/*
 * Runs one background thread that drains stored AsyncEvents, turns each into a Command and passes
 * it to the callback registered for its class. When the queue is empty, the thread waits on the
 * message service with a growing delay. When events are found, it processes them and resets that
 * delay. start must be called before stop; stop sets the flag and interrupts the thread.
 */
package com.ge.ams.me.async;

import com.ge.ams.common.service.Logger;
import com.ge.ams.common.service.LoggerFactory;
import com.ge.ams.domain.async.AsyncEvent;
import com.ge.ams.me.AsyncEvents;
import com.ge.ams.me.services.MessageService;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

public class AsyncTaskExecutor implements Runnable {
	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private AsyncEvents eventService;
	
	@Autowired
	private MessageService messageService;
	
	private Map<Class<? extends Command>, CommandCallback<? extends Command>> commandExecutors;
	
	private int eventSize;
	
	private volatile boolean stopped = false;

	private static int MAX_FAILURE = 3;

	private int cnt = 0;
	private int maxCnt = 5;

	private Thread executor;
	
	public AsyncTaskExecutor(Map<Class<? extends Command>, CommandCallback<? extends Command>> commandMap, int eventSize) {
		this.commandExecutors = commandMap;
		this.eventSize = eventSize;
	}
	
	@Override
	public void run() {
		try {
			// runOnce logs its own errors, so one bad batch does not end this loop.
			while (!stopped) {
				runOnce();
			}
		} catch (Throwable t) {
			logger.error(t, "AsyncTaskExecutor.run");
		}
	}

	public void runOnce() {
		try {
			List<AsyncEvent> events = eventService.query(this.eventSize);
			
			if (CollectionUtils.isEmpty(events)) {
				// wait for notification ...
				messageService.waitNotification(waitTime());
			}
			else {
				// process events ...
				Iterator<AsyncEvent> it = events.iterator();
				while (!stopped && it.hasNext()) {
					process(it.next());
				}
				cnt = 0;
			}
		} catch (Throwable t) {
			logger.error(t, "AsyncTaskExecutor.run");
		}
	}

	private void process(AsyncEvent e) throws InterruptedException {
		int i = 0;
		// Makes up to MAX_FAILURE (3) attempts and sleeps a random 0 to 4999 ms after each error.
		// A command class with no registered callback also counts as an error. After the last
		// attempt the event is marked failed.
		while (i++ < MAX_FAILURE) {
			try {
				Command cmd = Command.fromJson(e.getCommandString());
				cmd.execute(commandExecutors.get(cmd.getClass()));
				eventService.delete(e.getId());
				// drop out of retry loop ...
				return;
			} catch (Throwable t) {
				logger.error(t, "AsyncTaskExecutor.process");
				Thread.sleep(new Random().nextInt(5000));
			}
		}
		// this means that the event processing has failed ...
		eventService.fail(e.getId());
	}
	
	/**
	 * Waits 1, 2, 4, 8 and 16 seconds on successive idle polls, then stays at 16 until events
	 * arrive.
	 */
	private long waitTime() {
		return 1000*(cnt < maxCnt ? (long)Math.pow(2 , cnt++) : (long)Math.pow(2 , maxCnt-1));
	}
	
	public void start() {
		executor = new Thread(this);
		executor.start();
		logger.info("AsyncEventExecutor", "started ...");
	}

	public void stop() {
		stopped = true;
		executor.interrupt();
		logger.info("AsyncEventExecutor", "stopped ...");
	}
	
}
