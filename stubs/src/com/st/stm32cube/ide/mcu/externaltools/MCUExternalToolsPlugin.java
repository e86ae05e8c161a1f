/*
 * Stand-in for the vendor IDE's external tools plug-in, and the activator of the stand-in bundle:
 * each OpenSTLinux SDK is a folder named after its version under the SDK location (a preference).
 */
package com.st.stm32cube.ide.mcu.externaltools;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class MCUExternalToolsPlugin extends AbstractUIPlugin {
	public static final String SDK_LOCATION_KEY = "sdkLocation"; //$NON-NLS-1$

	private static MCUExternalToolsPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		getPreferenceStore().setDefault(SDK_LOCATION_KEY, getStateLocation().append("sdk").toOSString()); //$NON-NLS-1$
	}

	public static MCUExternalToolsPlugin getDefault() {
		return plugin;
	}

	/** The folder of the SDK of that version under the SDK location; the SDK installed by P2Utils goes there. */
	public static File getOpenSTLinuxSDKFolder(String version) {
		return new File(getDefault().getPreferenceStore().getString(SDK_LOCATION_KEY), version);
	}

	public static String getOpenSTLinuxSDKLocation(String version)
			throws InterruptedException, URISyntaxException, IOException {
		File sdk = getOpenSTLinuxSDKFolder(version);
		return sdk.isDirectory() ? sdk.getCanonicalPath() : null;
	}
}
