/* Stand-in for the vendor IDE's UI helper: hands on to Eclipse's browser support. */
package com.st.stm32cube.ide.common.ui.exposed;

import com.st.stm32cube.common.logger.MCULoggerPlugin;

import java.net.URI;

import org.eclipse.ui.PlatformUI;

public class UiHelper {
	public static void openExternalBrowser(String url) {
		try {
			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URI(url).toURL());
		} catch (Exception e) {
			MCULoggerPlugin.logException("com.st.stm32cube.stubs", e); //$NON-NLS-1$
		}
	}
}
