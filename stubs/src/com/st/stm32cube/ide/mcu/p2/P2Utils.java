/*
 * Stand-in for the vendor IDE's p2 helper: the units come from the local p2 metadata repository in the folder
 * that the system property "ostl.p2.repository" names; installing records the units, and an SDK unit makes
 * its version's folder under the SDK location.
 */
package com.st.stm32cube.ide.mcu.p2;

import com.st.stm32cube.ide.mcu.externaltools.MCUExternalToolsPlugin;

import java.io.File;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.p2.core.IProvisioningAgentProvider;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class P2Utils {
	private static final Set<IInstallableUnit> installed = ConcurrentHashMap.newKeySet();

	/** The repository's units whose properties hold every pair of props */
	public static Set<IInstallableUnit> getInstallableUnits(Properties props, IProgressMonitor monitor)
			throws ProvisionException, IUsNotFoundException {
		BundleContext context = FrameworkUtil.getBundle(P2Utils.class).getBundleContext();
		IMetadataRepositoryManager manager = context
				.getService(context.getServiceReference(IProvisioningAgentProvider.class)).createAgent(null)
				.getService(IMetadataRepositoryManager.class);
		try {
			return manager.loadRepository(new File(System.getProperty("ostl.p2.repository", "")).toURI(), monitor) //$NON-NLS-1$ //$NON-NLS-2$
					.query(QueryUtil.createIUAnyQuery(), monitor).stream().filter(unit -> holds(unit, props))
					.collect(Collectors.toSet());
		} catch (ProvisionException e) {
			throw new IUsNotFoundException("The p2 repository can't be loaded", e); //$NON-NLS-1$
		}
	}

	public static boolean isIUInstalled(Properties props, IProgressMonitor monitor) {
		return installed.stream().anyMatch(unit -> holds(unit, props));
	}

	/** The stand-in has no use for the two flags. */
	public static IStatus install(Set<IInstallableUnit> units, boolean flag1, boolean flag2, IProgressMonitor monitor) {
		for (IInstallableUnit unit : units) {
			if ("sdk".equals(unit.getProperty("openstlinux_type"))) { //$NON-NLS-1$ //$NON-NLS-2$
				MCUExternalToolsPlugin.getOpenSTLinuxSDKFolder(unit.getProperty("openstlinux_version")).mkdirs(); //$NON-NLS-1$
			}
			installed.add(unit);
		}
		return Status.info("Installed " + units); //$NON-NLS-1$
	}

	private static boolean holds(IInstallableUnit unit, Properties props) {
		return props.stringPropertyNames().stream().allMatch(key -> props.getProperty(key).equals(unit.getProperty(key)));
	}
}
