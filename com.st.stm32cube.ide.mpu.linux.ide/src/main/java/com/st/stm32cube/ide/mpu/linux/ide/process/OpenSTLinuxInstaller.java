package com.st.stm32cube.ide.mpu.linux.ide.process;

import static com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants.OPENSTLINUX_PREF_PAGE_ID;
import static com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants.OSTL_NOT_UBUNTU_KEY;
import static com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants.OSTL_PC_PREREQ_KEY;
import static com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants.P2_PROP_OPENSTLINUX;
import static com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants.P2_PROP_OPENSTLINUX_TYPE;
import static com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants.P2_PROP_OPENSTLINUX_TYPE_SDK_VAL;
import static com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants.P2_PROP_OPENSTLINUX_TYPE_SOURCES_VAL;
import static com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants.P2_PROP_OPENSTLINUX_VAL;
import static com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants.P2_PROP_OPENSTLINUX_VERSION;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.core.helpers.HierarchicalProjectTreeRecoveryHelper;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.ui.exposed.UiHelper;
import com.st.stm32cube.ide.mcu.analytics.core.MCUAnalytics;
import com.st.stm32cube.ide.mcu.externaltools.MCUExternalToolsPlugin;
import com.st.stm32cube.ide.mcu.p2.IUsNotFoundException;
import com.st.stm32cube.ide.mcu.p2.P2Utils;
import com.st.stm32cube.ide.mcu.projectnatures.core.MxURichOSCapableProjectNature;
import com.st.stm32cube.ide.mpu.linux.ide.MPUIdePlugin;
import com.st.stm32cube.ide.mpu.linux.ide.core.IdeExtensionDescriptor;
import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core.ISourceInfo;
import com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core.SourceInfoRegistry;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IVersionedId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Class responsible for launching the OpenSTLinux installation process
 *
 */
public class OpenSTLinuxInstaller {

