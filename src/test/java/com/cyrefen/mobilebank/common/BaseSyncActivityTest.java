/*
 * Checks the sync that DefaultActivity runs through syncMasterData and syncTransactions. The sync
 * reports its outcome in the static BaseSyncActivity.success and errorMessage fields and writes
 * the users, accounts, transactions and settings tables. The first test runs registerAndSync and
 * then a second sync, checking that only the logged-in customer's data arrives and that repeating
 * the sync neither duplicates rows nor drops a local note. The second test makes the server
 * refuse. The last test checks encryptAes on its own.
 */
package com.cyrefen.mobilebank.common;

import static org.junit.Assert.*;

import android.content.ContentValues;

import com.cyrefen.mobilebank.database.DatabaseAccess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.settings.AppSettings;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class BaseSyncActivityTest {

	private DatabaseAccess db;

	@Before
	public void setUp() {
		StandIn.start();
		// The sync writes through BaseSyncActivity.activeContext, so setting it to the application
		// points the writes at the database this test reads.
		BaseSyncActivity.activeContext = RuntimeEnvironment.getApplication();
		db = new DatabaseAccess(RuntimeEnvironment.getApplication());
	}

	/**
	 * Opens and closes the connection around every query, so the test holds nothing open while the
	 * sync writes.
	 */
	private ArrayList<ContentValues> rows(String sql) {
		db.openReadableDatabase();
		try {
			return db.queryRows(sql);
		} finally {
			db.close();
		}
	}

	@Test
	public void syncFillsTheLoggedInCustomersDataOnlyAndKeepsLocalNotes() {
		// another customer registered earlier on this device: his row is left alone
		db.openWritableDatabase();
		// This user has no USER_SYNC_DATE, and the later check expects that to still be true after
		// the sync.
		db.execSql("INSERT INTO LCODEPB_USERS (USER_ID, USER_MOBILE_NO, USER_IMEI_NO) VALUES ('100890', '9988776655', 'X')");
		db.close();

		StandIn.registerAndSync();

		assertTrue(BaseSyncActivity.success);
		ArrayList<ContentValues> accounts = rows("SELECT DISTINCT USERACS_USERID, USERACS_FULLACNUM FROM LCODEPB_USERACS");
		// There are four distinct accounts, and every one of them belongs to CUSTOMER_ID.
		assertEquals(4, accounts.size());
		for (ContentValues account : accounts) assertEquals(StandIn.CUSTOMER_ID, account.getAsString("USERACS_USERID"));
		assertEquals(StandIn.DEFAULT_ACCOUNT, AppSettings.defaultAccountNumber);
		assertEquals(StandIn.DEFAULT_ACCOUNT, rows("SELECT SETTING_DEF_ACNUM FROM LCODEPB_SETTINGS").get(0).getAsString("SETTING_DEF_ACNUM"));

		assertEquals(String.valueOf(StandIn.DEFAULT_ACCOUNT_TRANSACTIONS), rows("SELECT COUNT(0) N FROM LCODEPB_TRAN WHERE TRAN_ACNUM = '" + StandIn.DEFAULT_ACCOUNT + "'").get(0).get("N").toString());
		// No transaction may refer to an account missing from LCODEPB_USERACS.
		assertEquals("0", rows("SELECT COUNT(0) N FROM LCODEPB_TRAN WHERE TRAN_ACNUM NOT IN (SELECT USERACS_FULLACNUM FROM LCODEPB_USERACS)").get(0).get("N").toString());
		// the last transaction's running balance is the account's balance
		assertEquals(rows("SELECT USERACS_BAL FROM LCODEPB_USERACS WHERE USERACS_FULLACNUM = '" + StandIn.DEFAULT_ACCOUNT + "'").get(0).getAsString("USERACS_BAL"),
				rows("SELECT TRAN_ACBAL FROM LCODEPB_TRAN WHERE TRAN_ACNUM = '" + StandIn.DEFAULT_ACCOUNT + "' ORDER BY TRAN_DATE DESC LIMIT 1").get(0).getAsString("TRAN_ACBAL"));

		// The sync stamp has the form yyyyMMdd HH:mm:ss: eight digits, a space, then the time.
		assertTrue(rows("SELECT USER_SYNC_DATE FROM LCODEPB_USERS WHERE USER_ID = '" + StandIn.CUSTOMER_ID + "'").get(0).getAsString("USER_SYNC_DATE")
				.matches("\\d{8} \\d{2}:\\d{2}:\\d{2}"));
		assertEquals("1", rows("SELECT COUNT(0) N FROM LCODEPB_USERS WHERE USER_ID = '100890' AND USER_SYNC_DATE IS NULL").get(0).getAsString("N"));

		// a second sync neither doubles the transactions nor drops a note the customer made
		db.openWritableDatabase();
		// Sets a note flag locally on one transaction so the next sync can be checked for keeping
		// it.
		db.execSql("UPDATE LCODEPB_TRAN SET TRAN_NOTE_FLG = '1' WHERE TRAN_CBSREFNUM = 'S00001'");
		db.close();
		DefaultActivity helper = new DefaultActivity();
		helper.syncMasterData(RuntimeEnvironment.getApplication());
		helper.syncTransactions(RuntimeEnvironment.getApplication());
		assertTrue(BaseSyncActivity.success);
		// The total stays at 39 after the second sync, so existing transactions are matched rather
		// than inserted again.
		assertEquals("39", rows("SELECT COUNT(0) N FROM LCODEPB_TRAN").get(0).get("N").toString());
		assertEquals("1", rows("SELECT TRAN_NOTE_FLG FROM LCODEPB_TRAN WHERE TRAN_CBSREFNUM = 'S00001'").get(0).getAsString("TRAN_NOTE_FLG"));
		assertEquals(4, rows("SELECT * FROM LCODEPB_USERACS").size());
	}

	@Test
	public void refusedSyncReportsTheBanksMessageAndWritesNoSyncDate() {
		StandIn.registerAndSync();
		db.openWritableDatabase();
		// Clearing the sync date makes it visible whether the refused sync writes one.
		db.execSql("UPDATE LCODEPB_USERS SET USER_SYNC_DATE = NULL");
		db.close();
		// The joint holder's mobile number with this customer's ID makes the server refuse the
		// sync.
		AppSettings.userMobileNumber = StandIn.JOINT_HOLDER_MOBILE;

		DefaultActivity helper = new DefaultActivity();
		helper.syncMasterData(RuntimeEnvironment.getApplication());

		assertFalse(BaseSyncActivity.success);
		assertEquals("Mobile number is not registered for this customer", BaseSyncActivity.errorMessage);
		assertEquals("1", rows("SELECT COUNT(0) N FROM LCODEPB_USERS WHERE USER_SYNC_DATE IS NULL").get(0).getAsString("N"));
		// Restoring the customer's own number shows the failure flag does not stick: the next sync
		// succeeds.
		AppSettings.userMobileNumber = StandIn.MOBILE;
		helper.syncMasterData(RuntimeEnvironment.getApplication());
		assertTrue("a later sync starts afresh", BaseSyncActivity.success);
	}

	@Test
	public void encryptAesIsRepeatableAndDiffersPerPin() {
		DefaultActivity helper = new DefaultActivity();
		// The key is the bytes of AppSettings.keySeed, as the login tests also use when they
		// compute the expected stored PIN.
		byte[] key = AppSettings.keySeed.getBytes();
		String first = helper.encryptAes("1234", key);
		assertEquals(first, helper.encryptAes("1234", key));
		assertNotEquals(first, helper.encryptAes("4321", key));
		// The output must not equal the PIN itself.
		assertNotEquals("1234", first);
	}
}
