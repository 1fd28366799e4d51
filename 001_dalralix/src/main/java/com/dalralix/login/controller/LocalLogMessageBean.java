/*
 * Holds either one Log4j event, made of a level, logger name, rendered message and throwable
 * proxy, or a bare marker with no event data. Consumers use isEndMarker to tell the two apart.
 */
package com.dalralix.login.controller;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.impl.ThrowableProxy;

@SuppressWarnings("serial")
public class LocalLogMessageBean {
	
	public enum LocalLogMessageBeanType {
		MESSAGE,
		END_MARKER;	
	}
	
	private LocalLogMessageBeanType localLogMessageBeanType;
	
	private Level level;
	private String loggerName;
	private String renderedMessage;
	private ThrowableProxy throwableInformation;
	
	/**
	 * Only to use for end marker
	 * @param localLogMessageBeanType
	 */
	public LocalLogMessageBean(LocalLogMessageBeanType localLogMessageBeanType) {
		super();
		// Rejects MESSAGE so this constructor never builds a message bean whose event fields are
		// all null. A null type passes the check and is stored, and isEndMarker then returns
		// false.
		if (LocalLogMessageBeanType.MESSAGE == localLogMessageBeanType) {
			throw new IllegalArgumentException("Only LocalLogMessageBeanType.END_MARKER is allowed.");
		}
		this.localLogMessageBeanType = localLogMessageBeanType;
	}
	
	/**
	 * Stores each argument unchecked, so any type, including END_MARKER, and null fields are
	 * accepted.
	 */
	public LocalLogMessageBean(LocalLogMessageBeanType localLogMessageBeanType, Level level, String loggerName, String renderedMessage, ThrowableProxy throwableInformation) {
		super();
		this.localLogMessageBeanType = localLogMessageBeanType;
		this.level = level;
		this.loggerName = loggerName;
		this.renderedMessage = renderedMessage;
		this.throwableInformation = throwableInformation;
	}

	public LocalLogMessageBeanType getLocalLogMessageBeanType() {
		return localLogMessageBeanType;
	}

	public Level getLevel() {
		return level;
	}

	public String getLoggerName() {
		return loggerName;
	}

	public String getRenderedMessage() {
		return renderedMessage;
	}

	public ThrowableProxy getThrowableInformation() {
		return throwableInformation;
	}

	/**
	 * Compares by reference, which is reliable for enum constants; a null type yields false.
	 */
	public boolean isEndMarker() {
		return localLogMessageBeanType == LocalLogMessageBeanType.END_MARKER;
	}
}
