/*
 * Stand-in for the host IDE's part: when an MPU project is opened or imported, each IDE extension registered at
 * the ideExtension extension point promotes OpenSTLinux for it; the editors that the cPerspectiveAssociations
 * providers associate with the C perspective are logged.
 */
package com.st.stm32cube.ide.mcu.ide.registry;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.mx.registry.IIdeCPerspectiveAssociationsProvider;
import com.st.stm32cube.ide.mcu.projectnatures.core.MxURichOSCapableProjectNature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;

public class IdeExtensionHost implements IStartup, IResourceChangeListener {
	private static final String ID = "com.st.stm32cube.stubs"; //$NON-NLS-1$

	@Override
	public void earlyStartup() {
		try {
			for (IConfigurationElement element : elements("cPerspectiveAssociations")) { //$NON-NLS-1$
				MCULoggerPlugin.logInfoMessage(ID, "C perspective editors: " + ((IIdeCPerspectiveAssociationsProvider) element //$NON-NLS-1$
						.createExecutableExtension("class")).getInstance().getCPerspectiveAssociatedEditors()); //$NON-NLS-1$
			}
		} catch (CoreException e) {
			MCULoggerPlugin.logException(ID, e);
		}
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		for (IResourceDelta delta : event.getDelta().getAffectedChildren()) {
			IProject project = (IProject) delta.getResource();
			try {
				if ((delta.getKind() == IResourceDelta.ADDED || (delta.getFlags() & IResourceDelta.OPEN) != 0)
						&& project.isOpen() && project.hasNature(MxURichOSCapableProjectNature.NATURE_ID)) {
					for (IConfigurationElement element : elements("ideExtension")) { //$NON-NLS-1$
						IIdeExtensionDescriptor extension = (IIdeExtensionDescriptor) element.createExecutableExtension("class"); //$NON-NLS-1$
						if (extension.isOpenSTLinuxMpuSupportCapable()) {
							extension.doPromoteOpenSTLinux(project);
						}
					}
				}
			} catch (CoreException e) {
				MCULoggerPlugin.logException(ID, e);
			}
		}
	}

	private static IConfigurationElement[] elements(String point) {
		return Platform.getExtensionRegistry().getConfigurationElementsFor(ID, point);
	}
}
