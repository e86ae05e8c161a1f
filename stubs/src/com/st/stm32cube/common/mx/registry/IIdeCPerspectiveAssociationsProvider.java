/* Stand-in for the vendor IDE's registry: contributed to the cPerspectiveAssociations extension point. */
package com.st.stm32cube.common.mx.registry;

public interface IIdeCPerspectiveAssociationsProvider {
	IIdeCPerspectiveAssociationsDescriptor getInstance();
}
