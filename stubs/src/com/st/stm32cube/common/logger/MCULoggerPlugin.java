/* Stand-in for the vendor IDE's logger plug-in: writes to the Eclipse log. */
package com.st.stm32cube.common.logger;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MCULoggerPlugin {

	public static void log(IStatus status) {
		ILog.of(MCULoggerPlugin.class).log(status);
	}

	public static void logException(String pluginId, Throwable e) {
		logException(pluginId, e, String.valueOf(e.getMessage()));
	}

	public static void logException(String pluginId, Throwable e, String message) {
		log(new Status(IStatus.ERROR, pluginId, message, e));
	}

	public static void logInfoMessage(String pluginId, String message) {
		log(new Status(IStatus.INFO, pluginId, message));
	}

	public static void debugLog(String pluginId, boolean debugging, Throwable e, String message) {
		if (debugging) {
			log(new Status(IStatus.INFO, pluginId, message, e));
		}
	}
}
