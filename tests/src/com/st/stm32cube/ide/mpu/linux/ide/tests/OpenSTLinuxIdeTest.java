/*
 * Drives the plug-in the way the host does: extensions are created from the stub bundle's
 * extension points, OpenSTLinuxInstaller.install is called on projects built by project(), and
 * each child shell that shows is recorded and answered by a Dialogs filter. Each test starts with
 * a fresh, empty SDK location and both reminder keys set to "always", so only the dialogs a test
 * turns back on or answers appear. Results are read from the dialogs seen, the SDK folders and the
 * stubs' log messages, such as the "Installed" and "Analytics sent" lines. Units installed through
 * P2Utils stay recorded for the rest of the run, because its set is static.
 */
package com.st.stm32cube.ide.mpu.linux.ide.tests;

import static com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants.OPENSTLINUX_DEFAULT_VERSION;
import static com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants.OSTL_NOT_UBUNTU_KEY;
import static com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants.OSTL_PC_PREREQ_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.st.stm32cube.common.mx.registry.IIdeCPerspectiveAssociationsDescriptor;
import com.st.stm32cube.common.mx.registry.IIdeCPerspectiveAssociationsProvider;
import com.st.stm32cube.ide.mcu.externaltools.MCUExternalToolsPlugin;
import com.st.stm32cube.ide.mcu.ide.registry.IIdeExtensionDescriptor;
import com.st.stm32cube.ide.mcu.p2.P2Utils;
import com.st.stm32cube.ide.mcu.projectnatures.core.MxURichOSCapableProjectNature;
import com.st.stm32cube.ide.mpu.linux.ide.MPUIdePlugin;
import com.st.stm32cube.ide.mpu.linux.ide.UiMessages;
import com.st.stm32cube.ide.mpu.linux.ide.process.OpenSTLinuxInstaller;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.MetadataFactory.InstallableUnitDescription;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The plug-in in the real workbench, reached as the host reaches it, its dialogs answered as a user would. */
public class OpenSTLinuxIdeTest {
	/**
	 * The download test expects the p2 repository named by ostl.p2.repository to hold units for
	 * this version, and it checks their names in the "Installed" log line.
	 */
	private static final String EXAMPLE_VERSION = "openstlinux-6.1-yocto-mickledore-mp1-v23.06.21";
	/**
	 * Dialogs matches these titles as prefixes, so the trailing dots must agree with the real
	 * title only as far as they go.
	 */
	private static final String DISTRO_CHECK = "Linux distribution check..";
	private static final String PREREQUISITES = "PC Prerequisites...";
	private static final String TOGGLE = "Do not show this dialog again";

	/**
	 * The store that the distribution and prerequisites keys live in; assertToggleTurnsOff reads
	 * what the toggle wrote here.
	 */
	private final IPreferenceStore store = MPUIdePlugin.getDefault().getPreferenceStore();
	/**
	 * Log listeners run on whichever thread logs, including job threads, while the test thread
	 * streams this list, hence a copy-on-write list.
	 */
	private final List<String> log = new CopyOnWriteArrayList<>();
	private final ILogListener logListener = (status, plugin) -> log.add(status.getMessage());
	private Dialogs dialogs;

	/**
	 * Dialogs reads Display.getCurrent(), so setUp must run on the UI thread.
	 */
	@Before
	public void setUp() throws Exception {
		dialogs = new Dialogs();
		Platform.addLogListener(logListener);
		// A new temp folder per test means no SDK folder exists until a test or the install stub
		// makes one.
		MCUExternalToolsPlugin.getDefault().getPreferenceStore().setValue(MCUExternalToolsPlugin.SDK_LOCATION_KEY,
				Files.createTempDirectory("sdk").toString());
		store.setValue(OSTL_NOT_UBUNTU_KEY, "always");
		store.setValue(OSTL_PC_PREREQ_KEY, "always");
	}

	/**
	 * Without dispose, the previous test's filter stays on the display and would also press
	 * buttons and record dialogs.
	 */
	@After
	public void tearDown() {
		Platform.removeLogListener(logListener);
		dialogs.dispose();
	}

	@Test
	public void registersAsMpuCapableIdeExtension() throws CoreException {
		IIdeExtensionDescriptor ide = (IIdeExtensionDescriptor) extension("ideExtension");
		assertTrue(ide.isMpuSupportCapable());
		assertTrue(ide.isOpenSTLinuxMpuSupportCapable());
	}