	/**
	 * Launch OSLT setup actions to be performed once for a given project,
	 * like e.g. pre-downloading some plug-ins required for openstlinux
	 * development
	 *
	 * @param monitor
	 *            Progress Monitor
	 * @param project
	 *            Project requiring OpenSTLinux (actually in charge of it, at least
	 *            partially)
	 * @return false if the setup was aborted, true otherwise
	 */
	public static boolean install(IProject project, IProgressMonitor monitor) {
		try {

			// Projects without this nature skip every step and fall through to return true.
			boolean isMpuProject = ProjectUtilities.hasProjectNature(project,
					MxURichOSCapableProjectNature.NATURE_ID);
			if (isMpuProject) {
				// No install nor download if we are not on CubeIDE for Linux
				if (!Platform.getOS().equals("linux")) { //$NON-NLS-1$
					// asyncExec lets this method return false at once, without waiting for the
					// error dialog to close.
					Display.getDefault().asyncExec(
							() -> MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									"Setup error", "This operation is only supported on Linux !"));  //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}

				// Preference Store to save some answers
				final IPreferenceStore prefStore = MPUIdePlugin.getDefault().getPreferenceStore();

				// Check that the present CubeIDE is running on an Ubuntu system, prompt user
				// about risks if not
				String reason = null;
				// The distribution is identified by a line equal to exactly "DISTRIB_ID=Ubuntu";
				// any other spelling, spacing or quoting counts as not Ubuntu.
				File lsbRel = new File("/etc/lsb-release");//$NON-NLS-1$
				try {

					if (!lsbRel.exists()) {
						reason = lsbRel.getAbsolutePath() + " does not exist."; //$NON-NLS-1$
					} else {
						List<String> content = Files.readAllLines(lsbRel.toPath());
						if (!content.stream().anyMatch(l -> l.equals("DISTRIB_ID=Ubuntu"))) { //$NON-NLS-1$
							reason = lsbRel.getAbsolutePath() + " does not refer to Ubuntu distro."; //$NON-NLS-1$
						}
					}

				} catch (IOException | SecurityException e) {
					// An unreadable file becomes a reason to warn the user; any other I/O error is
					// only logged, reason stays null, and no warning is shown.
					if (e instanceof AccessDeniedException) {
						reason = lsbRel.getAbsolutePath() + " can't be read by STM32CubeIDE."; //$NON-NLS-1$
					} else {
						MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.ide", e); //$NON-NLS-1$
					}
				}
				// The warning is skipped only when the toggle has stored "always" under
				// OSTL_NOT_UBUNTU_KEY.
				if ((reason != null) && (!(prefStore.contains(OSTL_NOT_UBUNTU_KEY)
						&& prefStore.getString(OSTL_NOT_UBUNTU_KEY).equals("always")))) { //$NON-NLS-1$

					MCULoggerPlugin.logInfoMessage("com.st.stm32cube.ide.mpu.linux.ide", //$NON-NLS-1$
							"Ubuntu check failed, reason is: " + reason); //$NON-NLS-1$
					AtomicInteger choice = new AtomicInteger();
					Display.getDefault().syncExec(() -> {
						LinkedHashMap<String, Integer> buttonLabelToId = new LinkedHashMap<>();
						buttonLabelToId.put(IDialogConstants.YES_LABEL, IDialogConstants.YES_ID);
						buttonLabelToId.put(IDialogConstants.NO_LABEL, IDialogConstants.NO_ID);
						// MessageDialogWithToggle saves the toggle state under OSTL_NOT_UBUNTU_KEY
						// in prefStore, and the check above reads that value on later runs.
						MessageDialogWithToggle dialog = MessageDialogWithToggle.open(MessageDialogWithToggle.WARNING,
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								"Linux distribution check..", //$NON-NLS-1$
								"The recommended Linux distribution for OpenSTLinux development is Ubuntu.\n\nContinue anyway ?", //$NON-NLS-1$
								"Do not show this dialog again", false, prefStore, OSTL_NOT_UBUNTU_KEY, //$NON-NLS-1$
								SWT.SHEET, buttonLabelToId);
						choice.set(dialog.getReturnCode());

					});
					// Only an explicit No aborts; closing the dialog any other way returns a
					// different code, so setup continues.
					if (choice.get() == IDialogConstants.NO_ID) {
						return false;
					}
				}

				// Prompt user posting reminder about the PC prerequisites if corresponding preference was not set
				if ((!prefStore.contains(OSTL_PC_PREREQ_KEY) || !prefStore.getString(OSTL_PC_PREREQ_KEY).equals("always"))) { //$NON-NLS-1$
					Display.getDefault().syncExec(() -> {
						String wikiURL = "https://wiki.vendor.example/mpu/wiki/PC_prerequisites"; //$NON-NLS-1$
						LinkedHashMap<String, Integer> buttonLabelToId = new LinkedHashMap<>();
						// The button labelled No comes first and is the one that opens the wiki;
						// the dialog return code is checked against NO_ID.
						buttonLabelToId.put(IDialogConstants.NO_LABEL + ", open it now", IDialogConstants.NO_ID); //$NON-NLS-1$
						buttonLabelToId.put(IDialogConstants.YES_LABEL, IDialogConstants.YES_ID);
						MessageDialogWithToggle dialog = MessageDialogWithToggle.open(MessageDialogWithToggle.QUESTION,
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								"PC Prerequisites...", //$NON-NLS-1$
								"OpenSTLinux development requires specifics packages on host workstation.\n" //$NON-NLS-1$
										+ "See " + wikiURL + "\n\n" //$NON-NLS-1$ //$NON-NLS-2$
										+ "Did you already read the PC prerequisites Wiki page?", //$NON-NLS-1$
								"Do not show this dialog again", false, prefStore, OSTL_PC_PREREQ_KEY, //$NON-NLS-1$
								SWT.SHEET, buttonLabelToId);
						if (dialog.getReturnCode() == IDialogConstants.NO_ID) {
							UiHelper.openExternalBrowser(wikiURL);
						}
					});
				}

				// Check if OpenSTLinux version asked by this project is available (check existence of a provisioned SDK for this version)
				String version = IdeExtensionDescriptor.getDeviceTreeManifestVersion(project);
				String path = MCUExternalToolsPlugin.getOpenSTLinuxSDKLocation(version);
				List<ISourceInfo> sourceInfo = SourceInfoRegistry.getInstance().getSourceInfos(version);
				MCULoggerPlugin.debugLog("com.st.stm32cube.ide.mpu.linux.ide", MPUIdePlugin.getDefault().isDebugging(), //$NON-NLS-1$
						null, "MCUExternalToolsPlugin.getOpenSTLinuxSDKLocation(" + version + "): " + path + '\n'); //$NON-NLS-1$ //$NON-NLS-2$
				// Missing sources also send the user to the prompt, even when the SDK path is
				// known.
				if ((path == null) || (path.isEmpty()) || sourceInfo.isEmpty()) {
					// Prompt to download or use existing ?
					AtomicReference<Boolean> answer = new AtomicReference<>();
					Display.getDefault().syncExec(() -> answer
							.set(MessageDialog.open(MessageDialog.QUESTION,
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									"OpenSTLinux version " + version, //$NON-NLS-1$
									"Unable to locate OpenSTLinux version '" + version //$NON-NLS-1$
											+ "', do you want to download it now or point to an existing location?", //$NON-NLS-1$
									MessageDialog.NONE, "Download", "Use existing") == 0)); //$NON-NLS-1$ //$NON-NLS-2$
					// Proceed with install if answer is yes
					if (answer.get().booleanValue()) {
						// Answer true corresponds to button index 0, "Download".
						p2Install(version, monitor);
					} else {
						useLocal(version, monitor);
					}
				} else {
					// Nothing needs installing, so the method returns early and no analytics are
					// registered.
					Display.getDefault()
							.asyncExec(() -> MessageDialog.openInformation(
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Setup complete", //$NON-NLS-1$
									String.format("The OpenSTLinux version '%s' is already installed.", version))); //$NON-NLS-1$
					return true;
				}
				// Register the version of OpenSTLinux used by this project
				IProject rootProject = null;
				// rootProject stays null when the project is null or no project tree is found for
				// its location; it is still passed to analytics.
				if (project != null) {
					HierarchicalProjectTree projectTree =  HierarchicalProjectTreeRecoveryHelper.getProjectTree(project.getLocation().toOSString());
					if (projectTree != null) {
						rootProject = projectTree.getRootProject();
					}
				}
				MCUAnalytics.registerData(rootProject, "CubeIDE_openSTLinuxAddon_Version", version); //$NON-NLS-1$
				MCUAnalytics.registerEvent(rootProject, "CubeIDE_projectOstlAddon"); //$NON-NLS-1$
				MCUAnalytics.sendAnalyticsData();
			}
		} catch (CoreException | OperationCanceledException | IllegalArgumentException | InterruptedException
				| URISyntaxException | IOException e) {
			// Any failure is logged here and the method still returns true; only the non-Linux and
			// distribution-check aborts above return false.
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.ide", e, //$NON-NLS-1$
					"Failed to install needed OpenSTLinux features for project " + project.getName()); //$NON-NLS-1$
		}

