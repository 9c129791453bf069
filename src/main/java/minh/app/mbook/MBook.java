/*
 * Shows one account's passbook transactions from a local database as a paged list, with optional
 * filters taken from intent extras and opening and closing balance rows. onCreate calls
 * loadTransactions, which runs a filtered COUNT query to set totalRowCount and leaves the matching
 * SELECT in sqlQuery. buildTranList then adds ORDER BY and LIMIT for the current window and fills
 * the list adapter. Paging state lives in static AppSettings fields shared across screens, and
 * each page change finishes this screen and starts MBookNP with the same filters. A background
 * sync reloads the first page when it succeeds.
 */
package minh.app.mbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppSettings;
import com.util.AmountFormatter;
import com.util.DateFormatter;
import com.jalnolin.ucombookhk.R;
import com.cyrefen.adapter.TransactionListAdapter;
import com.cyrefen.mobilebank.account.AccountInfo;
import com.cyrefen.mobilebank.account.BranchDetails;
import com.cyrefen.mobilebank.account.PassbookFilter;
import com.cyrefen.mobilebank.account.Passbookudanotes;
import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.cyrefen.mobilebank.common.DefaultActivity;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Most state is static, so it outlives this instance and is shared with any other screen that
 * reads these fields or AppSettings.
 */
public class MBook extends AppCompatActivity {

    /**
     * Set to this in onCreate. The sync task and the list click listener use it to show dialogs
     * and start screens.
     */
    public static Activity activity;
	public Context appContext;
	public ProgressDialog progressDialog;
	private DatabaseAccess dbHelper;
	public static ArrayList<String> recentKeys = new ArrayList<String>();
	/**
	 * The header row map. loadTransactions clears and refills it, adding COLBAL only when a
	 * balance column is shown, and buildTranList puts it at index 0 of tranRows.
	 */
	public static HashMap<String, String> headerLabels = new HashMap<String, String>();
	/**
	 * Reused for the balance row placed before the first transaction. Its OPCLGFLG is O in
	 * ascending order and C in descending order.
	 */
	public static HashMap<String, String> openingRow = new HashMap<String, String>();
	/**
	 * Reused for the balance row placed after the last transaction of the last page. Its flags are
	 * the reverse of openingRow's.
	 */
	public static HashMap<String, String> closingRow = new HashMap<String, String>();
	/**
	 * Backs the list adapter: the header first, then an optional leading balance row, the page's
	 * transactions and an optional trailing balance row.
	 */
	private static ArrayList<HashMap<String, String>> tranRows = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds the result of the most recent query. The count query, the page query and the notes
	 * lookup in onRestart all overwrite it.
	 */
	ArrayList<ContentValues> cursorRows;
	/**
	 * The filtered SELECT without ORDER BY or LIMIT. If loadTransactions fails before setting it,
	 * it stays empty and the page query in buildTranList fails.
	 */
	private String sqlQuery = "";
	/**
	 * Set true by startBackgroundTask and cleared in runSync's finally. syncTran reads it to
	 * refuse a second concurrent sync.
	 */
	static boolean syncInProgress = false;
	static boolean showBalanceRow = false;
	TransactionListAdapter tranAdapter;
	public static ArrayList<AccountInfo> accounts = null;
	/**
	 * Set to the tapped row's view by the list click listener, then read and cleared in onRestart.
	 */
	public static View selectedItemView = null;
	DefaultActivity network = new DefaultActivity();
	ContentValues currentRow = new ContentValues();
	ContentValues lastRow = new ContentValues();

	/**
	 * success starts true here because runSync reads it after the master sync to decide whether to
	 * sync transactions.
	 */
	public void startBackgroundTask(View v){
		syncInProgress = true;
		BaseSyncActivity.success = true;
		// The empty String[] becomes the varargs array itself, so the cast to String[] in
		// doInBackground succeeds at runtime.
		new SyncTask().execute(new String[0]);
	}

	/**
	 * This task syncs master data and then transactions, but transactions are synced only if the
	 * master sync left success set. A non-null result means the network was unavailable or the
	 * sync failed.
	 */
	class SyncTask extends AsyncTask {
		/**
		 * Runs on the background thread and returns null only when both sync steps succeed. A
		 * failed master sync skips the transaction sync and reports BaseSyncActivity.errorMessage.
		 */
		protected String runSync(String... args) {
			String errorMessage = null;
			try {
				if( network.isNetworkConnected() ) {
					network.syncMasterData(appContext);
					if( BaseSyncActivity.success ) network.syncTransactions(appContext);
					// String.valueOf turns a null message into the text "null", so any failure
					// yields a non-null result and showResult takes its error branch.
					if( !BaseSyncActivity.success ) errorMessage = String.valueOf(BaseSyncActivity.errorMessage);
				} else {
					errorMessage = "Network unavailable,Cannot Proceed";
					syncInProgress = false;
				}
			} catch (Exception e) {
				// A thrown exception is also reported as text, and a null exception message again
				// becomes "null".
				errorMessage = String.valueOf(e.getMessage());
			} finally {
				// Runs on every path, including exceptions, so syncTran can start another sync
				// afterwards.
				syncInProgress = false;
			}
			return errorMessage;
		}

