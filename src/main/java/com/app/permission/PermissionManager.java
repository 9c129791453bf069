package com.app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks the system for runtime permissions and calls back once the user has answered. The activity
 * that asked hands its onRequestPermissionsResult to this shared instance.
 */
public class PermissionManager {

	/**
	 * The same code is used for every request.
	 */
	private static final int REQUEST_CODE = 101;

	private static PermissionManager instance;

	/** The callback of the request the system is answering; one request at a time. */
	private PermissionCallback pendingCallback;

	public static PermissionManager getInstance() {
		// Created on first use and kept for the life of the process.
		if (instance == null) {
			instance = new PermissionManager();
		}
		return instance;
	}

	/**
	 * Calls back granted at once when every permission is already held (always below Android 6,
	 * where permissions are granted at install); otherwise asks the system for the missing ones.
	 */
	public void request(Activity activity, String[] permissions, PermissionCallback callback) {
		ArrayList<String> missing = new ArrayList<String>();
		// Below API 23 nothing is counted missing, so the callback is granted at once.
		if (Build.VERSION.SDK_INT >= 23) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
		}
		if (missing.isEmpty()) {
			callback.granted();
			return;
		}
		// A second request before the answer replaces this callback, and the first callback is
		// never called.
		pendingCallback = callback;
		// Only the missing permissions are asked for, so the result arrays follow this order.
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
	}

	/**
	 * The system's answer; an empty result (the request was interrupted) counts as denied.
	 */
	public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
		PermissionCallback callback = pendingCallback;
		// With no request pending (already answered, or granted at once), the result is ignored.
		if (callback == null) {
			return;
		}
		// Cleared before calling back, so a callback that starts a new request keeps its new
		// pending callback.
		pendingCallback = null;
		if (grantResults.length == 0) {
			callback.denied(permissions.length > 0 ? permissions[0] : null);
			return;
		}
		// The first refused permission, in the asked order, is reported.
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				callback.denied(permissions[i]);
				return;
			}
		}
		callback.granted();
	}
}
