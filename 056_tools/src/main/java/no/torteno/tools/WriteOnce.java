/*
 * Holds a value meant to be set once and read afterwards. Both checks run only when Java
 * assertions are enabled.
 */
package no.torteno.tools;

import org.jetbrains.annotations.Nullable;

/** Wrapper for a "write-once" variable.
 */

public final class WriteOnce<T> {
	@Nullable private T value;

	public void setValue(T value) {
		assert this.value == null;
		this.value = value;
	}

	public T getValue() {
		assert this.value != null;
		return this.value;
	}
}
