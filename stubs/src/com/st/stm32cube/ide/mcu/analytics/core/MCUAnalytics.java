/* Stand-in for the vendor IDE's analytics service: collects what is registered and logs it when sent. */
package com.st.stm32cube.ide.mcu.analytics.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class MCUAnalytics {
	private static final List<String> pending = new ArrayList<>();

	public static synchronized void registerData(IProject project, String key, String value) {
		pending.add(name(project) + ": " + key + '=' + value);
	}

	public static synchronized void registerEvent(IProject project, String event) {
		pending.add(name(project) + ": " + event);
	}

	public static synchronized void sendAnalyticsData() {
		MCULoggerPlugin.logInfoMessage("com.st.stm32cube.stubs", "Analytics sent: " + pending); //$NON-NLS-1$ //$NON-NLS-2$
		pending.clear();
	}

	private static String name(IProject project) {
		return project == null ? "?" : project.getName(); //$NON-NLS-1$
	}
}