		return true;
	}

	/**
	 * Installs only the newest sources unit when none is installed, then makes sure the SDK path
	 * resolves, asking through the preference page if it does not.
	 */
	private static void useLocal(String version, IProgressMonitor monitor) throws ProvisionException {

		// If sources are not present, install them
		Set<IInstallableUnit> units = new HashSet<IInstallableUnit>();
		Properties props = new Properties();
		props.setProperty(P2_PROP_OPENSTLINUX, P2_PROP_OPENSTLINUX_VAL);
		props.setProperty(P2_PROP_OPENSTLINUX_TYPE, P2_PROP_OPENSTLINUX_TYPE_SOURCES_VAL);
		props.setProperty(P2_PROP_OPENSTLINUX_VERSION, version);
		if (!P2Utils.isIUInstalled(props, monitor)) {
			try {

				Set<IInstallableUnit> sourceUnits = P2Utils.getInstallableUnits(props, monitor);
				// Sorting by version in reverse makes findFirst return the highest version, if
				// anything matched.
				sourceUnits.stream().sorted(Comparator.comparing(IVersionedId::getVersion).reversed()).findFirst().ifPresent(units::add);
				if (units.isEmpty()) {
					displayConnectionIssue();
				} else {
					IStatus status = P2Utils.install(units, true, true, monitor);
					MCULoggerPlugin.log(status);
				}
			} catch (IUsNotFoundException e) {
				displayConnectionIssue();
			}
		}

		// Make sure path is visible from preference store
		String path = null;
		try {
			path = MCUExternalToolsPlugin.getOpenSTLinuxSDKLocation(version);
		} catch (OperationCanceledException | IllegalArgumentException | InterruptedException | URISyntaxException
				| IOException e) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.ide", e); //$NON-NLS-1$
		}

		// Shows the SDK manager page only when the SDK location still cannot be resolved after the
		// sources step.
		if ((path == null) || (path.isEmpty())) {
			// If no such path, ask through the openstlinux sdk manager page
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getShell(), OPENSTLINUX_PREF_PAGE_ID, new String[] { OPENSTLINUX_PREF_PAGE_ID }, null);
				// The dialog is modal, so the path is checked again only after the user closes the
				// page.
				dialog.open();
				// Re-check path out of it
				try {
					String newPath = MCUExternalToolsPlugin.getOpenSTLinuxSDKLocation(version);
					// If still not found, error out
					if ((newPath == null) || (newPath.isEmpty())) {
						MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								"Error...", "Failed to configure local OpenSTLinux version " + version); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} catch (OperationCanceledException | IllegalArgumentException | InterruptedException
						| URISyntaxException | IOException e) {
					MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.ide", e, "Failed to find SDK location for version " + version); //$NON-NLS-1$ //$NON-NLS-2$
				}
			});
		}

	}

	/**
	 * Queries the newest SDK unit and, when sources are not yet installed, the newest sources
	 * unit, then installs everything collected in one call.
	 */
	private static void p2Install(String version, IProgressMonitor monitor) throws ProvisionException {
		// Collect the latest SDK unit for this version, plus the latest sources unit
		// if sources are not installed yet, then install them
		Properties props = new Properties();
		props.setProperty(P2_PROP_OPENSTLINUX, P2_PROP_OPENSTLINUX_VAL);
		props.setProperty(P2_PROP_OPENSTLINUX_TYPE, P2_PROP_OPENSTLINUX_TYPE_SDK_VAL);
		props.setProperty(P2_PROP_OPENSTLINUX_VERSION, version);

		Set<IInstallableUnit> units = new HashSet<IInstallableUnit>();

		try {
			Set<IInstallableUnit> sdkUnits = P2Utils.getInstallableUnits(props, monitor);
			sdkUnits.stream().sorted(Comparator.comparing(IVersionedId::getVersion).reversed()).findFirst().ifPresent(units::add);
		} catch (ProvisionException | IUsNotFoundException e) {
			MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.ide", e); //$NON-NLS-1$
		}

		// Clears the SDK query before building the sources query
		props.clear();
		props.setProperty(P2_PROP_OPENSTLINUX, P2_PROP_OPENSTLINUX_VAL);
		props.setProperty(P2_PROP_OPENSTLINUX_TYPE, P2_PROP_OPENSTLINUX_TYPE_SOURCES_VAL);
		props.setProperty(P2_PROP_OPENSTLINUX_VERSION, version);
		if (!P2Utils.isIUInstalled(props, monitor)) {
			try {
				Set<IInstallableUnit> sourceUnits = P2Utils.getInstallableUnits(props, monitor);
				sourceUnits.stream().sorted(Comparator.comparing(IVersionedId::getVersion).reversed()).findFirst().ifPresent(units::add);
			} catch (ProvisionException | IUsNotFoundException e) {
				MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.ide", e); //$NON-NLS-1$
			}
		}

		// Empty when neither query found a unit
		if (units.isEmpty()) {
			displayConnectionIssue();
		} else {
			IStatus status = P2Utils.install(units, true, true, monitor);
			MCULoggerPlugin.log(status);
		}

	}

	/**
	 * Uses asyncExec so the error dialog never blocks the calling thread.
	 */
	private static void displayConnectionIssue() {
		PlatformUI.getWorkbench().getDisplay()
				.asyncExec(() -> MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Connection Problem...", //$NON-NLS-1$
						"Unable to download OpenSTLinux plugins !\n\n" //$NON-NLS-1$
								+ "Check your Network Connections settings in Preferences and try again.")); //$NON-NLS-1$
	}

}
