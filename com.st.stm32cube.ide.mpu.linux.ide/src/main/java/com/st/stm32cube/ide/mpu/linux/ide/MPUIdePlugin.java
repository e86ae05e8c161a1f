package com.st.stm32cube.ide.mpu.linux.ide;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 *
 */
public class MPUIdePlugin extends AbstractUIPlugin {

	/** The shared instance */
	private static MPUIdePlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// getDefault returns null before start completes and after stop begins, so callers must
		// expect null.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance
	 */
	public static MPUIdePlugin getDefault() {
		return plugin;
	}
}
