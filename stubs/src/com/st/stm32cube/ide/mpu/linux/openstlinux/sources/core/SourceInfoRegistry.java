/* Stand-in for the vendor IDE's OpenSTLinux sources plug-in: the sources installed through P2Utils. */
package com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core;

import com.st.stm32cube.ide.mcu.p2.P2Utils;

import java.util.List;
import java.util.Properties;

public class SourceInfoRegistry {
	private static final SourceInfoRegistry instance = new SourceInfoRegistry();

	public static SourceInfoRegistry getInstance() {
		return instance;
	}

	/** Holds one entry when a sources unit of that version is installed, else none */
	public List<ISourceInfo> getSourceInfos(String version) {
		Properties props = new Properties();
		props.setProperty("openstlinux_type", "sources"); //$NON-NLS-1$ //$NON-NLS-2$
		props.setProperty("openstlinux_version", version); //$NON-NLS-1$
		return P2Utils.isIUInstalled(props, null) ? List.of(new ISourceInfo() {
		}) : List.of();
	}
}
