package com.st.stm32cube.ide.mpu.linux.ide.core;

import com.st.stm32cube.common.mx.registry.IIdeCPerspectiveAssociationsDescriptor;
import com.st.stm32cube.common.mx.registry.IIdeCPerspectiveAssociationsProvider;

/**
 * MarketPlace descriptor for C perspective associations to be added wrt. this
 * IDE.
 */
public class MxIdeCPerspectiveAssociationsDescriptorProvider implements IIdeCPerspectiveAssociationsProvider {

	/**
	 * Lazily created and shared by every provider instance; the null check is not synchronized, so
	 * two threads calling at once can each create a descriptor.
	 */
	private static IIdeCPerspectiveAssociationsDescriptor instance;

	@Override
	public IIdeCPerspectiveAssociationsDescriptor getInstance() {
		// Only the first call creates the descriptor; later calls return the same object.
		if (instance == null) {
			instance = new IdeExtensionDescriptor();
		}
		return instance;
	}
}
