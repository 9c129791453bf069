/*
 * Starts a transaction on the given database, runs the empty onPrepare step, commits it, and
 * returns 0; if the step throws, it ends without committing.
 */
package com.cyrefen.mobilebank.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class TransactionTask {
	private SQLiteDatabase db;
	

	public TransactionTask(Context reference, SQLiteDatabase mDb) {
		db = mDb;
	}

	private void onPrepare() {
	}

	public int run() {
		int iReturn = 0;
		db.beginTransaction();
		try {
			onPrepare();
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			db.endTransaction();
		}
		return iReturn;
	}

}
