/* Stand-in for the vendor IDE's project creation plug-in. */
package com.st.stm32cube.common.projectcreation.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class ProjectUtilities {
	public static boolean hasProjectNature(IProject project, String natureId) throws CoreException {
		return project.hasNature(natureId);
	}
}
