package com.jalnolin.ucombookhk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrefen.mobilebank.database.DatabaseAccess;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import app.settings.AppSettings;
import testsupport.StandIn;

/**
 * What the registration and login tests share: typing, clicking and settling through the screens, the
 * message shown last, the next started screen and the local tables.
 */
final class LoginScreens {

	private LoginScreens() {
	}

	/** Keeps the log folder the screens create out of the checkout. */
	static void prepare() {
		AppSettings.logFolderName = new File(System.getProperty("java.io.tmpdir"), "mpassbook-test-log").getPath();
	}

	static void settle() {
		StandIn.settle();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Every click is followed by a settle, so callers read the dialog or started screen the
		// click led to without settling again.
		settle();
	}

	/** The message of the dialog shown last. */
	static String message() {
		// With no dialog shown, getLatestDialog gives null and the next line throws instead of
		// returning null.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** The screen started next (screens start it from their background work, so it is read off the application). */
	static String next(Activity activity) {
		Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
		// Null when nothing was started. Each call takes one intent off the queue, so a second
		// call reads the screen started after it.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	static ArrayList<ContentValues> rows(String sql) {
		// Each call opens and closes its own connection, so nothing stays open between screens.
		DatabaseAccess db = new DatabaseAccess(RuntimeEnvironment.getApplication());
		db.openReadableDatabase();
		ArrayList<ContentValues> rows = db.queryRows(sql);
		db.close();
		return rows;
	}

	/** The LCODEPB_USERS row as MpinScreen leaves it (no sync yet). */
	static void addUser(String id, String mobile, String device, String pinCipher, String newOtpFlag) {
		DatabaseAccess db = new DatabaseAccess(RuntimeEnvironment.getApplication());
		db.openWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("USER_ID", id);
		values.put("USER_MOBILE_NO", mobile);
		values.put("USER_IMEI_NO", device);
		values.put("USER_MOBILE_PIN", pinCipher);
		values.put("USER_NEWOTP_FLG", newOtpFlag);
		db.getDatabase().insert("LCODEPB_USERS", null, values);
		db.close();
	}
}
