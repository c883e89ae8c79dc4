/*
 * Callback interface receiving a success flag and a global flag.
 */
package com.obdalor.zeuslite;

public interface UserRegisterActivity {
	public void registering(boolean success, boolean global);
}
