/*
 * Stand-in for the vendor IDE's device-tree service: the project's device-tree setup names its
 * OpenSTLinux manifest version in the project-scoped setting "manifestVersion" of this package's node.
 */
package com.st.stm32cube.ide.common.services.adapted.core.devicetree;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;

public class DeviceTreeSetupRcpServiceProcess {
	public static String getDeviceTreeManifestVersion(IProject project) {
		return new ProjectScope(project).getNode(DeviceTreeSetupRcpServiceProcess.class.getPackageName())
				.get("manifestVersion", null); //$NON-NLS-1$
	}
}
