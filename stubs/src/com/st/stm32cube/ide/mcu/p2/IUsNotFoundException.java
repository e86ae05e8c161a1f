/* Stand-in for the vendor IDE's p2 helper: thrown when the units can't be looked up. */
package com.st.stm32cube.ide.mcu.p2;

public class IUsNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public IUsNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
