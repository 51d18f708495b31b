/*
 * TimeRowAdapter calls onClose with the key tagged on the row whose close control was tapped.
 */
package com.melraria.ringingflashlight;

public interface RowCloseListener {
	public abstract void onClose(String key);
}