	/**
	 * Besides the content, this checks that getInstance returns one shared descriptor and that
	 * clearing the returned set leaves later calls unchanged.
	 */
	@Test
	public void associatesDtsEditorWithCPerspective() throws CoreException {
		IIdeCPerspectiveAssociationsProvider provider = (IIdeCPerspectiveAssociationsProvider) extension(
				"cPerspectiveAssociations");
		IIdeCPerspectiveAssociationsDescriptor descriptor = provider.getInstance();
		assertSame(descriptor, provider.getInstance());
		Set<String> dtsEditor = Set.of("com.st.stm32cube.ide.mpu.linux.ide.editor.DTSEditor");
		Set<String> editors = descriptor.getCPerspectiveAssociatedEditors();
		assertEquals(dtsEditor, editors);
		editors.clear();
		assertEquals(dtsEditor, descriptor.getCPerspectiveAssociatedEditors());
	}

	/**
	 * Only "v-sdk" has an SDK folder, so only the other two projects get the install question,
	 * which is declined; the project with no version is asked about the default version.
	 */
	@Test
	public void promotionAsksOnlyWhenTheVersionHasNoSdk() throws Exception {
		IIdeExtensionDescriptor ide = (IIdeExtensionDescriptor) extension("ideExtension");
		String title = UiMessages.OpenSTLinuxInstall_Dialog_Title;
		dialogs.answer(title, "No (Possibly Later)");
		MCUExternalToolsPlugin.getOpenSTLinuxSDKFolder("v-sdk").mkdirs();
		assertTrue(ide.doPromoteOpenSTLinux(project("promoteNoSdk", "v-none", true)));
		assertTrue(ide.doPromoteOpenSTLinux(project("promoteNoVersion", null, true)));
		assertTrue(ide.doPromoteOpenSTLinux(project("promoteSdk", "v-sdk", true)));
		// Dialogs record themselves through asyncExec, so nothing shows up in shown until the UI
		// loop runs.
		dialogs.settle();
		assertTrue(dialogs.seen(title, "'v-none'"));
		assertTrue(dialogs.seen(title, OPENSTLINUX_DEFAULT_VERSION));
		assertFalse(dialogs.seen(title, "v-sdk"));
		// An empty text matches any dialog whose title starts with "OpenSTLinux version", so
		// declining must never reach the version choice.
		assertFalse(dialogs.seen("OpenSTLinux version", ""));
	}

	@Test
	public void setupChecksTheProjectAndTheDistribution() throws Exception {
		// A project without the MPU nature counts as done and shows no dialog at all.
		assertTrue(install(project("notMpu", null, false)));
		assertTrue(dialogs.shown.isEmpty());
		store.setToDefault(OSTL_NOT_UBUNTU_KEY);
		// An installed version keeps the download question away, so answering No at the
		// distribution check is the only reason for install to return false.
		IProject project = project("distro", installedVersion(), true);
		dialogs.answer(DISTRO_CHECK, "No");
		assertFalse(install(project));
		assertToggleTurnsOff(DISTRO_CHECK, OSTL_NOT_UBUNTU_KEY, project);
	}

	@Test
	public void prerequisitesReminderCanBeTurnedOff() throws Exception {
		store.setToDefault(OSTL_PC_PREREQ_KEY);
		assertToggleTurnsOff(PREREQUISITES, OSTL_PC_PREREQ_KEY, project("prerequisites", installedVersion(), true));
	}

	/**
	 * With the SDK and sources already present, setup only reports completion and registers no
	 * analytics, so no "Analytics" line is logged.
	 */
	@Test
	public void installedVersionNeedsNoSetup() throws Exception {
		String version = installedVersion();
		assertTrue(install(project("installed", version, true)));
		assertTrue(dialogs.seen("Setup complete", version));
		assertFalse(log.stream().anyMatch(m -> m.startsWith("Analytics")));
	}

	@Test
	public void downloadInstallsNewestUnitsInOneCall() throws Exception {
		dialogs.answer("OpenSTLinux version " + EXAMPLE_VERSION, "Download");
		assertTrue(install(project("download", EXAMPLE_VERSION, true)));
		// The stub logs each install as "Installed " followed by the unit set, so the newest 1.1.0
		// SDK and sources units must both be in the first such line and no unit named "other" may
		// be.
		String installed = log.stream().filter(m -> m.startsWith("Installed")).findFirst().orElse("");
		assertTrue(installed, installed.contains("openstlinux.sdk.mickledore 1.1.0")
				&& installed.contains("openstlinux.sources.mickledore 1.1.0") && !installed.contains("other"));
		// This is non-null only because the stub's install made the folder for the SDK unit.
		assertNotNull(MCUExternalToolsPlugin.getOpenSTLinuxSDKLocation(EXAMPLE_VERSION));
		assertTrue(log.contains("Analytics sent: [download: CubeIDE_openSTLinuxAddon_Version=" + EXAMPLE_VERSION
				+ ", download: CubeIDE_projectOstlAddon]"));

		// Clearing the log stops the first install's "Installed" line from satisfying the check
		// below.
		log.clear();
		dialogs.answer("OpenSTLinux version v-missing", "Download");
		assertTrue(install(project("downloadMissing", "v-missing", true)));
		assertTrue(dialogs.seen("Connection Problem...", ""));
		// A version the repository lacks reports a connection problem and installs nothing, yet
		// install still returns true.
		assertFalse(log.stream().anyMatch(m -> m.startsWith("Installed")));
	}

