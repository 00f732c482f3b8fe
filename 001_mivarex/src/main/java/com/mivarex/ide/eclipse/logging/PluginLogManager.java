package com.mivarex.ide.eclipse.logging;

import com.mivarex.ide.eclipse.EclipsePlugin;

import java.util.Properties;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.RootLogger;
import org.apache.log4j.spi.ThrowableInformation;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Hands out the log4j loggers of one plug-in.
 * <p>
 * Given a plug-in, the manager keeps a logger hierarchy of its own, configured from the given
 * log4j properties (the bundle's log4j.properties), so the plug-in's settings never touch log4j's
 * global configuration. hookPlugin then forwards warnings and errors of that hierarchy to the
 * Eclipse log. Without a plug-in and without properties, as before the plug-in has configured its
 * logging or outside OSGi, the loggers come from log4j's default repository.
 */
public class PluginLogManager {

	/** Name of the appender that forwards to the Eclipse log. */
	private static final String ECLIPSE_LOG_APPENDER = "EclipseLog";

	/** Root level of an own hierarchy that no properties configure. */
	private static final Level DEFAULT_LEVEL = Level.WARN;

	private final LoggerRepository repository;

	/** True when the repository is this manager's own and not log4j's default one. */
	private final boolean ownRepository;

	/**
	 * Builds the manager. A plug-in that is the MivaRex plug-in gets the manager registered, so
	 * that stopping the plug-in shuts it down.
	 * 
	 * @param plugin		the plug-in whose loggers these are, or null
	 * @param properties	log4j properties to configure the loggers with, or null
	 */
	public PluginLogManager(Plugin plugin, Properties properties) {
		if (plugin == null && properties == null) {
			repository = LogManager.getLoggerRepository();
			ownRepository = false;
		} else {
			Hierarchy hierarchy = new Hierarchy(new RootLogger(DEFAULT_LEVEL));
			if (properties != null) {
				new PropertyConfigurator().doConfigure(properties, hierarchy);
			}
			repository = hierarchy;
			ownRepository = true;
		}
		if (plugin instanceof EclipsePlugin) {
			((EclipsePlugin) plugin).addLogManager(this);
		}
	}

	/**
	 * Returns the logger of the given name, creating it when it does not exist yet.
	 * 
	 * @param name	the logger name
	 * @return the logger
	 */
	public Logger getLogger(String name) {
		return repository.getLogger(name);
	}

	/**
	 * Forwards the warnings and errors logged through this manager to the Eclipse log of the
	 * given bundle. Hooking again replaces the earlier forwarding.
	 * 
	 * @param bundleSymbolicName	the plug-in id put on each status
	 * @param log					the Eclipse log
	 */
	public void hookPlugin(String bundleSymbolicName, ILog log) {
		Logger root = repository.getRootLogger();
		EclipseLogAppender appender = new EclipseLogAppender(bundleSymbolicName, log);
		appender.setName(ECLIPSE_LOG_APPENDER);
		appender.setThreshold(Level.WARN);
		root.removeAppender(ECLIPSE_LOG_APPENDER);
		root.addAppender(appender);
	}

	/**
	 * Closes the appenders of this manager's own hierarchy. log4j's default repository is left
	 * alone. The manager stays registered; the caller drops it.
	 */
	public void internalShutdown() {
		if (ownRepository) {
			repository.shutdown();
		}
	}

	/**
	 * Logs each event as a status in the Eclipse log: fatal and error as errors, warn as a
	 * warning, anything lower as information.
	 */
	private static final class EclipseLogAppender extends AppenderSkeleton {

		private final String pluginId;
		private final ILog log;

		EclipseLogAppender(String pluginId, ILog log) {
			this.pluginId = pluginId;
			this.log = log;
		}

		@Override
		protected void append(LoggingEvent event) {
			if (log == null) {
				return;
			}
			int severity;
			if (event.getLevel().isGreaterOrEqual(Level.ERROR)) {
				severity = IStatus.ERROR;
			} else if (event.getLevel().isGreaterOrEqual(Level.WARN)) {
				severity = IStatus.WARNING;
			} else {
				severity = IStatus.INFO;
			}
			String message = (layout != null) ? layout.format(event) : event.getRenderedMessage();
			ThrowableInformation info = event.getThrowableInformation();
			Throwable throwable = (info != null) ? info.getThrowable() : null;
			log.log(new Status(severity, pluginId, IStatus.OK, message == null ? "" : message, throwable));
		}

		public boolean requiresLayout() {
			return false;
		}

		public void close() {
			closed = true;
		}
	}
}
