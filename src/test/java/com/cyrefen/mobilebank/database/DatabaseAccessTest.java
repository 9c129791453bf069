/*
 * Tests DatabaseAccess's row helpers on one writable connection, opened before and closed after
 * each test. insertRow and updateRows take the table name from a TNAME entry, updateRows also
 * takes its condition from a WHERE entry, and queryRows returns every row as ContentValues. The
 * second test compares the value types queryRows returns for a LCODEPB_TRAN query and for a
 * G_LCODEPB_ACTYPE query.
 */
package com.cyrefen.mobilebank.database;

import static org.junit.Assert.*;

import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseAccessTest {

	private DatabaseAccess db;

	@Before
	public void open() {
		db = new DatabaseAccess(RuntimeEnvironment.getApplication()).openWritableDatabase();
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * Builds the values from alternating column names and values: row("T", "A", "1") gives
	 * {TNAME=T, A=1}. An odd count of pairs throws at pairs[i + 1].
	 */
	private static ContentValues row(String table, String... pairs) {
		ContentValues cv = new ContentValues();
		cv.put("TNAME", table);
		for (int i = 0; i < pairs.length; i += 2) cv.put(pairs[i], pairs[i + 1]);
		return cv;
	}

	@Test
	public void insertUpdateDeleteThroughTnameAndWhere() {
		assertTrue(db.insertRow(row("G_LCODEPB_ACTYPE", "ACTYPE_CODE", "SB", "ACTYPE_NAME", "Savings", "ACTYPE_CLASS", "R")) > 0);
		db.insertRow(row("G_LCODEPB_ACTYPE", "ACTYPE_CODE", "FD", "ACTYPE_NAME", "Fixed", "ACTYPE_CLASS", "D"));
		// updateRows returns the number of rows changed, here 1 for the SB row.
		assertEquals(1, db.updateRows(row("G_LCODEPB_ACTYPE", "ACTYPE_NAME", "Saving Bank", "WHERE", "ACTYPE_CODE='SB'")));
		ArrayList<ContentValues> rows = db.queryRows("SELECT ACTYPE_NAME FROM G_LCODEPB_ACTYPE WHERE ACTYPE_CODE='SB'");
		assertEquals("Saving Bank", rows.get(0).getAsString("ACTYPE_NAME"));
		assertEquals(1, db.deleteRows("G_LCODEPB_ACTYPE", "ACTYPE_CODE='FD'"));
		// queryRows also runs a DELETE, as the count of zero after it shows.
		db.queryRows("DELETE FROM G_LCODEPB_ACTYPE");
		assertEquals(0, db.queryRows("SELECT * FROM G_LCODEPB_ACTYPE").size());
	}

	@Test
	public void typedBranchKeepsNumbersOtherQueriesGiveStringsBothKeepNulls() {
		db.execSql("INSERT INTO LCODEPB_TRAN (TRAN_ACNUM, TRAN_DATE, TRAN_CBSREFNUM, TRAN_REMARKS1) VALUES ('1', '20240105', 'R1', NULL)");
		// The LCODEPB_TRAN query keeps the literal 5 as an Integer, while the G_LCODEPB_ACTYPE
		// query below returns it as the string "5". Both return SQL NULL as null.
		ContentValues typed = db.queryRows("SELECT TRAN_ACNUM, 5 AS N, TRAN_REMARKS1 FROM LCODEPB_TRAN").get(0);
		assertEquals(Integer.valueOf(5), typed.get("N"));
		assertNull(typed.get("TRAN_REMARKS1"));

		db.insertRow(row("G_LCODEPB_ACTYPE", "ACTYPE_CODE", "SB"));
		ContentValues plain = db.queryRows("SELECT 5 AS N, ACTYPE_NAME FROM G_LCODEPB_ACTYPE").get(0);
		assertEquals("5", plain.get("N"));
		assertNull(plain.get("ACTYPE_NAME"));
	}
}
