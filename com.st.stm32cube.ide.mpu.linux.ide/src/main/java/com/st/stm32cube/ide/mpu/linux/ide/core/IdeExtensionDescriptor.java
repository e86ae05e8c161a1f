package com.st.stm32cube.ide.mpu.linux.ide.core;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.mx.registry.IIdeCPerspectiveAssociationsDescriptor;
import com.st.stm32cube.ide.common.services.adapted.core.devicetree.DeviceTreeSetupRcpServiceProcess;
import com.st.stm32cube.ide.mcu.externaltools.MCUExternalToolsPlugin;
import com.st.stm32cube.ide.mcu.ide.registry.IIdeExtensionDescriptor;
import com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants;
import com.st.stm32cube.ide.mpu.linux.ide.UiMessages;
import com.st.stm32cube.ide.mpu.linux.ide.process.OpenSTLinuxInstaller;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Implementation of the Extension Point
 *
 * Defines the capabilities of the extension wrt. this IDE
 *
 */
public class IdeExtensionDescriptor  implements IIdeExtensionDescriptor, IIdeCPerspectiveAssociationsDescriptor{

	/** ID of the DTSEditor */
	private static final String DTS_EDITOR_ID = "com.st.stm32cube.ide.mpu.linux.ide.editor.DTSEditor"; //$NON-NLS-1$


	/**
	 * Search for DT setup from RCP service and returns corresponding Linux manifest
	 * version for this project
	 *
	 * @param project
	 *            The project being built
	 * @return The version of the Linux manifest to use
	 */
	public static String getDeviceTreeManifestVersion(IProject project) {
		// By default, consider that the projet can be built on the default OpenSTLinux version:
		return Optional.ofNullable(DeviceTreeSetupRcpServiceProcess.getDeviceTreeManifestVersion(project))
				.orElse(OpenSTLinuxContants.OPENSTLINUX_DEFAULT_VERSION);
	}

	/**
	 * Always true, so the host IDE treats this extension as able to support MPU projects.
	 */
	@Override
	public boolean isMpuSupportCapable() {
		return true;
	}

	@Override
	public boolean isOpenSTLinuxMpuSupportCapable() {
		return true;
	}

	/**
	 * Always returns true, whether or not the SDK is present, the user declines, or the lookup
	 * throws; the install runs later in a Job, so this call never waits for it.
	 */
	@Override
	public boolean doPromoteOpenSTLinux(IProject project) {
		// Check if OpenSTLinux version asked by this project is available (check existence of a provisioned SDK for this version)
		final String version = getDeviceTreeManifestVersion(project);
		try {
			// A null or empty path both mean that no SDK is provisioned for this version.
			String path = MCUExternalToolsPlugin.getOpenSTLinuxSDKLocation(version);

			if ((path == null) || (path.isEmpty())) {
				// Asynchronously open the progress dialog if the corresponding OSTL version is not available
				Job setupJob = new Job("OpenSTLinux Setup Job") { //$NON-NLS-1$
					@Override
					protected IStatus run(IProgressMonitor monitor) {

						// Prompt user for install confirmation
						AtomicReference<Boolean> answer = new AtomicReference<>();
						// The dialog has to be built on the UI thread; syncExec blocks this Job
						// until the user answers, so answer is set before it is read.
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								answer.set(MessageDialog.open(MessageDialog.QUESTION,
										PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
										UiMessages.OpenSTLinuxInstall_Dialog_Title,
										String.format(UiMessages.OpenSTLinuxInstall_Dialog_Text, version),
										MessageDialog.NONE, "Yes", "No (Possibly Later)") == 0); //$NON-NLS-1$ //$NON-NLS-2$
							}
						});
						// Proceed with install if answer is yes
						if (answer.get().booleanValue()) {
							// Runs on the Job thread with the Job's monitor, so cancelling the Job
							// reaches the installer.
							OpenSTLinuxInstaller.install(project, monitor);
						}
						return Status.OK_STATUS;
					}
				};
				// Marks the Job as user-initiated so its progress is shown to the user.
				setupJob.setUser(true);
				setupJob.schedule();
			}

		} catch (OperationCanceledException | IllegalArgumentException | InterruptedException | URISyntaxException
				| IOException e) {
			// Lookup failures are only logged, and the method still returns true.
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.ide", e); //$NON-NLS-1$
		}
		return true;
	}

	/**
	 * Returns a set which contains the IDs of the editors associated with the C
	 * perspective
	 * @return a set of editors' ID
	 */
	@Override
	public Set<String> getCPerspectiveAssociatedEditors() {
		// Builds a new set on each call, so callers may modify it without affecting later calls.
		return new HashSet<String>() {
			private static final long serialVersionUID = 1L;
			{
				// To associate an editor kind, add it in the following set
				// Choose a unique identifier of an editor already existing
				// Here: id of DTS editor
				add(DTS_EDITOR_ID);
		 	}
		};
	}

}
