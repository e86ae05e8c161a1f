/* Stand-in for the vendor IDE's OpenSTLinux SDK manager page: one field, the SDK location. */
package com.st.stm32cube.ide.mcu.externaltools;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class OpenSTLinuxSDKPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	public OpenSTLinuxSDKPreferencePage() {
		super(GRID);
		setPreferenceStore(MCUExternalToolsPlugin.getDefault().getPreferenceStore());
		setDescription("Each OpenSTLinux SDK is a folder named after its version in this location."); //$NON-NLS-1$
	}

	@Override
	protected void createFieldEditors() {
		addField(new DirectoryFieldEditor(MCUExternalToolsPlugin.SDK_LOCATION_KEY, "SDK location:", //$NON-NLS-1$
				getFieldEditorParent()));
	}

	@Override
	public void init(IWorkbench workbench) {
	}
}
