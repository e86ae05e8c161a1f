/* Stand-in for the vendor IDE's tree of nested projects: only its root is asked for. */
package com.st.stm32cube.ide.common.services.project;

import org.eclipse.core.resources.IProject;

public class HierarchicalProjectTree {
	private final IProject rootProject;

	public HierarchicalProjectTree(IProject rootProject) {
		this.rootProject = rootProject;
	}

	public IProject getRootProject() {
		return rootProject;
	}
}
