/* Stand-in for the vendor IDE's OpenSTLinux sources plug-in: one installed sources unit. */
package com.st.stm32cube.ide.mpu.linux.openstlinux.sources.core;

public interface ISourceInfo {
}
