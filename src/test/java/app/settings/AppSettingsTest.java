/*
 * Checks AppSettings against the app's database through DatabaseAccess. One test covers loading
 * settings, both first-time defaults and stored values. The other covers purging transactions
 * older than the keep period, counted back from the user's sync date.
 */
package app.settings;

import static org.junit.Assert.*;

import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	private final DatabaseAccess db = new DatabaseAccess(RuntimeEnvironment.getApplication());

	@Test
	public void initSettingsInsertsDefaultsThenReadsTheStoredRow() {
		AppSettings.loggedUserId = "C1";
		// No settings row exists yet for C1, so this first call inserts the defaults, help shown
		// and 10 transactions per view, and reads them back.
		assertTrue(AppSettings.initSettings(db));
		assertEquals("1", AppSettings.showHelp);
		assertEquals(10, AppSettings.transactionViewCount);

		db.openWritableDatabase();
		// Changing the stored row between the two calls shows that the second call reads the
		// database instead of keeping the earlier values.
		db.execSql("UPDATE LCODEPB_SETTINGS SET SETTING_DISP_ORDER='1', SETTING_TRANVIEW_COUNT='20'");
		db.close();
		assertTrue(AppSettings.initSettings(db));
		assertEquals("1", AppSettings.displayOrder);
		assertEquals(20, AppSettings.transactionViewCount);
	}

	@Test
	public void purgeKeepsTheChosenMonthsBeforeATwoDigitSyncMonth() {
		AppSettings.loggedUserId = "C1";
		db.openWritableDatabase();
		db.execSql("INSERT INTO LCODEPB_SETTINGS (SETTING_USER_ID, SETTING_KEEP) VALUES ('C1', '2')");
		// The sync date carries a time after the date, and its month, 11, has two digits.
		db.execSql("INSERT INTO LCODEPB_USERS (USER_ID, USER_SYNC_DATE) VALUES ('C1', '20241115 10:20:30')");
		for (String date : new String[] { "20240731", "20240801", "20241010" }) {
			db.execSql("INSERT INTO LCODEPB_TRAN (TRAN_ACNUM, TRAN_DATE, TRAN_CBSREFNUM) VALUES ('1', '" + date + "', 'R" + date + "')");
		}
		db.close();

		// Keep period "2" stands for three months: November less three is August.
		assertTrue(AppSettings.purgeOldTransactions(db));

		db.openReadableDatabase();
		ArrayList<ContentValues> left = db.queryRows("SELECT TRAN_DATE FROM LCODEPB_TRAN ORDER BY TRAN_DATE");
		db.close();
		// Only the July row goes, so the cut-off is inclusive: a transaction dated on the first of
		// August is kept.
		assertEquals(2, left.size());
		assertEquals("20240801", left.get(0).getAsString("TRAN_DATE"));
	}
}
