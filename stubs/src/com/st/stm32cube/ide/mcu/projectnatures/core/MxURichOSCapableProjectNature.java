/* Stand-in for the vendor IDE's nature of MPU projects that can run a rich OS (declared in plugin.xml). */
package com.st.stm32cube.ide.mcu.projectnatures.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

public class MxURichOSCapableProjectNature implements IProjectNature {
	public static final String NATURE_ID = "com.st.stm32cube.stubs.MxURichOSCapableProjectNature"; //$NON-NLS-1$

	private IProject project;

	@Override
	public void configure() {
	}

	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
