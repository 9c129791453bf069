package com.cyrefen.mobilebank.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyrefen.mobilebank.database.DatabaseAccess;
import com.jalnolin.ucombookhk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.data.StringMap;
import app.data.XmlTableParser;
import app.net.ServerConnector;
import app.settings.AppSettings;

/***************************************************************************
 *
 *	Base of the screens that talk to the bank: runs a screen's background task behind a
 *	progress dialog, checks the connection, syncs the customer's data and shows messages
 *	from any thread.
 *
 ************************************************************************************/

public abstract class BaseSyncActivity extends AppCompatActivity {

	/** The screen created last; helpers made with new (DefaultActivity) work through it. */
	public static Context activeContext;

	/**
	 * The resources of the screen created last.
	 */
	public static Resources resources;

	public ProgressDialog progressDialog;

	/** Whether the last sync step went through; a failed step sets errorMessage. */
	public static boolean success = true;

	/**
	 * Static, so it is shared by all screens. A sync that runs at the same time overwrites it.
	 */
	public static String errorMessage = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set on every creation, so it points at the newest screen even after that screen has
		// finished.
		activeContext = this;
		resources = getResources();
	}

	/**
	 * The screen's work off the UI thread, started by startBackgroundTask.
	 */
	public abstract void runBackgroundTask();

	/**
	 * Shows the progress dialog, runs runBackgroundTask off the UI thread, then dismisses it.
	 */
	public void startBackgroundTask(View v) {
		// The view is not used, so any caller can start the task.
		new BackgroundTask().execute();
	}

	class BackgroundTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(BaseSyncActivity.this);
			progressDialog.setTitle(getString(R.string.message17));
			progressDialog.setMessage(getString(R.string.message18));
			// Not cancelable, so the user cannot dismiss it while the task runs.
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread. Views must not be touched here; showDialog posts its work
			// to the UI thread.
			runBackgroundTask();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Harmless if showDialog already dismissed the dialog, because dismissProgress checks
			// isShowing.
			dismissProgress();
		}
	}

	private void dismissProgress() {
		try {
			// Errors from a window that is already gone do not reach the caller.
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Whether a network connection is up; works through activeContext, so it also answers on an
	 * instance made with new.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) activeContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing manager counts as no connection.
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Fetches the logged-in customer's master data into the local tables: the customer's party row,
	 * accounts and notifications replace that customer's rows; account types, branches, offers,
	 * states and holidays replace the whole lists. Sets success and errorMessage.
	 */
	public void syncMasterData(Context context) {
		// Reset first, so the outcome of an earlier call is never reported for this one.
		success = true;
		errorMessage = null;
		try {
			ServerConnector connector = fetch("SYNC_MASTER");
			// fetch has already set success and errorMessage, and the local tables stay as they
			// were.
			if (connector == null) return;
			DatabaseAccess database = new DatabaseAccess(context);
			SQLiteDatabase db = database.openWritableDatabase().getDatabase();
			String[] user = { AppSettings.loggedUserId };
			// One transaction. If any parse or insert throws, the deletes are rolled back too and
			// the old data stays.
			db.beginTransaction();
			try {
				// Only the logged-in customer's rows go; other users' rows are kept.
				db.delete("LCODEPB_PARTYMASTER", "PARTYMAST_USERID = ?", user);
				db.delete("LCODEPB_USERACS", "USERACS_USERID = ?", user);
				db.delete("MNOTIFY", "MNOT_USER_ID = ?", user);
				for (String table : new String[] { "G_LCODEPB_ACTYPE", "LCODEPB_MBRN", "OFFER", "STATE", "HOLIDAY", "HOLIDAY_STATE" }) {
					db.delete(table, null, null);
				}
				// Each table is read from the reply element of the same name. A missing element
				// gives null, which stores no rows.
				for (String table : new String[] { "LCODEPB_PARTYMASTER", "LCODEPB_USERACS", "MNOTIFY", "G_LCODEPB_ACTYPE",
						"LCODEPB_MBRN", "OFFER", "STATE", "HOLIDAY", "HOLIDAY_STATE" }) {
					// REPLACE: a row that clashes on a unique key with a kept row overwrites it.
					storeTable(db, table, connector.selectXmlValue(table), SQLiteDatabase.CONFLICT_REPLACE);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				// The database is closed whether or not the transaction succeeded.
				database.close();
			}
		} catch (Exception e) {
			success = false;
			errorMessage = "Could not save the data from the bank: " + e.getMessage();
		}
	}

	/**
	 * Fetches the transactions of the customer's accounts (rows already here keep their notes) and
	 * records the sync time in USER_SYNC_DATE as yyyyMMdd HH:mm:ss. Sets success and errorMessage.
	 */
	public void syncTransactions(Context context) {
		success = true;
		errorMessage = null;
		try {
			ServerConnector connector = fetch("SYNC_TRAN");
			if (connector == null) return;
			DatabaseAccess database = new DatabaseAccess(context);
			SQLiteDatabase db = database.openWritableDatabase().getDatabase();
			db.beginTransaction();
			try {
				// IGNORE, and nothing is deleted first. A fetched row whose key is already stored
				// is dropped, so the stored row stays.
				storeTable(db, "LCODEPB_TRAN", connector.selectXmlValue("LCODEPB_TRAN"), SQLiteDatabase.CONFLICT_IGNORE);
				ContentValues values = new ContentValues();
				// Locale.US keeps the digits ASCII whatever the device language is.
				values.put("USER_SYNC_DATE", new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US).format(new Date()));
				// Only the logged-in customer's row changes. With no such row, nothing is written.
				db.update("LCODEPB_USERS", values, "USER_ID = ?", new String[] { AppSettings.loggedUserId });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				database.close();
			}
		} catch (Exception e) {
			success = false;
			errorMessage = "Could not save the transactions from the bank: " + e.getMessage();
		}
	}

	/** Sends the token; on an error sets success and errorMessage and gives null. */
	private ServerConnector fetch(String token) {
		ServerConnector connector = new ServerConnector();
		connector.setExecutorToken(token);
		// An empty map, so only the four fixed fields go with the token.
		connector.send(new StringMap());
		if (connector.hasError()) {
			success = false;
			errorMessage = connector.getErrorMessage();
			return null;
		}
		return connector;
	}

	/** Inserts the rows of a table of the reply, each cell into the column of its name. */
	private static void storeTable(SQLiteDatabase db, String table, String xml, int conflict) {
		// LIMIT 0 reads only the column names. Reply elements with names the local table lacks are
		// left out.
		Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
		String[] columns = cursor.getColumnNames();
		cursor.close();
		XmlTableParser parser = new XmlTableParser();
		for (int i = 0; i < columns.length; i++) {
			// Header i is named after column i, so getCell(row, i) is the cell for columns[i].
			parser.addHeader(i, columns[i]);
		}
		// Text that is not XML throws here, and the caller's transaction rolls back.
		parser.parse(xml);
		for (int row = 0; row < parser.rowCount(); row++) {
			ContentValues values = new ContentValues();
			for (int i = 0; i < columns.length; i++) {
				String cell = parser.getCell(row, i);
				// A column the row has no element for is left out of the insert, so it takes the
				// table's default.
				if (cell != null) values.put(columns[i], cell);
			}
			db.insertWithOnConflict(table, null, values, conflict);
		}
	}

	/**
	 * Loads the settings and, when no default account is set, makes the customer's first account
	 * (in the order the account lists show) the default one, so the passbook has an account.
	 */
	public void loadAccountsFromDb() {
		// Uses activeContext when it is set, so the call also works on an instance made with new.
		DatabaseAccess database = new DatabaseAccess(activeContext != null ? activeContext : this);
		AppSettings.initSettings(database);
		// A stored default account is kept; the lookup below runs only when none is set.
		if (AppSettings.defaultAccountNumber != null && AppSettings.defaultAccountNumber.length() > 0) return;
		SQLiteDatabase db = database.openWritableDatabase().getDatabase();
		try {
			String[] user = { AppSettings.loggedUserId };
			// Accounts of the highest ACTYPE_CLASS come first, then by account number. An account
			// whose type is missing from G_LCODEPB_ACTYPE is never picked.
			Cursor cursor = db.rawQuery("SELECT USERACS_FULLACNUM FROM LCODEPB_USERACS, G_LCODEPB_ACTYPE WHERE ACTYPE_CODE = USERACS_ACTYPE"
					+ " AND USERACS_USERID = ? ORDER BY ACTYPE_CLASS DESC, USERACS_FULLACNUM ASC", user);
			// With no accounts, the default stays empty and nothing is written.
			if (cursor.moveToFirst()) {
				AppSettings.defaultAccountNumber = cursor.getString(0);
				ContentValues values = new ContentValues();
				values.put("SETTING_DEF_ACNUM", AppSettings.defaultAccountNumber);
				db.update("LCODEPB_SETTINGS", values, "SETTING_USER_ID = ?", user);
			}
			cursor.close();
		} finally {
			database.close();
		}
	}

	/**
	 * AES of the text with the given 16 key bytes, as Base64; the same input always gives the
	 * same text, so stored and entered MPINs compare as cipher texts.
	 */
	public String encryptAes(String plain, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Every failure, including a key that is not 16, 24 or 32 bytes, is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The device's Android id; throws when the device has none.
	 */
	public String getDeviceId2() {
		String id = Settings.Secure.getString(activeContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.length() == 0) throw new IllegalStateException("No device id");
		return id;
	}

	/**
	 * type is not used; every message gets the same dialog with only an OK button.
	 */
	public void showMessageDialog(int type, final String title, final String message) {
		showDialog(title, message, false);
	}

	/**
	 * Shows the message; its OK closes the screen.
	 */
	public void showFatalError(String message) {
		showDialog(null, message, true);
	}

	/**
	 * Shows the error with its code; OK closes the screen when closeOnOk is set.
	 */
	public void showLocalizedDialog(int type, String title, String code, boolean closeOnOk) {
		// Only the code is shown, e.g. "Error 42". The screen's localized text is not looked up.
		showDialog(title, "Error " + code, closeOnOk);
	}

	/**
	 * Tells that this version must be updated; OK closes the screen.
	 */
	public void showUpdateRequired(String message) {
		showDialog(null, message, true);
	}

	private void showDialog(final String title, final String message, final boolean closeOnOk) {
		// Shown on the newest screen when it is an activity. OK then finishes that screen, which
		// need not be this one.
		final Activity activity = activeContext instanceof Activity ? (Activity) activeContext : this;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// This instance's progress dialog is dismissed first, so the message is not hidden
				// behind it.
				dismissProgress();
				AlertDialog alert = new AlertDialog.Builder(activity)
						.setTitle(title == null ? activity.getString(R.string.message) : title).setMessage(message)
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								if (closeOnOk) activity.finish();
							}
						}).create();
				alert.show();
				// Styled after show, because the dialog's message and buttons exist only once it
				// is shown.
				styleAlertDialog(alert, true, true);
			}
		});
	}

	/**
	 * Sets the app's typeface on the dialog's message and title, and on its buttons.
	 */
	public void styleAlertDialog(AlertDialog alert, boolean styleText, boolean styleButtons) {
		// Without an app typeface, the system typeface stays.
		if (AppSettings.appTypeface == null) return;
		if (styleText) {
			TextView message = (TextView) alert.findViewById(android.R.id.message);
			if (message != null) message.setTypeface(AppSettings.appTypeface);
		}
		if (styleButtons) {
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
				Button button = alert.getButton(which);
				if (button != null) button.setTypeface(AppSettings.appTypeface);
			}
		}
	}

}
