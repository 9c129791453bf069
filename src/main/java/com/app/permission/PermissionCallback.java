package com.app.permission;

/**
 * Answer to a PermissionManager request: granted when every asked permission is held, denied with
 * the first permission the user refused.
 */
public interface PermissionCallback {

	void granted();

	/**
	 * permission is null when the system's answer listed no permissions.
	 */
	void denied(String permission);
}