		/**
		 * On error it dismisses the progress dialog and shows an alert with a fixed string
		 * resource rather than errorMessage. On success it reloads this screen at its first page.
		 */
		protected void showResult(String errorMessage) {
			try {
				if( errorMessage != null ) {
					if( progressDialog != null ) progressDialog.dismiss();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showAlert(activity.getString(R.string.message6));
						}
					});
				} else {
					// The reload sits in the finally of dismiss, so it runs even if dismiss
					// throws, but only when a progress dialog exists.
					if( progressDialog != null ) {
						try {
							progressDialog.dismiss();
						} catch( Exception e ) {

						} finally {
							// With the offset at 0 and CALLEDFLG "0", loadTransactions starts the
							// new instance at the first page. FILTERFLG "0" drops any active
							// filter.
							AppSettings.pageOffset=0;
							AppSettings.pageEnd=0;
							Intent intent = new Intent(MBook.this, MBook.class);
							intent.putExtra("CALLEDFLG", "0");
							intent.putExtra("FILTERFLG", "0");
							finish();
							startActivity(intent);
						}
					}
				}
			} catch( Exception e ) {

			}
		}

		/**
		 * The dialog cannot be cancelled, so it stays up until showResult dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setTitle(appContext.getString(R.string.message17));
				progressDialog.setMessage(appContext.getString(R.string.message18));
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();

				// The platform title view is looked up by name. If no such id exists, findViewById
				// returns null and setTypeface throws, the catch swallows it, and the dialog still
				// shows.
				TextView alertTitle = (TextView) progressDialog.findViewById(appContext.getResources().getIdentifier("alertTitle", "id", "android"));
				alertTitle.setTypeface(AppSettings.appTypeface);

				TextView alertMessage = (TextView) progressDialog.findViewById(android.R.id.message);
				alertMessage.setTypeface(AppSettings.appTypeface);
			} catch (Exception e) {
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return runSync((String[]) params);
		}

		/**
		 * Runs on the UI thread with the String or null returned by runSync.
		 */
		@Override
		protected void onPostExecute(Object errorMessage) {
			showResult((String) errorMessage);
		}
	}

	/**
	 * Builds an alert that cannot be cancelled, whose Ok button only closes it. The typeface is
	 * applied after show() so the title and message views can be found. Any failure, such as a
	 * missing title view, is swallowed after the alert is already visible.
	 */
	public void showAlert(String message) {
		try {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
			builder.setMessage(message).setTitle(activity.getString(R.string.message))
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			
			int alertTitleId = activity.getResources().getIdentifier("alertTitle", "id", "android");
			
			TextView tvTitle = (TextView) alert.findViewById(alertTitleId);
			TextView messageText = (TextView) alert.findViewById(android.R.id.message);

			tvTitle.setTypeface(AppSettings.appTypeface);
			messageText.setTypeface(AppSettings.appTypeface);
		} catch (Exception e) {
		}
	}

	// doubles single quotes so that a filter value stays inside its SQL string literal
	private static String escapeSql(String value) {
		// Example: a remark filter of O'Brien becomes O''Brien, which SQL reads back as one quote.
		return value.replace("'", "''");
	}

	/**
	 * Sets up everything buildTranList needs: the window reset, totalRowCount, sqlQuery,
	 * headerLabels and balanceColumnMode. Any missing extra or database error throws, the catch
	 * swallows it, and the remaining steps are skipped.
	 */
	public void loadTransactions() {
		try {

			if (dbHelper == null)
				dbHelper = new DatabaseAccess(appContext);

			// The account number is saved before initSettings and restored after it. This keeps
			// the account chosen before this screen, whatever initSettings loads.
			String accountNumber = AppSettings.defaultAccountNumber;
			AppSettings.initSettings(dbHelper);
			AppSettings.defaultAccountNumber = accountNumber;

			// CALLEDFLG "0" is a fresh entry and resets the window to the first page. CALLEDFLG
			// "1" comes from paging and keeps the current offset unless FIRSTSHARE is "1".
			if (getIntent().getExtras().getString("CALLEDFLG").trim().equalsIgnoreCase("0")) {
				AppSettings.pageEnd = AppSettings.transactionViewCount;
				AppSettings.pageOffset = 0;
				// This value is temporary. Later in the same method it is replaced by 5 or 6.
				AppSettings.balanceColumnMode = 2;
			} else if (getIntent().getExtras().getString("CALLEDFLG").trim().equalsIgnoreCase("1")) {
				if (getIntent().getExtras().containsKey("FIRSTSHARE") && getIntent().getExtras().getString("FIRSTSHARE").trim().equalsIgnoreCase("1")) {
					AppSettings.pageEnd = AppSettings.transactionViewCount;
					AppSettings.pageOffset = 0;
					AppSettings.balanceColumnMode = 2;
				}
			}

			// Opened for the count query and closed straight after it. The finally below closes it
			// again in case a step throws first.
			dbHelper.openReadableDatabase();

			// The count query and the list query below must carry identical filters. Otherwise
			// totalRowCount will not match the rows that can actually be paged through.
			sqlQuery = "SELECT COUNT(0) TRANCOUNT FROM LCODEPB_TRAN " + " WHERE TRAN_ACNUM = '" + AppSettings.defaultAccountNumber
					+ "'";

			// With FILTERFLG "1", the REMARKS, TRANTYPE, TRANAMOUNT and UPTOTRANAMOUNT extras are
			// read without a null check. ALLFLG is read too, and FROMDATE and UPTODATE only when
			// ALLFLG is "0".
			if (getIntent().getExtras().getString("FILTERFLG").trim()
					.equalsIgnoreCase("1")) {
				if (getIntent().getExtras().getString("ALLFLG").trim()
						.equalsIgnoreCase("0")) {
					// BETWEEN includes both ends, so rows dated exactly FROMDATE or UPTODATE are
					// counted.
					sqlQuery += " AND TRAN_DATE BETWEEN '"
							+ escapeSql(getIntent().getExtras().getString("FROMDATE")
									.trim())
							+ "' AND '"
							+ escapeSql(getIntent().getExtras().getString("UPTODATE")
									.trim()) + "'";
				}

				if (!getIntent().getExtras().getString("REMARKS").trim()
						.equalsIgnoreCase("")) {
					// The filter becomes a case-insensitive substring match. Example: "rent"
					// becomes LIKE '%RENT%', which also matches "Current".
					sqlQuery += " AND UPPER(TRAN_REMARKS1) LIKE '%"
							+ escapeSql(getIntent().getExtras().getString("REMARKS")
									.trim().toUpperCase()) + "%'";
				}

				// Only C or D, in either case, narrows by direction. Any other value leaves both
				// directions in.
				if (getIntent().getExtras().getString("TRANTYPE").trim()
						.equalsIgnoreCase("C")) {
					sqlQuery += " AND TRAN_DRCR = 'C'";
				} else if (getIntent().getExtras().getString("TRANTYPE").trim()
						.equalsIgnoreCase("D")) {
					sqlQuery += " AND TRAN_DRCR = 'D'";
				}

				if (!getIntent().getExtras().getString("TRANAMOUNT").trim()
						.equalsIgnoreCase("")) {
					// Both amount bounds include their limits. Unlike the other filters, these
					// values are not trimmed.
					sqlQuery += " AND (CAST(TRAN_AMOUNT AS NUMBER) >= '"
							+ escapeSql(getIntent().getExtras().getString("TRANAMOUNT"))
							+ "')";
				}

				if (!getIntent().getExtras().getString("UPTOTRANAMOUNT")
						.trim().equalsIgnoreCase("")) {
					sqlQuery += " AND (CAST(TRAN_AMOUNT AS NUMBER) <= '"
							+ escapeSql(getIntent().getExtras().getString(
									"UPTOTRANAMOUNT")) + "')";
				}
			}

			cursorRows = dbHelper.queryRows(sqlQuery);
			dbHelper.close();

			currentRow.clear();
			// totalRowCount is updated only when the count query returns a row. If it returns none,
			// the previous value is kept.
			if (cursorRows.size() > 0) {
				currentRow = cursorRows.get(0);
				AppSettings.totalRowCount = currentRow.getAsInteger("TRANCOUNT");
			}

			// These columns are the ones buildTranList reads from each row.
			sqlQuery = "SELECT TRAN_CBSREFNUM,TRAN_DATE,TRAN_DRCR,TRAN_CHQ_NUM,TRAN_REMARKS1,TRAN_AMOUNT,TRAN_ACBAL,TRAN_CURR"
					+ " FROM LCODEPB_TRAN WHERE TRAN_ACNUM = '"
					+ AppSettings.defaultAccountNumber + "'";

			if (getIntent().getExtras().getString("FILTERFLG").trim()
					.equalsIgnoreCase("1")) {
				if (getIntent().getExtras().getString("ALLFLG").trim()
						.equalsIgnoreCase("0")) {
					sqlQuery += " AND TRAN_DATE BETWEEN '"
							+ escapeSql(getIntent().getExtras().getString("FROMDATE")
									.trim())
							+ "' AND '"
							+ escapeSql(getIntent().getExtras().getString("UPTODATE")
									.trim()) + "'";
				}

				if (!getIntent().getExtras().getString("REMARKS").trim()
						.equalsIgnoreCase("")) {
					sqlQuery += " AND UPPER(TRAN_REMARKS1) LIKE '%"
							+ escapeSql(getIntent().getExtras().getString("REMARKS")
									.trim().toUpperCase()) + "%'";
				}

				if (getIntent().getExtras().getString("TRANTYPE").trim()
						.equalsIgnoreCase("C")) {
					sqlQuery += " AND TRAN_DRCR = 'C'";
				} else if (getIntent().getExtras().getString("TRANTYPE").trim()
						.equalsIgnoreCase("D")) {
					sqlQuery += " AND TRAN_DRCR = 'D'";
				}

				if (!getIntent().getExtras().getString("TRANAMOUNT").trim()
						.equalsIgnoreCase("")) {
					sqlQuery += " AND (CAST(TRAN_AMOUNT AS NUMBER) >= '"
							+ escapeSql(getIntent().getExtras().getString("TRANAMOUNT"))
							+ "')";
				}

				if (!getIntent().getExtras().getString("UPTOTRANAMOUNT")
						.trim().equalsIgnoreCase("")) {
					sqlQuery += " AND (CAST(TRAN_AMOUNT AS NUMBER) <= '"
							+ escapeSql(getIntent().getExtras().getString(
									"UPTOTRANAMOUNT")) + "')";
				}
			}

			// KEY "TRAN" and HDR "1" are fixed values for the header map, and the column titles
			// are plain English rather than string resources.
			headerLabels.clear();
			headerLabels.put("COLDATE", "Date");
			headerLabels.put("COLCHQNO", "Chq.No.");
			headerLabels.put("COLPART", "Particulars");
			headerLabels.put("COLDR", "Withdrawal");
			headerLabels.put("COLCR", "Deposit");
			headerLabels.put("KEY", "TRAN");
			headerLabels.put("HDR", "1");

			// balanceColumnMode 6 means a balance column is shown and 5 means it is not. buildTranList
			// reads this value when it builds balance rows.
			AppSettings.balanceColumnMode = 5;
			// With a filter, the balance column appears only when FILTERONLY is "1". Without one,
			// it follows the displayBalance setting "1". Every other case keeps mode 5.
			if (getIntent().getExtras().getString("FILTERFLG").trim()
					.equalsIgnoreCase("1")) {
				if (getIntent().getExtras().getString("FILTERONLY").trim()
						.equalsIgnoreCase("1")) {
					AppSettings.balanceColumnMode = 6;
					headerLabels.put("COLBAL", "Balance");
				} else {
					AppSettings.balanceColumnMode = 5;
				}
			} else {
				if (AppSettings.displayBalance.trim()
						.equalsIgnoreCase("1")) {
					AppSettings.balanceColumnMode = 6;
					headerLabels.put("COLBAL", "Balance");
				}
			}
		} catch (Exception exp) {
		} finally {
			try {
				// If dbHelper was never created, close throws a NullPointerException, and this
				// catch swallows it.
				dbHelper.close();
			} catch (Exception exp) {
			}
		}
	}

	/**
	 * pageOffset is the row offset and pageEnd is the end of the window. The offset moves
	 * forward one page and is moved back if no rows remain. With 45 rows and 10 per page, offset
	 * 40 opens a page, but offset 50 reverts to 40 and shows a toast.
	 */
	public void goToNextPage() {
		AppSettings.pageOffset += AppSettings.transactionViewCount;
		AppSettings.pageEnd = AppSettings.pageOffset
				+ AppSettings.transactionViewCount;
		// This comparison is true when at least one row exists at the new offset. Example: 45 rows
		// with offset 40 gives 45 > 40.
		if (AppSettings.totalRowCount > AppSettings.pageOffset) {
			// This screen finishes before the next page starts. CALLEDFLG "1" with FIRSTSHARE "0"
			// tells loadTransactions to keep the advanced offset.
			finish();
			
			Intent transactions = new Intent(appContext, MBookNP.class);
			transactions.putExtra("CALLEDFLG", "1");
			transactions.putExtra("FILTERFLG", "0");			
			// The filter extras are copied, trimmed, so the next page runs the same WHERE clause
			// and the same count.
			if (getIntent().getExtras().getString("FILTERFLG").trim()
					.equalsIgnoreCase("1")) {
				transactions.putExtra("FILTERFLG", "1");
				transactions.putExtra("FROMDATE", getIntent().getExtras()
						.getString("FROMDATE").trim());
				transactions.putExtra("UPTODATE", getIntent().getExtras()
						.getString("UPTODATE").trim());
				transactions.putExtra("REMARKS", getIntent().getExtras()
						.getString("REMARKS").trim());
				transactions.putExtra("TRANTYPE", getIntent().getExtras()
						.getString("TRANTYPE").trim());
				transactions.putExtra("TRANAMOUNT", getIntent().getExtras()
						.getString("TRANAMOUNT").trim());
				transactions.putExtra("UPTOTRANAMOUNT", getIntent().getExtras()
						.getString("UPTOTRANAMOUNT").trim());
				transactions.putExtra("ALLFLG", getIntent().getExtras()
						.getString("ALLFLG").trim());
				transactions.putExtra("FILTERONLY", getIntent().getExtras()
						.getString("FILTERONLY").trim());
				transactions.putExtra("FIRSTSHARE", "0");
			}
			// The slide animation is set by overridePendingTransition after startActivity. The
			// right and left animations are swapped in goToPreviousPage.
			transactions.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			activity.startActivity(transactions);
			overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);

		} else {
			Toast.makeText(appContext, "No More Transactions...",
					Toast.LENGTH_LONG).show();
			// Undoing the step restores the window that is still on screen.
			AppSettings.pageOffset -= AppSettings.transactionViewCount;
			AppSettings.pageEnd = AppSettings.pageOffset
					+ AppSettings.transactionViewCount;
		}
	}

	/**
	 * Example with 10 rows per page: offset 10 becomes 0 and opens the first page. Offset 0
	 * becomes -10, which shows a toast and restores 0. Unlike goToNextPage, pageEnd is not updated
	 * here.
	 */
	public void goToPreviousPage() {
		AppSettings.pageOffset -= AppSettings.transactionViewCount;
		if (AppSettings.pageOffset >= 0) {
			finish();
			
			Intent transactions = new Intent(appContext, MBookNP.class);
			transactions.putExtra("CALLEDFLG", "1");
			transactions.putExtra("FILTERFLG", "0");
			if (getIntent().getExtras().getString("FILTERFLG").trim()
					.equalsIgnoreCase("1")) {
				transactions.putExtra("FILTERFLG", "1");
				transactions.putExtra("FROMDATE", getIntent().getExtras()
						.getString("FROMDATE").trim());
				transactions.putExtra("UPTODATE", getIntent().getExtras()
						.getString("UPTODATE").trim());
				transactions.putExtra("REMARKS", getIntent().getExtras()
						.getString("REMARKS").trim());
				transactions.putExtra("TRANTYPE", getIntent().getExtras()
						.getString("TRANTYPE").trim());
				transactions.putExtra("TRANAMOUNT", getIntent().getExtras()
						.getString("TRANAMOUNT").trim());
				transactions.putExtra("UPTOTRANAMOUNT", getIntent().getExtras()
						.getString("UPTOTRANAMOUNT").trim());
				transactions.putExtra("ALLFLG", getIntent().getExtras()
						.getString("ALLFLG").trim());
				transactions.putExtra("FILTERONLY", getIntent().getExtras()
						.getString("FILTERONLY").trim());
				transactions.putExtra("FIRSTSHARE", "0");
			}
			transactions.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			activity.startActivity(transactions);
			overridePendingTransition(R.anim.slide_le, R.anim.slide_ri);
		} else {
			Toast.makeText(appContext, "Start Page...", Toast.LENGTH_LONG).show();
			AppSettings.pageOffset += AppSettings.transactionViewCount;
		}
	}

	public void nextTran(View v) {
		goToNextPage();
	}

	/**
	 * Reads sqlQuery, totalRowCount, headerLabels and balanceColumnMode from loadTransactions, so
	 * it must run after it. It fetches one page, adds balance rows at the edges of the whole
	 * result and binds the list.
	 */
	public void buildTranList() {

		try {
			tranRows.clear();

			if (dbHelper == null)
				dbHelper = new DatabaseAccess(appContext);

			dbHelper.openReadableDatabase();

			String sqlLimit = "";

			// Example: displayOrder "1", offset 20 and 10 rows per page produce "ORDER BY
			// TRAN_CBSREFNUM ASC LIMIT 20,10", which returns the 21st to 30th rows. Any other
			// displayOrder sorts newest reference first.
			if( AppSettings.displayOrder.trim().equalsIgnoreCase("1") ) {
				sqlLimit = sqlQuery + " ORDER BY TRAN_CBSREFNUM ASC LIMIT "
					+ AppSettings.pageOffset + "," + AppSettings.transactionViewCount;
			} else {
				sqlLimit = sqlQuery + " ORDER BY TRAN_CBSREFNUM DESC LIMIT "
						+ AppSettings.pageOffset + "," + String.valueOf(AppSettings.transactionViewCount);
			}

			cursorRows = dbHelper.queryRows(sqlLimit);

			currentRow.clear();
			// The header is added before the loop, so an empty page still shows the header row.
			tranRows.add(headerLabels);
			for (int i = 0; i < cursorRows.size(); i++) {
				currentRow = cursorRows.get(i);

				dbHelper.getColumnNames();
				HashMap<String, String> mapTran = new HashMap<String, String>();

				// first row of the first page: opening balance (ascending) or closing balance (descending)
				if ((AppSettings.pageOffset == 0)&&(i==0)) {
					
					// The balance rows are left out only for a filtered view where FILTERONLY is
					// not "1". An unfiltered view always gets them.
					showBalanceRow = false;
					if( getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1") && (!getIntent().getExtras().getString("FILTERONLY").trim().equalsIgnoreCase("1")) ) showBalanceRow = false;
					else showBalanceRow = true;

					if (AppSettings.displayOrder.trim().equalsIgnoreCase("1") && showBalanceRow)
					{
						
						openingRow.clear();
						openingRow.put("KEY","TRAN");
						openingRow.put("OPCLGFLG", "O");
						
						// In ascending order the first row is the oldest. Its amount is taken back
						// out of its TRAN_ACBAL to give the opening balance. Example: balance 1000
						// after a 200 debit gives 1200, and balance 1000 after a 300 credit gives
						// 700.
						BigDecimal currBal = new BigDecimal(currentRow.getAsString("TRAN_ACBAL"));
						if (currentRow.getAsString("TRAN_DRCR").trim().equalsIgnoreCase("D")) currBal = currBal.add(new BigDecimal(currentRow.getAsString("TRAN_AMOUNT")));
						else currBal = currBal.subtract(new BigDecimal(currentRow.getAsString("TRAN_AMOUNT")));
						// Only a negative balance is marked D. Zero and positive balances are
						// marked C.
						if (currBal.compareTo(new BigDecimal("0")) == -1) openingRow.put("OPDRCR", "D");
						else openingRow.put("OPDRCR", "C");
						
						openingRow.put("COLPART", "Opening Balance");
						
						// The balance figure is filled in only when loadTransactions set
						// balanceColumnMode to 6, which is the same case where the header gets a
						// Balance column.
						if( AppSettings.balanceColumnMode==6 ) openingRow.put("COLBAL", String.valueOf(currBal));
						
						openingRow.put("TRAN_CURR",String.valueOf(currentRow.getAsString("TRAN_CURR")));
						
						tranRows.add(openingRow);
						
					} else if( showBalanceRow ) {
						
						lastRow.clear();
						lastRow = cursorRows.get(i);
						
						// In descending order the first row is the newest, so its TRAN_ACBAL is
						// shown unchanged as the closing balance.
						openingRow.clear();
						openingRow.put("KEY","TRAN");
						openingRow.put("OPCLGFLG", "C");

						BigDecimal currBal = new BigDecimal(currentRow.getAsString("TRAN_ACBAL"));
						
						if (currBal.compareTo(new BigDecimal("0")) == -1) openingRow.put("OPDRCR", "D");
						else openingRow.put("OPDRCR", "C");
						openingRow.put("COLPART", "Closing Balance");
						
						if( AppSettings.balanceColumnMode==6 ) openingRow.put("COLBAL", String.valueOf(currBal));

						openingRow.put("TRAN_CURR",String.valueOf(currentRow.getAsString("TRAN_CURR")));
						
						tranRows.add(openingRow);
						
					}
				}

				mapTran.put("KEY","TRAN");
				mapTran.put("COLDATE", DateFormatter.formatDate(currentRow.getAsString("TRAN_DATE")));
				mapTran.put("COLDATEUNFRMT",currentRow.getAsString("TRAN_DATE"));
				mapTran.put("COLCHQNO",currentRow.getAsString("TRAN_CHQ_NUM"));
				mapTran.put("COLPART",currentRow.getAsString("TRAN_REMARKS1"));
				mapTran.put("TRAN_DRCR",currentRow.getAsString("TRAN_DRCR"));
				mapTran.put("TRAN_CBSREFNUM",currentRow.getAsString("TRAN_CBSREFNUM"));

				// Only C goes to the deposit column. D and any other value go to the withdrawal
				// column, formatted with the row's currency.
				if( currentRow.getAsString("TRAN_DRCR").trim().equalsIgnoreCase("C") ) {
					mapTran.put("COLCR", AmountFormatter.formatAmount(currentRow.getAsString("TRAN_AMOUNT"),currentRow.getAsString("TRAN_CURR")));
					mapTran.put("COLDR", "");
				} else {
					mapTran.put("COLCR", "");
					mapTran.put("COLDR", AmountFormatter.formatAmount(currentRow.getAsString("TRAN_AMOUNT"), currentRow.getAsString("TRAN_CURR")));
				}

				if( AppSettings.balanceColumnMode==6 ) {
					// The running balance is stored as the raw database string. The amount columns
					// are formatted instead.
					mapTran.put("COLBAL",  currentRow.getAsString("TRAN_ACBAL"));
				}

				mapTran.put("TRAN_CURR",String.valueOf(currentRow.getAsString("TRAN_CURR")));
				tranRows.add(mapTran);

				// last row of the last page: closing balance (ascending) or opening balance (descending)
				if( ( (AppSettings.pageOffset+AppSettings.transactionViewCount) >= AppSettings.totalRowCount ) && (i==cursorRows.size()-1) ) {
					
					showBalanceRow = false;
					if( getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1") && (!getIntent().getExtras().getString("FILTERONLY").trim().equalsIgnoreCase("1")) ) showBalanceRow = false;
					else showBalanceRow = true;
						
					if (AppSettings.displayOrder.trim().equalsIgnoreCase("1") && showBalanceRow)
					{
						lastRow = cursorRows.get(cursorRows.size()-1);
						
						closingRow.clear();
						closingRow.put("KEY","TRAN");
						closingRow.put("OPCLGFLG", "C");

						// In ascending order the last row is the newest, so its TRAN_ACBAL is the
						// closing balance as it stands.
						BigDecimal currBal = new BigDecimal(currentRow.getAsString("TRAN_ACBAL"));
						if (currBal.compareTo(new BigDecimal("0")) == -1) closingRow.put("OPDRCR", "D");
						else closingRow.put("OPDRCR", "C");
						
						closingRow.put("COLPART", "Closing Balance");
						
						if( AppSettings.balanceColumnMode==6 ) closingRow.put("COLBAL", String.valueOf(currBal));
						
						closingRow.put("TRAN_CURR",String.valueOf(currentRow.getAsString("TRAN_CURR")));
						
						tranRows.add(closingRow);
						
					} else if( showBalanceRow ) {
						
						closingRow.clear();
						closingRow.put("KEY","TRAN");
						closingRow.put("OPCLGFLG", "O");

						BigDecimal currBal = new BigDecimal(currentRow.getAsString("TRAN_ACBAL"));
						// In descending order the last row is the oldest. Its amount is undone the
						// same way as in the ascending opening row.
						if (currentRow.getAsString("TRAN_DRCR").trim().equalsIgnoreCase("D")) currBal = currBal.add(new BigDecimal(currentRow.getAsString("TRAN_AMOUNT")));
						else currBal = currBal.subtract(new BigDecimal(currentRow.getAsString("TRAN_AMOUNT")));
						if (currBal.compareTo(new BigDecimal("0")) == -1) closingRow.put("OPDRCR", "D");
						else closingRow.put("OPDRCR", "C");
						
						closingRow.put("COLPART", "Opening Balance");
						
						if( AppSettings.balanceColumnMode==6 ) closingRow.put("COLBAL", String.valueOf(currBal));
						
						closingRow.put("TRAN_CURR",String.valueOf(currentRow.getAsString("TRAN_CURR")));
						
						tranRows.add(closingRow);
					}
				}
			}

			// A new adapter is bound on every build. The tag and non-focusable items keep row taps
			// going to this listener.
			ListView drawerList = (ListView) findViewById(R.id.list_slidermenuacc);
			tranAdapter = new TransactionListAdapter(activity,tranRows,appContext);
			drawerList.setTag(1);
			drawerList.setItemsCanFocus(false);
			drawerList.setAdapter(tranAdapter);
			drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView txtTranDate;
					TextView txtCBSRefNo;
					TextView txtTranDateUnfrmt;
					TextView txtDrAmount;
					TextView txtCrAmount;
					TextView txtCurrCode;
					try {
						txtTranDate = (TextView) view.findViewById(R.id.lv_tran_date);
						txtCBSRefNo = (TextView) view.findViewById(R.id.lv_tran_cbsrefno);
						txtTranDateUnfrmt = (TextView) view.findViewById(R.id.lv_tran_dateunfrmt);
						txtDrAmount = (TextView) view.findViewById(R.id.lv_tran_drbal);
						txtCrAmount = (TextView) view.findViewById(R.id.lv_tran_crbal);
						txtCurrCode = (TextView) view.findViewById(R.id.lv_tran_currcode);
						// Rows whose reference text is "HDR" are ignored, and so is any row whose
						// views cannot be found.
						if( txtCBSRefNo.getText().toString().equals("HDR") ) return;
						selectedItemView = view;
					} catch( Exception exp ) {
						return;
					}
					// The notes screen gets the tapped row's values as displayed, including the
					// unformatted date. onRestart later uses that same date to look the notes up
					// again.
					Intent udanotes = new Intent(appContext, Passbookudanotes.class);
					udanotes.putExtra("ACNUM", AppSettings.defaultAccountNumber);
					udanotes.putExtra("TRNDATE", txtTranDate.getText().toString());
					udanotes.putExtra("CBSREFNO", txtCBSRefNo.getText().toString());
					udanotes.putExtra("TRNDATEUNFRMT", txtTranDateUnfrmt.getText().toString());
					udanotes.putExtra("DB_AMT", txtDrAmount.getText().toString());
					udanotes.putExtra("CR_AMT", txtCrAmount.getText().toString());
					udanotes.putExtra("CURR_CODE", txtCurrCode.getText().toString());
					activity.startActivity(udanotes);
				}
			});
		} catch (Exception exp) {
		} finally {
			try {
				dbHelper.close();
			} catch (Exception exp) {
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		try {
			Intent intent = new Intent(appContext,BranchDetails.class);
			startActivity(intent);
			finish();
			super.onBackPressed();
		} catch (Exception ex) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			// activity is set first because the sync task, dialogs and paging use it.
			activity = this;
			appContext = getApplicationContext();
			
			// The locale is applied before the layout is inflated.
			applyLocale();
			setContentView(R.layout.passbook_main);
			
			try {
				// Action bar styling failures are ignored so the list still loads.
				getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
				
				// The action bar must show a custom view for the header layout set next.
				getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	            getSupportActionBar().setCustomView(R.layout.header_layout);
	            
	            TextView titleTextView = (TextView) findViewById(R.id.actionBarTitleId);
	             
	            if(titleTextView != null){
	            	titleTextView.setTextColor(getResources().getColor(R.color.bankcolor5));
	            	titleTextView.setText("[A/c No:"+AppSettings.defaultAccountNumber+"]");
	            }
	        } catch (Exception e){
	        	
	        }
			
			// loadTransactions must run first because it sets sqlQuery, totalRowCount, headerLabels
			// and balanceColumnMode, all of which buildTranList relies on.
			loadTransactions();
			// buildTranList depends on the state loadTransactions leaves, so this order must hold.
			buildTranList();

			tranAdapter = new TransactionListAdapter(activity, tranRows,appContext);

	        TextView searchbtn = (TextView) findViewById(R.id.txt_search);
	        TextView txtSync = (TextView) findViewById(R.id.txt_sync);
            TextView txtNext = (TextView) findViewById(R.id.txt_next);
            TextView txtPrevious = (TextView) findViewById(R.id.txt_previous);
            searchbtn.setTypeface(AppSettings.appTypeface);
            txtSync.setTypeface(AppSettings.appTypeface);
            txtNext.setTypeface(AppSettings.appTypeface);
            txtPrevious.setTypeface(AppSettings.appTypeface);
	        
	        LinearLayout previousBar = (LinearLayout) findViewById(R.id.layout_previous);
			LinearLayout nextBar = (LinearLayout) findViewById(R.id.layout_next);
			
			// The Next bar shows only when rows remain past the current window.
			int windowEnd = AppSettings.pageOffset+ AppSettings.transactionViewCount;
			if(AppSettings.totalRowCount >  windowEnd){
				nextBar.setVisibility(View.VISIBLE);
			}
			else {
				nextBar.setVisibility(View.GONE);
			}

			// Previous shows when a full page exists before the offset. Example with 10 per page:
			// offset 10 gives 0 ≥ 0 and shows it, while offset 0 gives -10 and hides it.
			if((AppSettings.pageOffset-AppSettings.transactionViewCount)>=0){
				previousBar.setVisibility(View.VISIBLE);
			}
			else{
				previousBar.setVisibility(View.GONE);
			}

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception exception) {
		}
	}

	public void previousTran(View v) {
		goToPreviousPage();
	}

	public void searchTran(View v) {
		startActivity(new Intent(this, PassbookFilter.class));
	}

	public void syncTran(View v) {
		// Taps are ignored while a sync runs, so only one SyncTask is active at a time.
		if( !syncInProgress ) startBackgroundTask(v);
	}

	/**
	 * After returning from the notes screen, the notes icon of the tapped row is checked again. A
	 * hidden icon is INVISIBLE, so the row keeps its layout. The stored view is cleared
	 * afterwards.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if (selectedItemView != null) {
			ImageButton btnNotes;
			try {
				TextView txtCBSRefNo = (TextView) selectedItemView.findViewById(R.id.lv_tran_cbsrefno);
				TextView txtTranDateUnfrmt = (TextView) selectedItemView.findViewById(R.id.lv_tran_dateunfrmt);
				
				if (dbHelper == null)
					dbHelper = new DatabaseAccess(appContext);
				
				dbHelper.openReadableDatabase();
				// The notes are matched by account, unformatted date and reference number, read
				// from the row's hidden views.
				cursorRows = dbHelper.queryRows("SELECT TRAN_UDAN_HEAD_CODE,TRAN_UDAN_NOTE FROM LCODEPB_TRAN_UDANOTE WHERE TRAN_UDAN_ACNUM='" + escapeSql(String.valueOf(AppSettings.defaultAccountNumber)) + "' AND TRAN_UDAN_DATE = '" + escapeSql(txtTranDateUnfrmt.getText().toString()) + "' AND TRAN_UDAN_CBSREFNUM = '" + escapeSql(txtCBSRefNo.getText().toString()) + "'");
				
				dbHelper.close();
				
				currentRow.clear();
				btnNotes = (ImageButton) selectedItemView.findViewById(R.id.lv_tran_notes);
				if (cursorRows.size() > 0)
					btnNotes.setVisibility(View.VISIBLE);
				else 
					btnNotes.setVisibility(View.INVISIBLE);
			} catch (Exception exp) {
				// On failure it returns before selectedItemView is cleared, so the next restart
				// checks the same row again. The finally still closes the database.
				return;
			} finally {
				try {
					dbHelper.close();
				} catch (Exception exp) {
				}
			}
		}
		selectedItemView = null;
	}

	@Override
    protected void onResume() {
        super.onResume();
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        if (
        		( (AppSettings.loggedUserId==null) || (AppSettings.loggedUserId.equalsIgnoreCase("")) ) && 
        		( (AppSettings.userImeiNumber==null) || (AppSettings.userImeiNumber.equalsIgnoreCase("")) ) && 
        		( (AppSettings.userMobileNumber==null) || (AppSettings.userMobileNumber.equalsIgnoreCase("")) ) &&
				( (AppSettings.encryptedMpin==null) || (AppSettings.encryptedMpin.equalsIgnoreCase("")) )
        	) {
            finish();
        }
    }

	/**
	 * Maps languageName to an Indian locale by language code. Any other name falls back to en_US,
	 * and so does null, which String.valueOf turns into "null". It sets both the JVM default
	 * locale and the application resources configuration.
	 */
	protected void applyLocale() {
		
		Locale locale = null;
		Configuration config = null;
		if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Hindi")) {
			locale = new Locale("hi", "IN");
			Locale.setDefault(locale);
			config = new Configuration();
		} else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Kannada")) {
			locale = new Locale("kn", "IN");
			Locale.setDefault(locale);
			config = new Configuration();
		} else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Tamil")) {
			locale = new Locale("ta", "IN");
			Locale.setDefault(locale);
			config = new Configuration();
		} else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Telugu")) {
			locale = new Locale("te", "IN");
			Locale.setDefault(locale);
			config = new Configuration();
		} else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Marathi")) {
			locale = new Locale("mr", "IN");
			Locale.setDefault(locale);
			config = new Configuration();
		} else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Assamese")) {
			locale = new Locale("as", "IN");
			Locale.setDefault(locale);
			config = new Configuration();
		} else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Bengali")) {
			locale = new Locale("bn", "IN");
			Locale.setDefault(locale);
			config = new Configuration();
		} else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Gujarati")) {
			locale = new Locale("gu", "IN");
			Locale.setDefault(locale);
			config = new Configuration();
		} else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Oriya")) {
			locale = new Locale("or", "IN");
			Locale.setDefault(locale);
			config = new Configuration();
		} else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Punjabi")) {
			locale = new Locale("pa", "IN");
			Locale.setDefault(locale);
			config = new Configuration();
		} else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Malayalam")) {
			locale = new Locale("ml", "IN");
			Locale.setDefault(locale);
			config = new Configuration();
		} else  {
			locale = new Locale("en", "US");
			Locale.setDefault(locale);
			config = new Configuration();
		}
		
		config.locale = locale;
		getApplicationContext().getResources().updateConfiguration( config, null);
	}
}
