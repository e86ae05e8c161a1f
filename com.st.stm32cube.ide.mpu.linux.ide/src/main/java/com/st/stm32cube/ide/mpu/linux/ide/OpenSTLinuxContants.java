package com.st.stm32cube.ide.mpu.linux.ide;

/**
 * Constants used across classes of this plugin
 *
 */
public abstract class OpenSTLinuxContants {

	/**
	 * Key in P2 data allowing to differentiate openstlinux-related plugins from
	 * seri/tools ones
	 */
	public static final String P2_PROP_OPENSTLINUX = "openstlinux"; //$NON-NLS-1$
	/**
	 * Value that P2_PROP_OPENSTLINUX must carry for a unit to match; install queries always set
	 * this pair.
	 */
	public static final String P2_PROP_OPENSTLINUX_VAL = "true"; //$NON-NLS-1$
	/**
	 * Key in P2 data allowing to get the OSTL version
	 */
	public static final String P2_PROP_OPENSTLINUX_VERSION = "openstlinux_version"; //$NON-NLS-1$
	/**
	 * Key in P2 data allowing to get the differentiate openstlinux from openstlinux
	 * source plugins from each other
	 */
	public static final String P2_PROP_OPENSTLINUX_TYPE = "openstlinux_type"; //$NON-NLS-1$
	// Possible values for key openstlinux_type:
	public static final String P2_PROP_OPENSTLINUX_TYPE_SOURCES_VAL = "sources"; //$NON-NLS-1$
	/**
	 * The query type decides what is fetched: p2Install asks for "sdk" first and then "sources",
	 * while useLocal only ever asks for "sources".
	 */
	public static final String P2_PROP_OPENSTLINUX_TYPE_SDK_VAL = "sdk"; //$NON-NLS-1$

	/**
	 * ID of the preference page for OpenSTLinux core manager
	 */
	public static final String OPENSTLINUX_PREF_PAGE_ID = "com.st.openstlinux.sdk.openstlinux.core.manager"; //$NON-NLS-1$

	/**
	 * In case a project doesn't refer a version of OpenSTLinux, this version will
	 * be used as a default
	 */
	public static final String OPENSTLINUX_DEFAULT_VERSION = "openstlinux-5.15-yocto-kirkstone-mp1-v22.11.23"; //$NON-NLS-1$

	/** Key to use for storing answer of "PC prerequisites" reminder into Preferences Store */
	public static final String OSTL_PC_PREREQ_KEY = "ostlPcPrereqKey"; //$NON-NLS-1$

	/** Key to use for storing answer of "Ubuntu?" check into Preferences Store */
	public static final String OSTL_NOT_UBUNTU_KEY = "ostlNotUbuntuKey"; //$NON-NLS-1$
}
