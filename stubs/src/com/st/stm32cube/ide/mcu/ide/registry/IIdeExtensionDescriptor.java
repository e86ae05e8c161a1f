/* Stand-in for the vendor IDE's registry: contributed to the ideExtension extension point. */
package com.st.stm32cube.ide.mcu.ide.registry;

import org.eclipse.core.resources.IProject;

public interface IIdeExtensionDescriptor {
	boolean isMpuSupportCapable();

	boolean isOpenSTLinuxMpuSupportCapable();

	boolean doPromoteOpenSTLinux(IProject project);
}
