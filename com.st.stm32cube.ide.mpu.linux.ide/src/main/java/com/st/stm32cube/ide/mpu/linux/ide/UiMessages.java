package com.st.stm32cube.ide.mpu.linux.ide;

import org.eclipse.osgi.util.NLS;

/**
 * Messages shown to the user by this plugin
 *
 */
public class UiMessages extends NLS {
	private static final String BUNDLE_NAME = "com.st.stm32cube.ide.mpu.linux.ide.messages"; //$NON-NLS-1$

	public static String OpenSTLinuxInstall_Dialog_Title;
	/** Holds one %s, the OpenSTLinux version */
	public static String OpenSTLinuxInstall_Dialog_Text;

	static {
		// Fills each public static String field from the bundle entry with the same name.
		NLS.initializeMessages(BUNDLE_NAME, UiMessages.class);
	}

	private UiMessages() {
	}
}
