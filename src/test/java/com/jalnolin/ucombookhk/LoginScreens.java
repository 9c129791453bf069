package com.jalnolin.ucombookhk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrefen.mobilebank.database.DatabaseAccess;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import app.settings.AppSettings;

/**
 * What the registration and login tests share. RegisterScreen, OtpScreen, MpinScreen and LoginMain
 * set their layout params again on every global layout, so each frame asks for the next one: frames
 * are paused and settle() runs them one at a time instead of idling the looper to its end (which
 * StandIn.settle does, and which never ends on these screens).
 */
final class LoginScreens {

	private LoginScreens() {
	}

	/** Pauses frames and keeps the screens' log folder out of the checkout. */
	static void prepare() {
		ShadowChoreographer.setPaused(true);
		AppSettings.logFolderName = new File(System.getProperty("java.io.tmpdir"), "mpassbook-test-log").getPath();
	}

	/** Like StandIn.settle, advancing the main looper a frame at a time until no AsyncTask runs. */
	static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < deadline) {
			main.idleFor(Duration.ofMillis(16));
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(busy ? 10 : 30);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** The message of the dialog shown last. */
	static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	static ArrayList<ContentValues> rows(String sql) {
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
