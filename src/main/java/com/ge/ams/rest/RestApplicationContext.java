package com.ge.ams.rest;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Holds a static reference to the Spring application context.
 */
@Component
public class RestApplicationContext implements ApplicationContextAware {
	/**
	 * Static, so every caller sees the one context Spring last injected. It is null until
	 * setApplicationContext runs.
	 */
	private static ApplicationContext ctx;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		ctx = applicationContext;
	}

	/**
	 * Gets the application context.
	 *
	 * @return the application context
	 */
	public static ApplicationContext getCtx() {
		return ctx;
	}

}
