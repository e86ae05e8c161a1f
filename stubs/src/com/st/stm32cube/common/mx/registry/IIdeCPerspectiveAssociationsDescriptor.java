/* Stand-in for the vendor IDE's registry: what an IDE extension associates with the C perspective. */
package com.st.stm32cube.common.mx.registry;

import java.util.Set;

public interface IIdeCPerspectiveAssociationsDescriptor {
	Set<String> getCPerspectiveAssociatedEditors();
}
