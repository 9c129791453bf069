/*
 * Drives the SettingMain screen under Robolectric against the main customer's synced data, changes
 * its spinners and check boxes, and presses Save. It then checks the result in three places: the
 * static AppSettings fields, the LCODEPB_SETTINGS row read back through DatabaseAccess, and a
 * newly built SettingMain. open, save and settingsRow are the shared steps. save also asserts that
 * Save started MainActivity, so a save that fails its checks stops the test at once. AppSettings
 * is static and lives across tests, which is why englishAgain puts the language back after each
 * test.
 */
package com.cyrefen.mobilebank.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.cyrefen.mobilebank.database.DatabaseAccess;
import com.jalnolin.ucombookhk.MainActivity;
import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.jalnolin.ucombookhk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.settings.AppSettings;
import testsupport.StandIn;

/**
 * The settings screen: what Save writes to LCODEPB_SETTINGS comes back on the next opening, and the
 * keep period purges the transactions before its cut-off. Data: the main customer, synced.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingMainTest {

	/**
	 * Runs before every test, so each one starts with an account list on the accounts spinner and
	 * synced transactions in LCODEPB_TRAN for the keep period to purge.
	 */
	@Before
	public void setUp() {
		// a screen of an earlier test may still be the active context; the sync then goes to its files
		BaseSyncActivity.activeContext = null;
		StandIn.start();
		StandIn.registerAndSync();
	}

	/**
	 * The first test saves Tamil into the static AppSettings.languageName. This restores English
	 * with no typeface so that choice does not carry into the next test.
	 */
	@After
	public void englishAgain() {
		AppSettings.languageName = "English";
		AppSettings.appTypeface = null;
	}

	/**
	 * setup() takes the activity through create, start and resume. Idling the main looper
	 * afterwards runs work the screen posted, such as selection listeners, before any assertion
	 * reads it.
	 */
	private static SettingMain open() {
		SettingMain screen = Robolectric.buildActivity(SettingMain.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static Spinner spinner(SettingMain screen, int id) {
		return screen.findViewById(id);
	}

	/**
	 * Idling after the click lets Save finish before the check. getNextStartedActivity removes the
	 * intent it returns, so each save checks only its own navigation.
	 */
	private static void save(SettingMain screen) {
		screen.findViewById(R.id.btnSave).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Takes the first row only, so the tests rely on the table holding a single settings row. The
	 * database is closed again before the next screen opens it.
	 */
	private static ContentValues settingsRow() {
		DatabaseAccess db = new DatabaseAccess(RuntimeEnvironment.getApplication()).openReadableDatabase();
		ContentValues row = db.queryRows("SELECT * FROM LCODEPB_SETTINGS").get(0);
		db.close();
		return row;
	}

	@Test
	public void savedSettingsReachTheAppAndComeBackOnTheNextOpening() {
		SettingMain screen = open();
		Spinner accounts = spinner(screen, R.id.accountSpinner);
		assertEquals(StandIn.DEFAULT_ACCOUNT, accounts.getSelectedItem());
		// Position 0 on the accounts spinner is the joint account, as the assertion on
		// AppSettings.defaultAccountNumber below shows.
		accounts.setSelection(0);
		spinner(screen, R.id.displayOrderSpinner).setSelection(0);
		// Spinner positions and stored values differ: tranPerPage position 14 holds "15", and
		// displayOrder position 0 is stored as "1".
		spinner(screen, R.id.tranPerPageSpinner).setSelection(14);
		((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(false);
		((CheckBox) screen.findViewById(R.id.checkBoxHelpReq)).setChecked(false);
		spinner(screen, R.id.chooseLang).setSelection(3);
		spinner(screen, R.id.cbodelete).setSelection(3);
		// With checkBox1 cleared, displayBalance becomes "0". chooseLang position 3 becomes
		// "Tamil" in both AppSettings and the SETTING_LANGUAGE column.
		save(screen);

		assertEquals(StandIn.JOINT_ACCOUNT, AppSettings.defaultAccountNumber);
		assertEquals("1", AppSettings.displayOrder);
		assertEquals("0", AppSettings.displayBalance);
		assertEquals(15, AppSettings.transactionViewCount);
		assertEquals("Tamil", AppSettings.languageName);
		assertEquals("Tamil", settingsRow().getAsString("SETTING_LANGUAGE"));

		// A second instance has only the database and AppSettings to go by, so each control here
		// shows what the first save wrote.
		SettingMain again = open();
		assertEquals(StandIn.JOINT_ACCOUNT, spinner(again, R.id.accountSpinner).getSelectedItem());
		assertEquals(0, spinner(again, R.id.displayOrderSpinner).getSelectedItemPosition());
		assertEquals("15", spinner(again, R.id.tranPerPageSpinner).getSelectedItem());
		assertFalse(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.checkBoxHelpReq)).isChecked());
		assertEquals(3, spinner(again, R.id.chooseLang).getSelectedItemPosition());
		assertEquals("6 Months", spinner(again, R.id.cbodelete).getSelectedItem());
	}

	@Test
	public void keepPeriodPurgesBeforeItsCutOffAndIsShownAgain() {
		// positions as purgeOldTransactions reads them: 3 six months, 2 three months, 1 one month
		int[][] periods = { { 3, 6 }, { 2, 3 }, { 1, 1 } };
		// The yyyyMMdd pattern makes string order equal date order, which is what lets the SQL
		// compare TRAN_DATE with "<".
		SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// The loop runs positions 3, 2 and 1 in turn. Each run opens the screen with the previous
		// run's period already saved.
		for (int[] period : periods) {
			SettingMain screen = open();
			spinner(screen, R.id.cbodelete).setSelection(period[0]);
			save(screen);
			// SETTING_KEEP stores the spinner position as text, for example "3" for six months,
			// not the number of months.
			assertEquals(String.valueOf(period[0]), settingsRow().getAsString("SETTING_KEEP"));

			Calendar cutOff = Calendar.getInstance();
			// The cut-off is the first day of the current month, moved back by the period's
			// months. On a 20th with position 2, it is the 1st of the month three months earlier.
			cutOff.set(Calendar.DAY_OF_MONTH, 1);
			cutOff.add(Calendar.MONTH, -period[1]);
			DatabaseAccess db = new DatabaseAccess(RuntimeEnvironment.getApplication()).openReadableDatabase();
			String older = db.queryRows("SELECT COUNT(0) N FROM LCODEPB_TRAN WHERE TRAN_DATE < '" + day.format(cutOff.getTime()) + "'")
					.get(0).getAsString("N");
			db.close();
			// A count of zero means Save deleted every transaction dated before the cut-off.
			assertEquals("0", older);

			// The latest AlertDialog is captured before the screen is reopened, so any dialog the
			// reopening shows would make it a different object.
			AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
			// This builds a third screen, and its delete spinner must come back at the position
			// just saved.
			assertEquals(period[0], spinner(open(), R.id.cbodelete).getSelectedItemPosition());
			// the restored period is not asked about again
			assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		}
	}
}
