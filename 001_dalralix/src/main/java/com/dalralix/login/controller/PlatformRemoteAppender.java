/*
 * Collects ERROR and FATAL log events from Log4j 2 into a static in-memory queue that another
 * thread drains. Log4j builds the appender through the createAppender factory under the plugin
 * name PlatformRemote. append turns each qualifying event into a LocalLogMessageBean and enqueues
 * it via add, and a consumer calls poll, which blocks until an entry arrives. Because the queue is
 * static, every appender instance and every direct add caller share it.
 */
package com.dalralix.login.controller;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.config.plugins.validation.constraints.Required;
import org.apache.logging.log4j.core.impl.ThrowableProxy;
import org.apache.logging.log4j.status.StatusLogger;

/**
 * <p>The filtering rule:</p>
 * <ul><li>ERROR, FATAL </li></ul>
 *<p>with the <b>problem info</b> data.</p>
 */
@Plugin(name = "PlatformRemote", category = "Core", elementType = "appender")
public final class PlatformRemoteAppender extends AbstractAppender {

	/**
	 * An unbounded LinkedBlockingQueue, so add never blocks or rejects an entry for lack of
	 * capacity.
	 */
	private static BlockingQueue<LocalLogMessageBean> localLogMessageQueue;

	static {
		localLogMessageQueue = new LinkedBlockingQueue<>();
	}

	private PlatformRemoteAppender(final String name, final Filter filter) {
		// Passes no layout, ignoreExceptions set to true, and no extra properties.
		super(name, filter, null, true, Property.EMPTY_ARRAY);
	}

	@PluginFactory
	public static PlatformRemoteAppender createAppender(@PluginAttribute("name") @Required(message = "No name provided for PlatformRemoteAppender") final String name, @PluginElement("Filter") final Filter filter) {
		return new PlatformRemoteAppender(name, filter);
	}

	@Override
	public void append(final LogEvent event) {
		try {
			Level level = event.getLevel();
			String loggerName = event.getLoggerName();
			String renderedMessage = event.getMessage().getFormattedMessage();
			ThrowableProxy throwableProxy = event.getThrownProxy();

			// Events at other levels, such as WARN or INFO, are dropped without being enqueued.
			if (level == Level.ERROR || level == Level.FATAL) {
				LocalLogMessageBean localLogMessageBean = new LocalLogMessageBean(LocalLogMessageBean.LocalLogMessageBeanType.MESSAGE, level, loggerName, renderedMessage, throwableProxy);

				int size = localLogMessageQueue.size();
				// More than 1000 queued entries only produces an error report; the message is
				// still added below.
				if (size > 1000) {
					error("Cannot send the local log message to ALS, queue limit(1000) exceeded.");
				}

				add(localLogMessageBean);
			}
		} catch (Exception e) {
			error("Cannot put the local log message into the messages queue.");
			error(e.getMessage(), e);
		}
	}

	/**
	 * Public entry point that enqueues without the level check append applies.
	 */
	public static void add(LocalLogMessageBean localLogMessageBean) {
		localLogMessageQueue.add(localLogMessageBean);
	}

	public static LocalLogMessageBean poll() {
		LocalLogMessageBean localLogMessageBean = null;
		try {
			// A timeout of Long.MAX_VALUE seconds means waiting without practical end; null comes
			// back only when the wait is interrupted or otherwise fails.
			localLogMessageBean = localLogMessageQueue.poll(Long.MAX_VALUE, TimeUnit.SECONDS);
		} catch (Exception e) {
			StatusLogger.getLogger().error(e.getMessage(), e);
		}

		return localLogMessageBean;
	}

}
