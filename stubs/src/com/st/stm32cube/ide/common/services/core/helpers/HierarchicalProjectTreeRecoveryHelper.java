/* Stand-in for the vendor IDE's helper: the tree's root is the outermost workspace project holding the location. */
package com.st.stm32cube.ide.common.services.core.helpers;

import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

public class HierarchicalProjectTreeRecoveryHelper {
	public static HierarchicalProjectTree getProjectTree(String location) {
		return Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects())
				.filter(p -> p.getLocation() != null && p.getLocation().isPrefixOf(new Path(location)))
				.min(Comparator.comparingInt((IProject p) -> p.getLocation().segmentCount()))
				.map(HierarchicalProjectTree::new).orElse(null);
	}
}
