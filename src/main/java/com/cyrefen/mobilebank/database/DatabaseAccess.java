/*
 * Wraps one SQLite database for the app. openReadableDatabase or openWritableDatabase must run
 * first, because it builds the OpenHelper and stores the connection in a static field. Every
 * instance's insert, update, delete, query and transaction methods then use that field. Insert and
 * update read the table name, and for updates the filter, from extra "TNAME" and "WHERE" entries
 * inside the ContentValues and remove them before writing. queryRows turns each result row into a
 * ContentValues. OpenHelper builds the schema on first open and adds MAP_LOCATION when moving to
 * version 2.
 */
package com.cyrefen.mobilebank.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DatabaseAccess {
	
	/**
	 * Given to each new OpenHelper, and through it to TransactionTask while the schema is created.
	 */
	private Context context;
	/**
	 * Static, so all instances share it and the most recent open call replaces it; every method
	 * that uses it throws NullPointerException until some open has run.
	 */
	private static SQLiteDatabase database;
	/**
	 * Set by each open call on this instance; close() depends on it, so close must follow an open
	 * on the same instance.
	 */
	private OpenHelper helper;
    /**
     * Filled from the ContentValues by insertRow and updateRows, so they keep the last table and
     * filter used.
     */
    private String tableName = "", whereClause = "";

    /**
     * Static cache keyed by table name; loadTableColumns fills it and onCreate empties it.
     */
    private static HashMap<String,ArrayList<String>> tableColumns= new HashMap<String,ArrayList<String>>();
    /**
     * Column names of this instance's latest queryRows result; null before the first query.
     */
    private ArrayList<String> columnNames;

    public DatabaseAccess(Context context) {
        this.context = context;
    }

    /**
     * The filter has no bound arguments, so any values must already be written into its text; a
     * null filter deletes every row. Returns the number of rows removed.
     */
    public int deleteRows(String table, String pfiltercondition) {
        int iresult = 0;
        iresult = database.delete(table, pfiltercondition, null);
        return iresult;
    }

    /**
     * For example, {TNAME=OFFER, WHERE="OFFER_SL='1'", OFFER_DESCN=x} sets OFFER_DESCN on the
     * matching OFFER rows and returns how many rows changed.
     */
    public long updateRows(ContentValues data) {
        long iresult = 0;
        tableName = data.getAsString("TNAME");
        whereClause = data.getAsString("WHERE");
        // Both keys must be gone before the update or they would be sent as column names; the
        // caller's ContentValues is changed in place.
        data.remove("TNAME");
        data.remove("WHERE");

        iresult = database.update(tableName, data, whereClause, null);
        return iresult;
    }
    
	public ArrayList<String> getColumnNames() {
		return columnNames;
	}

	/**
	 * Reads the column names of the given table and caches them in the table
	 * column map.
	 */
	public void loadTableColumns(SQLiteDatabase db, String table) {
		Cursor C = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		// An empty result, as for a table that does not exist, leaves the cache as it was.
		if (C.moveToFirst()) {
			ArrayList<String> columns = new ArrayList<String>();
			columns.clear();
			do {
				columns.add(C.getString(1));
			} while (C.moveToNext());
			// Replaces any earlier list cached for the same table.
			tableColumns.put(table, columns);
		}
		C.close();
	}

	public void execSql(String sql) {
		database.execSQL(sql);
	}

	/**
	 * The table name comes out of data before the insert, so every remaining entry is a column
	 * value. Returns the new row ID, or -1 when SQLiteDatabase.insert reports failure.
	 */
	public long insertRow(ContentValues data) {
		long iresult = 0;

		tableName = data.getAsString("TNAME");
		data.remove("TNAME");
		iresult = database.insert(tableName, null, data);

		return iresult;
	}

    public ArrayList<ContentValues> queryRows(String strQuery) {
        // Stays -1 only when none of the names below appears in the query, which sends every
        // column through the string-only branch.
        int tableIndex = -1;

        // The first table name found wins; once tableIndex is not -1, later checks are skipped.
        // Any query that mentions one of these names, even as part of a longer name, takes the
        // typed branch below.
        if (tableIndex == -1) {
            tableIndex = strQuery.indexOf("LCODEPB_SETTINGS");
        }
        if (tableIndex == -1) {
            tableIndex = strQuery.indexOf("LCODEPB_UDATRAN");
        }
        if (tableIndex == -1) {
            tableIndex = strQuery.indexOf("LCODEPB_UDA");
        }
        if (tableIndex == -1) {
            tableIndex = strQuery.indexOf("LCODEPB_TRAN");
        }
        if (tableIndex == -1) {
            tableIndex = strQuery.indexOf("MNOTIFY");
        }
        if (tableIndex == -1) {
            tableIndex = strQuery.indexOf("OFFER");
        }
        if (tableIndex == -1) {
            tableIndex = strQuery.indexOf("STATE");
        }
        if (tableIndex == -1) {
            tableIndex = strQuery.indexOf("HOLIDAY");
        }
        if (tableIndex == -1) {
            tableIndex = strQuery.indexOf("HOLIDAY_STATE");
        }

		ArrayList<ContentValues> rowValues = new ArrayList<ContentValues>();
		// Arguments are not bound, so the query text must be complete.
		Cursor C = database.rawQuery(strQuery, null);
		int colsIndx = C.getColumnCount();
		String[] colsName = C.getColumnNames();
		// Kept on the instance so getColumnNames can report the header of this result.
		columnNames = new ArrayList<String>(Arrays.asList(colsName));
		 
		// Rows are walked by count; the cursor starts before the first row, so each moveToNext
		// lands on row i.
		for (int i = 0; i < C.getCount(); i++) {
			C.moveToNext();
			ContentValues cv = new ContentValues();
			 
			for (int j = 0; j < colsIndx; j++) {
				try {
					String cname=null;	
					String cvalue=null;
					// String branch: an INTEGER 42 is stored as "42" and a REAL 1.5 as "1.5". The
					// values pass through getInt and getFloat first, so they take int and float
					// range and precision.
					if(tableIndex==-1) {
						 // Cursor.getType exists only from API level 11; on older devices every
						 // column is read with getString.
						 if (android.os.Build.VERSION.SDK_INT >= 11) {
					          if(C.getType(j)==Cursor.FIELD_TYPE_INTEGER ){
					        	  cvalue= String.valueOf(C.getInt(j)); 
					            if (cvalue != null) {
					            	cname=colsName[j]; 
					            	cv.put(cname, cvalue);; 
					             } else {
					            	cname=colsName[j]; 
					            	cvalue= String.valueOf(C.getInt(j)); 
					            	cv.put(cname, cvalue); 
					             }
					           }else if(C.getType(j)==Cursor.FIELD_TYPE_FLOAT){
					        	   cvalue= String.valueOf(C.getFloat(j)); 
					            if (cvalue != null) {  
						           	cname=colsName[j]; 
						           	cv.put(cname, cvalue); 
						         } else {
						           	cname=colsName[j]; 
						           	cvalue= String.valueOf(C.getFloat(j)); 
						           	cv.put(cname, cvalue);  
						         }
					         }else{
					        	 // A null column value is stored as null.
					        	 cvalue= C.getString(j); 
						         if (cvalue != null) {
						           	cname=colsName[j]; 
						            cv.put(cname, cvalue); ; 
						         } else {
						         	cname=colsName[j]; 
						          	cvalue= C.getString(j); 
						          	cv.put(cname, cvalue);  
						         }
					         }
						 }else{ 
							 cvalue= C.getString(j); 
					         if (cvalue != null) {
					           	cname=colsName[j]; 
					            cv.put(cname, cvalue); ; 
					         } else {
					         	cname=colsName[j]; 
					          	cvalue= C.getString(j); 
					          	cv.put(cname, cvalue);
					         }
						 } 
					 } else {
		                  // Typed branch: integers go in as Integer and reals as Float, so callers
		                  // can use getAsInteger or getAsFloat. Every other type, null included,
		                  // is stored through getString.
		                  if (android.os.Build.VERSION.SDK_INT >= 11) {
	                        if(C.getType(j)==Cursor.FIELD_TYPE_INTEGER){ 
	                            cv.put(colsName[j], Integer.valueOf(C.getInt(j)));
	                        }else if(C.getType(j)==Cursor.FIELD_TYPE_FLOAT){
	                            cv.put(colsName[j], Float.valueOf(C.getFloat(j)));
	                        }else{
	                        	cname=colsName[j]; 
					          	cvalue= C.getString(j);
					          	cv.put(cname, cvalue); 
	                        }
	                     }else{
                        	cname=colsName[j]; 
				          	cvalue= C.getString(j);
				          	cv.put(cname, cvalue); 
                        }
	                    
	                }
				} catch (Exception e) {
					// If reading a column throws, for instance getString on a BLOB, the raw bytes
					// are stored under the column name instead.
					cv.put(colsName[j], C.getBlob(j));
				}
			}
			// One ContentValues per row, in cursor order; an empty result gives an empty list.
			rowValues.add(cv);
		}
		C.close();
		return rowValues;
	}

	/**
	 * Returns the shared static cache itself as a raw HashMap, so changes through it affect every
	 * instance.
	 */
	public HashMap getTableColumns() {
		return tableColumns;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * Each open makes a new helper for the same file at schema version 2; a first open runs
	 * onCreate, and an open of a version 1 file runs onUpgrade.
	 */
	public DatabaseAccess openReadableDatabase() {
		helper = new OpenHelper(this.context, "L12c03D14e001_UCO", null, 2);
		database = helper.getReadableDatabase();
		return this;
	}

	public DatabaseAccess openWritableDatabase() {
        helper = new OpenHelper(this.context, "L12c03D14e001_UCO", null, 2);
		// getWritableDatabase can create or upgrade the file, which runs the helper callbacks
		// below before it returns.
		database = helper.getWritableDatabase();
		return this;
	}

	/**
	 * This will close the database connections. All database query and operation
	 * should be complete.
	 */
	public void close() {
		// Closes through this instance's helper only; the static database field still refers to
		// the closed connection.
		helper.close();
	}

	/**
	 * @brief This will begin the transaction. This is called to start a transaction
	 *        by locking database. Any other try to access database will pause
	 *        unless transaction is complete.
	 */
	public void beginTransaction() {
		// Pair with commitTransaction, the only method here that ends the transaction.
		database.beginTransaction();
	}

	/**
	 * @brief This is called to commit or end the transaction. Database access is
	 *        released.
	 */
	public void commitTransaction() {
		// Marking success before endTransaction makes the end commit the work instead of rolling
		// it back.
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * An inner class, so onCreate can reach the outer context and the static column cache.
	 */
	public class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A new schema invalidates any column lists cached earlier in the process.
			tableColumns.clear();

			db.execSQL(" CREATE TABLE LCODEPB_PARTYMASTER  (  PARTYMAST_USERID  \tTEXT, PARTYMAST_BRN_CODE \tTEXT, PARTYMAST_CLIENTCD  \tTEXT, PARTYMAST_CLIENTNAME TEXT, PARTYMAST_ADDR1   \tTEXT, PARTYMAST_ADDR2     \tTEXT, PARTYMAST_ADDR3    \tTEXT, PARTYMAST_ADDR4     \tTEXT, PARTYMAST_CITY    \tTEXT, PARTYMAST_TEL_MOB    TEXT, PARTYMAST_TEL_RES   \tTEXT, PARTYMAST_TEL_OFF   \tTEXT, PARTYMAST_MAILID     TEXT, PRIMARY KEY (PARTYMAST_USERID)  ) " );
			db.execSQL("CREATE TABLE LCODEPB_UDA ( UDA_USERID\t\tTEXT, UDA_UDA_ACNUM\t\tTEXT, UDA_CURRCODE\t\tTEXT, UDA_ACOPDT\t\tTEXT, UDA_OPBAL\t\t\tTEXT, UDA_DRCR\t\t\tTEXT, UDA_CLSBAL\t\tTEXT, UDA_REMARKS\t\tTEXT, PRIMARY KEY (UDA_USERID,UDA_UDA_ACNUM,UDA_CURRCODE))");
			db.execSQL("CREATE TABLE LCODEPB_UDATRAN ( UDAT_USERID\t\tTEXT, UDAT_UDA_ACNUM\tTEXT, UDAT_SL\t\t\tNUMBER, UDAT_TRANDT\t\tTEXT, UDAT_TRANAMT\t\tTEXT, UDAT_DRCR\t\t\tTEXT, UDAT_REMARKS\t\tTEXT, PRIMARY KEY (UDAT_USERID,UDAT_UDA_ACNUM,UDAT_SL))");
			db.execSQL("CREATE TABLE G_LCODEPB_ACTYPE( ACTYPE_CODE TEXT, ACTYPE_NAME TEXT, ACTYPE_CLASS TEXT,  PRIMARY KEY (ACTYPE_CODE))");
			db.execSQL("CREATE TABLE LCODEPB_USERACS (  USERACS_USERID \t\t\t\tTEXT, RUN_NO\t\t \t\t\t\tTEXT, USERACS_FULLACNUM       \tTEXT, USERACS_EFF_DATE            TEXT, USERACS_BRNCODE            \tTEXT, USERACS_ACTYPE              TEXT, USERACS_SUBTYPE             TEXT, USERACS_ACNUM               TEXT, USERACS_ACNAME              TEXT, USERACS_CURRCODE          \tTEXT, USERACS_BAL                 TEXT, USERACS_ACOPDATE          \tTEXT, USERACS_PERIOD              TEXT,  USERACS_PERIOD_IDEN      \tTEXT, USERACS_INTRATE             TEXT, USERACS_MAT_DATE          \tTEXT, USERACS_AMT\t\t\t\t\tTEXT, USERACS_MAT_AMT\t\t\t\tTEXT, USERACS_REPAY_CLAUSE  \t\tTEXT, USERACS_INST_AMT           \tTEXT, USERACS_INST_FREQ          \tTEXT, USERACS_INST_FROM_DATE      TEXT, USERACS_LIMIT_AMT\t\t\tTEXT, USERACS_DRAWING_POWER\t\tTEXT, USERACS_INS_PREM_DATE\t\tTEXT, USERACS_STOCK_DATE\t\t\tTEXT, USERACS_ODFORM_DATE\t\t\tTEXT, USERACS_RENEW_DATE\t\t\tTEXT, USERACS_EXP_DATE\t\t\tTEXT, USERACS_AC_STATUS\t\t\tTEXT, PRIMARY KEY (USERACS_USERID, USERACS_FULLACNUM))" );
			db.execSQL("CREATE TABLE LCODEPB_MBRN ( MBRN_CODE        TEXT, MBRN_NAME        TEXT, MBRN_ADDR1       TEXT, MBRN_ADDR2       TEXT, MBRN_ADDR3       TEXT, MBRN_CITY        TEXT, MBRN_PHONE1      TEXT, MBRN_PHONE2      TEXT, MBRN_FAX         TEXT, MBRN_FROMTIME_FN TEXT, MBRN_UPTOTIME_FN TEXT, MBRN_FROMTIME_AN TEXT, MBRN_UPTOTIME_AN TEXT, MBRN_FROMTIME_HD TEXT, MBRN_UPTOTIME_HD TEXT, MBRN_WEEK_HOL    TEXT, MBRN_IFSC        TEXT, MBRN_MICR        TEXT, MBRN_EMAIL_ID    TEXT, PRIMARY KEY (MBRN_CODE))");
			db.execSQL("CREATE TABLE LCODEPB_TRAN(  RUN_NO    TEXT, REF_NUM    TEXT, TRAN_ACNUM    TEXT, TRAN_DATE    TEXT, TRAN_CBSREFNUM  TEXT, TRAN_ACBRN_CODE  TEXT, TRAN_VALUEDATE  TEXT, TRAN_DRCR    TEXT, TRAN_CURR    TEXT, TRAN_AMOUNT    TEXT, TRAN_ACBAL    TEXT, TRAN_CHQ_NUM  TEXT, TRAN_CHQ_DATE  TEXT, TRAN_REMARKS1  TEXT, TRAN_UDA_ACNUM_FLG  TEXT, TRAN_NOTE_FLG    TEXT, TRAN_TYPE_OF_TRAN  TEXT, PRIMARY KEY(TRAN_ACNUM,TRAN_DATE,TRAN_CBSREFNUM))");
			// Only this table and the three holiday tables use IF NOT EXISTS; every other CREATE
			// fails if its table is already present.
			db.execSQL("CREATE TABLE IF NOT EXISTS LCODEPB_SETTINGS( SETTING_USER_ID\t\t\tTEXT, SETTING_DEF_ACNUM\t\t\tTEXT, SETTING_DISP_BAL\t\t\tTEXT, SETTING_DISP_ORDER\t\tTEXT, SETTING_TRANVIEW_COUNT\tTEXT, SETTING_LANGUAGE \t\t\tTEXT, SETTING_HELP \t\t\t\tTEXT, SETTING_KEEP \t\t\t\tTEXT, PRIMARY KEY(SETTING_USER_ID))");
			db.execSQL("create table LCODEPB_USERS ( USER_ID              TEXT, USER_MOBILE_NO       TEXT, USER_IMEI_NO         TEXT, USER_REGISTN_TIME    TEXT, USER_LAST_ACCESS_TIME TEXT, USER_OTP             TEXT, USER_MOBILE_PIN      TEXT, USER_SYNC_DATE       TEXT, USER_TRN_MAXDATE     TEXT, USER_NEWOTP_FLG      TEXT, PRIMARY KEY (USER_ID,USER_MOBILE_NO,USER_IMEI_NO) ) ");
			db.execSQL("create table LCODEPB_ACOPBAL ( ACOPBAL_ACNUM              TEXT, ACOPBAL_OPCLFLG       \t\t TEXT, ACOPBAL_DRCR       \t\t TEXT, ACOPBAL_AMOUNT         \t TEXT, PRIMARY KEY (ACOPBAL_ACNUM,ACOPBAL_OPCLFLG) ) ");
			db.execSQL(" create table COLLECTNOTIFY  (  ENTITY_CODE  TEXT, USER_ID TEXT, MSG_DATE  TEXT, SEQ NUMBER, VIEWED_FLG  TEXT, USR_MESSAGE    TEXT, ALERT_FOR   TEXT, VIEWED_ON    TEXT, CR_BY   TEXT, CR_ON    TEXT, MO_BY  TEXT, MO_ON  TEXT , AU_BY     TEXT, AU_ON     TEXT, TBA_KEY    TEXT, primary key (ENTITY_CODE,USER_ID,MSG_DATE,SEQ,VIEWED_FLG)  ) " );
			db.execSQL("CREATE TABLE LCODEPB_TRAN_UDANOTE(  TRAN_UDAN_ACNUM    TEXT, TRAN_UDAN_DATE    TEXT, TRAN_UDAN_CBSREFNUM  TEXT, TRAN_UDAN_HEAD_CODE  TEXT, TRAN_UDAN_NOTE    TEXT, TRAN_UDAN_SRL    NUMBER, PRIMARY KEY(TRAN_UDAN_ACNUM,TRAN_UDAN_DATE,TRAN_UDAN_CBSREFNUM))");
			db.execSQL("CREATE TABLE LCODEPB_CONFIG(CONFIG_USSD_NO TEXT)");
			db.execSQL("CREATE TABLE MNOTIFY(  MNOT_SEQ_NUM    TEXT, MNOT_DTL_SL     TEXT, MNOT_USER_ID    TEXT, MNOT_DATE  \t  TEXT, MNOT_MSG     \t  TEXT, MNOT_DELETE  \t  TEXT, PRIMARY KEY(MNOT_SEQ_NUM,MNOT_DTL_SL))");
			db.execSQL("CREATE TABLE OFFER(  OFFER_SL    \t    TEXT, OFFER_DESCN       TEXT, OFFER_URL     \tTEXT, PRIMARY KEY(OFFER_SL))");
			db.execSQL("CREATE TABLE IF NOT EXISTS STATE(  HOLSTAT_CODE    TEXT, HOLSTAT_NAME    TEXT, HOLSTAT_UT_FLG  TEXT, HOLSTAT_KEY\t  NUMBER, PRIMARY KEY (HOLSTAT_CODE))");
			db.execSQL("CREATE TABLE IF NOT EXISTS HOLIDAY(  HOLSTATD_SL \t\tNUMBER, HOLSTATD_DATE \tTEXT, HOLSTATD_HOLIDTLS TEXT, HOLSTATD_GLOBHOL  TEXT, HOLSTATD_KEY \t\tNUMBER, PRIMARY KEY (HOLSTATD_SL))");
			db.execSQL("CREATE TABLE IF NOT EXISTS HOLIDAY_STATE(  HOLSTATDS_SL \t\tNUMBER, HOLSTATDS_DTL_SL \tNUMBER, HOLSTATDS_CODE \tTEXT, PRIMARY KEY (HOLSTATDS_SL, HOLSTATDS_DTL_SL))");
            // Created here as well as in onUpgrade, so a fresh install at version 2 matches an
            // upgraded one.
            db.execSQL(" CREATE TABLE MAP_LOCATION  (  MAP_CODE  \t\tTEXT, MAP_TYPE \t\tTEXT, MAP_NAME  \t\tTEXT, MAP_STATE \t\tTEXT, MAP_CITY   \t\tTEXT, MAP_ADDRESS     \tTEXT, MAP_LONGITUDE    TEXT, MAP_LATITUDE     TEXT, MAP_LOCATION    \tTEXT, MAP_PINCODE    \tTEXT, PRIMARY KEY (MAP_CODE,MAP_TYPE)  ) ");

			// Runs on the same db that onCreate received, while the helper is still creating the
			// schema.
			TransactionTask obj = new TransactionTask(context, db);
			obj.run();
		}

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Applies each version step in order; going from 1 to 2 runs case 2 once. A fresh
            // install goes through onCreate instead.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                switch (i) {
                    case 2:
                        db.execSQL(" CREATE TABLE MAP_LOCATION  (  MAP_CODE  \t\tTEXT, MAP_TYPE \t\tTEXT, MAP_NAME  \t\tTEXT, MAP_STATE \t\tTEXT, MAP_CITY   \t\tTEXT, MAP_ADDRESS     \tTEXT, MAP_LONGITUDE    TEXT, MAP_LATITUDE     TEXT, MAP_LOCATION    \tTEXT, MAP_PINCODE    \tTEXT, PRIMARY KEY (MAP_CODE,MAP_TYPE)  ) ");
                        break;
                }
    		}
    	}

    }
}