	@Test
	public void useExistingInstallsSourcesThenAsksForTheSdk() throws Exception {
		// With no version set, the project falls back to the default version; "Use existing"
		// installs only its sources and then opens Preferences, which is cancelled, and that leads
		// to the error dialog.
		dialogs.answer("OpenSTLinux version " + OPENSTLINUX_DEFAULT_VERSION, "Use existing");
		dialogs.answer("Preferences", "Cancel");
		assertTrue(install(project("useExisting", null, true)));
		assertTrue(log.contains("Installed [openstlinux.sources.kirkstone 1.1.0]"));
		assertTrue(dialogs.seen("Preferences", ""));
		assertTrue(dialogs.seen("Error...", "Failed to configure local OpenSTLinux version " + OPENSTLINUX_DEFAULT_VERSION));

		dialogs.answer("OpenSTLinux version v-missing", "Use existing");
		assertTrue(install(project("useExistingMissing", "v-missing", true)));
		assertTrue(dialogs.seen("Connection Problem...", ""));
	}

	/** Toggle + Yes on the dialog stores "always" under the key, and the next setup does not show it */
	private void assertToggleTurnsOff(String title, String key, IProject project) {
		// The buttons are pressed in order: Dialogs flips the toggle's selection and fires
		// Selection, then presses Yes.
		dialogs.answer(title, TOGGLE, "Yes");
		assertTrue(install(project));
		assertEquals("always", store.getString(key));
		// Clearing the list means the check below only sees dialogs from the second setup.
		dialogs.shown.clear();
		assertTrue(install(project));
		assertFalse(dialogs.seen(title, ""));
	}

	private boolean install(IProject project) {
		// The result is taken before settle; settle then lets queued dialogs and running jobs
		// finish before the caller asserts.
		boolean done = OpenSTLinuxInstaller.install(project, new NullProgressMonitor());
		dialogs.settle();
		return done;
	}

	private static Object extension(String point) throws CoreException {
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.st.stm32cube.stubs", point);
		// Exactly one contribution per point is expected, so a duplicate or missing registration
		// fails here.
		assertEquals(1, elements.length);
		return elements[0].createExecutableExtension("class");
	}

	/** An open project whose device-tree setup names the version, if any; the nature comes last, as the host skips it then */
	private static IProject project(String name, String version, boolean mpu) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// The host listener sees no promotion trigger while the project is built: the creation
		// delta is ADDED but the project is still closed, the open delta comes before the nature
		// exists, and the later description change is neither ADDED nor OPEN.
		project.create(null);
		project.open(null);
		if (version != null) {
			// This writes the same node and key that the device-tree stub reads back as the
			// manifest version.
			new ProjectScope(project).getNode("com.st.stm32cube.ide.common.services.adapted.core.devicetree")
					.put("manifestVersion", version);
		}
		if (mpu) {
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { MxURichOSCapableProjectNature.NATURE_ID });
			project.setDescription(description, null);
		}
		return project;
	}

	/** A version whose SDK folder and sources are installed */
	private static String installedVersion() {
		String version = "v-installed";
		// P2Utils.install only makes folders for units typed "sdk", so the SDK folder is made here
		// directly and only a sources unit is recorded.
		MCUExternalToolsPlugin.getOpenSTLinuxSDKFolder(version).mkdirs();
		InstallableUnitDescription sources = new InstallableUnitDescription();
		sources.setId("installed.sources");
		sources.setVersion(Version.create("1.0.0"));
		sources.setProperty("openstlinux_type", "sources");
		sources.setProperty("openstlinux_version", version);
		// SourceInfoRegistry matches installed units on openstlinux_type and openstlinux_version
		// only, so the id and unit version here are arbitrary.
		P2Utils.install(Set.of(MetadataFactory.createInstallableUnit(sources)), true, true, null);
		return version;
	}
}
