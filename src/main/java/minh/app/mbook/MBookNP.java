/*
 * Shows one page of passbook transactions for the account in AppSettings.defaultAccountNumber,
 * read from the local LCODEPB_TRAN table. onCreate runs buildQuery, which counts the rows matching
 * the filter extras of the launching intent and keeps the matching row query in the query field.
 * It then runs populateRows, which pages that query with LIMIT and fills the list with a header,
 * the transactions and opening or closing balance rows. Paging state lives in static AppSettings
 * fields; goNext and goPrevious move pageOffset and relaunch MBook with the same filter extras.
 * SyncTask runs the master-data and transaction sync off the UI thread and, on success, restarts
 * the list from its first page.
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
 * Many fields are static, so an instance started by goNext, goPrevious or the sync sees the header
 * map, row list and flags left by the previous one until it overwrites them.
 */
public class MBookNP extends AppCompatActivity {
	public static Activity activity;
	public static ArrayList<String> keys = new ArrayList<String>();
	/**
	 * Header row for the list. COLBAL is added only when the balance column is shown, and HDR is
	 * set to 1 to mark it as the header.
	 */
	public static HashMap<String,String> headerMap = new HashMap<String,String>();
	/**
	 * The two balance rows are the same map objects each time. They are cleared and refilled, not
	 * replaced, so a map already placed in rows changes with them.
	 */
	public static HashMap<String,String> openingRow = new HashMap<String,String>();
	public static HashMap<String,String> closingRow = new HashMap<String,String>();
	/**
	 * Rows handed to TransactionListAdapter: the header map first, then balance and transaction
	 * maps. populateRows clears it at the start of each run.
	 */
	private static ArrayList<HashMap<String,String>> rows = new ArrayList<HashMap<String,String>>();
	ArrayList<ContentValues> results;
	/**
	 * True from the start of a sync until doInBackground ends; syncTran checks it so a second tap
	 * does not start another task.
	 */
	static boolean syncing = false;
	static boolean showBalanceRow = false;
	private DatabaseAccess db; 
	/**
	 * Holds the filtered row query once buildQuery has run. populateRows appends ORDER BY and
	 * LIMIT to it, so buildQuery must run first.
	 */
	private String query = "";
	TransactionListAdapter adapter;
	public  static ArrayList<AccountInfo> accounts			 		= null;
	/**
	 * The list row last tapped, kept so onRestart can refresh that row's notes icon after the
	 * notes screen closes.
	 */
	public static View tappedView = null;
	public Context context;
	public ProgressDialog progressDialog;
	/**
	 * Used by SyncTask for the network check and both sync steps.
	 */
	DefaultActivity syncer = new DefaultActivity();
	
	ContentValues current = new ContentValues();
	ContentValues selected = new ContentValues();
	
	/**
	 * Sets syncing before the task starts so syncTran ignores further taps. It also resets
	 * BaseSyncActivity.success, so a failure from an earlier run does not block the transaction
	 * sync.
	 */
	public void startBackgroundTask(View v){
			syncing = true;
			BaseSyncActivity.success = true;
			new SyncTask().execute();	
	}
	
	/**
	 * Shows a non-cancelable dialog whose Ok button only closes it. Any exception, such as the
	 * title view not being found, is swallowed, and the dialog may then stay without the app
	 * typeface.
	 */
	public void showMessage(String message) {
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(message)
	               .setTitle(activity.getString(R.string.message))
	               .setCancelable(false)
	               .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                   }
	               });
	        AlertDialog alert = builder.create();
        	alert.show();
        	// The title view is looked up through the framework identifier alertTitle, because
        	// AlertDialog exposes no public id for it.
        	int titleId = activity.getResources().getIdentifier("alertTitle", "id", "android");
  	      	TextView title = (TextView) alert.findViewById(titleId);
  	      	title.setTypeface(AppSettings.appTypeface);  
  	      	TextView messageText = (TextView) alert.findViewById(android.R.id.message);
  	      	messageText.setTypeface(AppSettings.appTypeface);
        }catch(Exception e){
        	
        }
	}
	
	// Doubles single quotes so a value can sit inside an SQL string literal.
	private static String escapeSql(String value){
		return value.replace("'", "''");
	}
	
	/**
	 * Runs the count query, then builds the row query from the same intent extras and sets the
	 * header labels and balanceColumnMode. Each extra it reads is trimmed, so every filter extra
	 * must be present whenever FILTERFLG is 1. A missing one throws, and the catch leaves the
	 * method with whatever was built so far.
	 */
	public void buildQuery(){
		try{
			if (db == null){
				db = new DatabaseAccess(context);
			}
			// Loading the settings overwrites the selected account, so keep it.
			String defaultAccount = AppSettings.defaultAccountNumber;
			AppSettings.initSettings(db);
			AppSettings.defaultAccountNumber = defaultAccount; 
			// CALLEDFLG 0 marks a fresh start and resets paging to the first page. goNext and
			// goPrevious pass 1, so the offset they set is kept.
			if(getIntent().getExtras().getString("CALLEDFLG").trim().equalsIgnoreCase("0")){
				AppSettings.pageEnd = AppSettings.transactionViewCount;
		        AppSettings.pageOffset = 0;
				AppSettings.balanceColumnMode = 2;
			}
			db.openReadableDatabase();
			// This first query only counts the filtered rows, to give totalRowCount. The same filter
			// is built again below for the row query, so the two must be changed together.
			this.query = "SELECT COUNT(0) TRANCOUNT FROM LCODEPB_TRAN  WHERE TRAN_ACNUM = '"+AppSettings.defaultAccountNumber+"'";
			
			// FILTERFLG 1 adds the filter conditions. ALLFLG 0 limits by the date range, which
			// BETWEEN treats as inclusive at both ends. TRANTYPE C or D keeps only credits or
			// debits, and any other value keeps both.
			if(getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1")){
				if(getIntent().getExtras().getString("ALLFLG").trim().equalsIgnoreCase("0")){
					this.query = this.query +" AND TRAN_DATE BETWEEN '"+escapeSql(getIntent().getExtras().getString("FROMDATE").trim())+"' AND '"+escapeSql(getIntent().getExtras().getString("UPTODATE").trim())+"'";
				}
				if(!getIntent().getExtras().getString("REMARKS").trim().equalsIgnoreCase("")){
					this.query = this.query +" AND UPPER(TRAN_REMARKS1) LIKE '%"+escapeSql(getIntent().getExtras().getString("REMARKS").trim().toUpperCase())+"%'";
				}
				if(getIntent().getExtras().getString("TRANTYPE").trim().equalsIgnoreCase("C")){
					this.query = this.query +" AND TRAN_DRCR = 'C'";
				}else if(getIntent().getExtras().getString("TRANTYPE").trim().equalsIgnoreCase("D")){
					this.query = this.query +" AND TRAN_DRCR = 'D'";
				}
				// Each amount bound is applied only when its extra is non-blank, so either bound
				// can be used alone.
				if(!getIntent().getExtras().getString("TRANAMOUNT").trim().equalsIgnoreCase("")){
					this.query = this.query +" AND (CAST(TRAN_AMOUNT AS NUMBER) >= '"+escapeSql(getIntent().getExtras().getString("TRANAMOUNT"))+"')";
				}
				if(!getIntent().getExtras().getString("UPTOTRANAMOUNT").trim().equalsIgnoreCase("")){
					this.query = this.query +" AND (CAST(TRAN_AMOUNT AS NUMBER) <= '"+escapeSql(getIntent().getExtras().getString("UPTOTRANAMOUNT"))+"')";
				}	
			}
			results = db.queryRows(this.query);
			db.close();
			current.clear();
			// An empty result leaves totalRowCount at its earlier value.
			if (results.size()>0){
				current = results.get(0);
				AppSettings.totalRowCount = current.getAsInteger("TRANCOUNT");
			}
			
			// Same WHERE clause as the count query, selecting the columns that populateRows puts
			// into each row map.
			this.query = "SELECT " +
			 		"TRAN_CBSREFNUM," +
			 		"TRAN_DATE," +
			 		"TRAN_DRCR," +
			 		"TRAN_CHQ_NUM," +
					"TRAN_REMARKS1," +
					"TRAN_AMOUNT," +
					"TRAN_ACBAL," +
					"TRAN_CURR " +
					"FROM LCODEPB_TRAN WHERE TRAN_ACNUM = '"+AppSettings.defaultAccountNumber+"'";
			if(getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1")){
				if(getIntent().getExtras().getString("ALLFLG").trim().equalsIgnoreCase("0")){
					this.query = this.query +" AND TRAN_DATE BETWEEN '"+escapeSql(getIntent().getExtras().getString("FROMDATE").trim())+"' AND '"+escapeSql(getIntent().getExtras().getString("UPTODATE").trim())+"'";
				}
				if(!getIntent().getExtras().getString("REMARKS").trim().equalsIgnoreCase("")){
					this.query = this.query +" AND UPPER(TRAN_REMARKS1) LIKE '%"+escapeSql(getIntent().getExtras().getString("REMARKS").trim().toUpperCase())+"%'";
				}
				if(getIntent().getExtras().getString("TRANTYPE").trim().equalsIgnoreCase("C")){
					this.query = this.query +" AND TRAN_DRCR = 'C'";
				}else if(getIntent().getExtras().getString("TRANTYPE").trim().equalsIgnoreCase("D")){
					this.query = this.query +" AND TRAN_DRCR = 'D'";
				}
				if(!getIntent().getExtras().getString("TRANAMOUNT").trim().equalsIgnoreCase("")){
					this.query = this.query +" AND (CAST(TRAN_AMOUNT AS NUMBER) >= '"+escapeSql(getIntent().getExtras().getString("TRANAMOUNT"))+"')";
				}
				if(!getIntent().getExtras().getString("UPTOTRANAMOUNT").trim().equalsIgnoreCase("")){
					this.query = this.query +" AND (CAST(TRAN_AMOUNT AS NUMBER) <= '"+escapeSql(getIntent().getExtras().getString("UPTOTRANAMOUNT"))+"')";
				}
			}

			headerMap.clear();
			headerMap.put("COLDATE","Date");
			headerMap.put("COLCHQNO","Chq.No.");
			headerMap.put("COLPART","Particulars");
			headerMap.put("COLDR","Withdrawal");
			headerMap.put("COLCR","Deposit");
			headerMap.put("KEY","TRAN");
			headerMap.put("HDR","1");
			// Mode 5 leaves out the balance column and mode 6 shows it; populateRows fills COLBAL
			// only in mode 6.
			AppSettings.balanceColumnMode = 5;
			
			// With a filter, the balance column shows only when FILTERONLY is 1. Without a filter,
			// it follows the displayBalance setting.
			if(getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1")){
				if (getIntent().getExtras().getString("FILTERONLY").trim().equalsIgnoreCase("1")){
					AppSettings.balanceColumnMode = 6;
					headerMap.put("COLBAL","Balance");
				}else{
					AppSettings.balanceColumnMode = 5;
				}
			}else{
				if(AppSettings.displayBalance.trim().equalsIgnoreCase("1")){
					AppSettings.balanceColumnMode = 6;
					headerMap.put("COLBAL","Balance");
				}
			}
		}catch (Exception e){
		}finally {
			// db is still null if its constructor threw, so this close can throw; the catch keeps
			// that from escaping.
			try {
				db.close();
			}catch (Exception e){
					
			}
        }

	}
	
	public void goNext(){
		// The offset moves forward by one page. totalRowCount is the filtered total, so with 45 rows
		// and page size 20, going from offset 20 to 40 opens a new page, while going from 40 to 60
		// does not.
		AppSettings.pageOffset = (AppSettings.pageOffset + AppSettings.transactionViewCount);
		AppSettings.pageEnd = (AppSettings.pageOffset + AppSettings.transactionViewCount);
		// The new offset must still fall inside the filtered count, otherwise there is no further
		// page to show.
		if (AppSettings.totalRowCount > AppSettings.pageOffset){
			finish();
			Intent callNext;
			// The new MBook instance gets CALLEDFLG 1, so its buildQuery keeps the offset set here
			// instead of resetting it.
			callNext = new Intent(this.context, MBook.class);
			callNext.putExtra("CALLEDFLG", "1");
			callNext.putExtra("FILTERFLG", "0");
			// Filter extras are passed on only when this page was filtered, so the next page runs
			// the same WHERE clause; FIRSTSHARE is set to 0 for it.
			if(getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1")){
				callNext.putExtra("FILTERFLG", "1");
				callNext.putExtra("FROMDATE", getIntent().getExtras().getString("FROMDATE").trim());
				callNext.putExtra("UPTODATE", getIntent().getExtras().getString("UPTODATE").trim());
				callNext.putExtra("REMARKS", getIntent().getExtras().getString("REMARKS").trim());
				callNext.putExtra("TRANTYPE", getIntent().getExtras().getString("TRANTYPE").trim());
				callNext.putExtra("TRANAMOUNT", getIntent().getExtras().getString("TRANAMOUNT").trim());
				callNext.putExtra("UPTOTRANAMOUNT", getIntent().getExtras().getString("UPTOTRANAMOUNT").trim());
				callNext.putExtra("ALLFLG", getIntent().getExtras().getString("ALLFLG").trim());
				callNext.putExtra("FILTERONLY", getIntent().getExtras().getString("FILTERONLY").trim());
				callNext.putExtra("FIRSTSHARE", "0");
			}
			callNext.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			MBook.activity.startActivity(callNext);
			overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);
		}else{
			Toast.makeText(this.context, "No More Transactions...", Toast.LENGTH_LONG).show();
			// No page exists there, so the offset and end are put back to the current page's
			// values.
			AppSettings.pageOffset = (AppSettings.pageOffset - AppSettings.transactionViewCount);
			AppSettings.pageEnd = (AppSettings.pageOffset + AppSettings.transactionViewCount);
		}
	}	
	
	/**
	 * Steps back one page: from offset 20 with page size 20, the new offset 0 is allowed. From
	 * offset 0 it would be -20, so the offset is restored and a Start Page toast is shown.
	 */
	public void goPrevious(){
		AppSettings.pageOffset = (AppSettings.pageOffset - AppSettings.transactionViewCount);
		if (AppSettings.pageOffset >= 0){
			finish();
			Intent callNext;
			callNext = new Intent(this.context, MBook.class);
			callNext.putExtra("CALLEDFLG", "1");
			callNext.putExtra("FILTERFLG", "0");
			if(getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1")){
				callNext.putExtra("FILTERFLG", "1");
				callNext.putExtra("FROMDATE", getIntent().getExtras().getString("FROMDATE").trim());
				callNext.putExtra("UPTODATE", getIntent().getExtras().getString("UPTODATE").trim());
				callNext.putExtra("REMARKS", getIntent().getExtras().getString("REMARKS").trim());
				callNext.putExtra("TRANTYPE", getIntent().getExtras().getString("TRANTYPE").trim());
				callNext.putExtra("TRANAMOUNT", getIntent().getExtras().getString("TRANAMOUNT").trim());
				callNext.putExtra("UPTOTRANAMOUNT", getIntent().getExtras().getString("UPTOTRANAMOUNT").trim());
				callNext.putExtra("ALLFLG", getIntent().getExtras().getString("ALLFLG").trim());
				callNext.putExtra("FILTERONLY", getIntent().getExtras().getString("FILTERONLY").trim());
				callNext.putExtra("FIRSTSHARE", "0");
			}
			callNext.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			MBook.activity.startActivity(callNext);
			overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);
		}else{
			Toast.makeText(this.context, "Start Page...", Toast.LENGTH_LONG).show();
			AppSettings.pageOffset = (AppSettings.pageOffset + AppSettings.transactionViewCount);
		}
	}
	

	
	public void nextTran(View v){
		 this.goNext();
	}
	
	/**
	 * Reads the current page, builds the row maps for TransactionListAdapter, adding balance rows
	 * on the first and last pages, and binds the list. It needs the query that buildQuery left in
	 * the query field.
	 */
	public void populateRows(){
		try{
			rows.clear();
			if (db == null){
				db = new DatabaseAccess(context);
			}
			db.openReadableDatabase();
			String pagedQuery;
			// displayOrder 1 lists transactions in ascending reference order; any other value
			// lists them in descending order.
			if(AppSettings.displayOrder.trim().equalsIgnoreCase("1")){
				// Paging uses SQLite's "LIMIT offset,count" form, with pageOffset as the row
				// offset and transactionViewCount as the page size. With offset 40 and page size
				// 20, rows 41 to 60 of the filtered result are read.
				pagedQuery = this.query +" ORDER BY TRAN_CBSREFNUM ASC LIMIT "+AppSettings.pageOffset+","+AppSettings.transactionViewCount;
			}else{
				pagedQuery = this.query +" ORDER BY TRAN_CBSREFNUM DESC LIMIT "+AppSettings.pageOffset+","+AppSettings.transactionViewCount;
			}
			results = db.queryRows(pagedQuery);
			db.close();
			current.clear();
			rows.add(headerMap);
			for (int i=0; i < results.size(); i++){
				current = results.get(i);
				db.getColumnNames();
				HashMap<String,String> row =new HashMap<String,String> ();
				// First page: add the opening (ascending) or closing (descending) balance row on top
				if (AppSettings.pageOffset == 0 && i == 0){
					showBalanceRow = false;
					// Balance rows appear only when there is no filter or FILTERONLY is 1. An
					// ordinary filtered view would show balances that do not match its rows.
					if(getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1") &&
						!getIntent().getExtras().getString("FILTERONLY").trim().equalsIgnoreCase("1")){
						showBalanceRow = false;
					}else{
						showBalanceRow = true;
					}
					if(AppSettings.displayOrder.trim().equalsIgnoreCase("1") && showBalanceRow){				
						openingRow.clear();
						openingRow.put("KEY","TRAN");
						openingRow.put("OPCLGFLG","O");
						// TRAN_ACBAL is the balance after this transaction, so the opening balance
						// undoes it. A debit of 200 that left 300 gives 500, and a credit of 200
						// that left 300 gives 100.
						BigDecimal bal = new BigDecimal(current.getAsString("TRAN_ACBAL"));
						if (current.getAsString("TRAN_DRCR").trim().equalsIgnoreCase("D")){
							bal = bal.add(new BigDecimal(current.getAsString("TRAN_AMOUNT")));
						}else{
							bal = bal.subtract(new BigDecimal(current.getAsString("TRAN_AMOUNT")));
						}
						
						// A negative balance is marked D; zero or positive is marked C.
						if (bal.compareTo(new BigDecimal("0"))== -1){
							openingRow.put("OPDRCR","D");
						}else{
							openingRow.put("OPDRCR","C");
						}
						openingRow.put("COLPART","Opening Balance");
						if(AppSettings.balanceColumnMode == 6){
							openingRow.put("COLBAL",String.valueOf(bal));
						}
						openingRow.put("TRAN_CURR",String.valueOf(current.getAsString("TRAN_CURR")));
						rows.add(openingRow);
					}else if (showBalanceRow){
						selected.clear();
						selected = results.get(i);
						openingRow.clear();
						openingRow.put("KEY","TRAN");
						openingRow.put("OPCLGFLG","O");
						BigDecimal bal = new BigDecimal(current.getAsString("TRAN_ACBAL"));
						if (bal.compareTo(new BigDecimal("0"))== -1){
							openingRow.put("OPDRCR","D");
						}else{
							openingRow.put("OPDRCR","C");
						}
						openingRow.put("COLPART","Closing Balance");
						if(AppSettings.balanceColumnMode == 6){
							openingRow.put("COLBAL",String.valueOf(bal));
						}
						openingRow.put("TRAN_CURR",String.valueOf(current.getAsString("TRAN_CURR")));
						rows.add(openingRow);
						
					}
				}

				row.put("KEY","TRAN");
				row.put("COLDATE",DateFormatter.formatDate(current.getAsString("TRAN_DATE")));
				row.put("COLDATEUNFRMT",current.getAsString("TRAN_DATE"));
				row.put("COLCHQNO",current.getAsString("TRAN_CHQ_NUM"));
				row.put("COLPART",current.getAsString("TRAN_REMARKS1"));
				row.put("TRAN_DRCR",current.getAsString("TRAN_DRCR"));
				row.put("TRAN_CBSREFNUM",current.getAsString("TRAN_CBSREFNUM"));
				// The amount goes in the deposit column for C and in the withdrawal column for any
				// other TRAN_DRCR, with the other column set to an empty string.
				if (current.getAsString("TRAN_DRCR").trim().equalsIgnoreCase("C")){
					row.put("COLCR",AmountFormatter.formatAmount(current.getAsString("TRAN_AMOUNT"), current.getAsString("TRAN_CURR")));
					row.put("COLDR","");
				}else{
					row.put("COLCR","");
					row.put("COLDR",AmountFormatter.formatAmount(current.getAsString("TRAN_AMOUNT"), current.getAsString("TRAN_CURR")));
				}
				if(AppSettings.balanceColumnMode == 6){
					row.put("COLBAL",current.getAsString("TRAN_ACBAL"));
				}
				row.put("TRAN_CURR",String.valueOf(current.getAsString("TRAN_CURR")));

				rows.add(row);
				// Last page: add the closing (ascending) or opening (descending) balance row at the bottom
				if ((AppSettings.pageOffset + AppSettings.transactionViewCount) >= (AppSettings.totalRowCount) && i == (results.size() -1)){
					showBalanceRow = false;
					if(getIntent().getExtras().getString("FILTERFLG").trim().equalsIgnoreCase("1") &&
						!getIntent().getExtras().getString("FILTERONLY").trim().equalsIgnoreCase("1")){
						showBalanceRow = false;
					}else{
						showBalanceRow = true;
					}
					
					if(AppSettings.displayOrder.trim().equalsIgnoreCase("1") && showBalanceRow){
							selected = results.get(results.size()-1);
							closingRow.clear();
							closingRow.put("KEY","TRAN");
							closingRow.put("OPCLGFLG","C");
							// current is the last row read here, so its balance is the closing
							// balance as it stands.
							BigDecimal bal = new BigDecimal(current.getAsString("TRAN_ACBAL"));
							if (bal.compareTo(new BigDecimal("0"))== -1){
								closingRow.put("OPDRCR","D");
							}else{
								closingRow.put("OPDRCR","C");
							}
							closingRow.put("COLPART","Closing Balance");
							if(AppSettings.balanceColumnMode == 6){
								closingRow.put("COLBAL",String.valueOf(bal));
							}
							closingRow.put("TRAN_CURR",String.valueOf(current.getAsString("TRAN_CURR")));
							rows.add(closingRow);
					}else if (showBalanceRow){
							closingRow.clear();
							closingRow.put("KEY","TRAN");
							// In descending order the last row is the oldest, so this bottom row
							// is the opening balance, flagged O and worked back from that row's
							// amount in the same way as the top row.
							closingRow.put("OPCLGFLG","O");
							BigDecimal bal = new BigDecimal(current.getAsString("TRAN_ACBAL"));
							if (current.getAsString("TRAN_DRCR").trim().equalsIgnoreCase("D")){
								bal = bal.add(new BigDecimal(current.getAsString("TRAN_AMOUNT")));
							}else{
								bal = bal.subtract(new BigDecimal(current.getAsString("TRAN_AMOUNT")));
							}
							
							if (bal.compareTo(new BigDecimal("0"))== -1){
								closingRow.put("OPDRCR","D");
							}else{
								closingRow.put("OPDRCR","C");
							}
							closingRow.put("COLPART","Opening Balance");
							if(AppSettings.balanceColumnMode == 6){
								closingRow.put("COLBAL",String.valueOf(bal));
							}
							closingRow.put("TRAN_CURR",String.valueOf(current.getAsString("TRAN_CURR")));
							rows.add(closingRow);
						 }
				}
			}
			// A new adapter is built over rows on every call, so the list always shows the page
			// just read.
			ListView lv_slidermenuacc = (ListView) findViewById(R.id.list_slidermenuacc);
			adapter = new TransactionListAdapter(MBook.activity,rows,this.context);
			lv_slidermenuacc.setTag(1);
			lv_slidermenuacc.setItemsCanFocus(false);
			lv_slidermenuacc.setAdapter(adapter);
			lv_slidermenuacc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TextView lv_trandate,lv_cbsrefno,lv_trandateunfrmt,lv_tran_drbal,lv_tran_crbal,lv_tran_currcode;
					try {
						lv_trandate = (TextView) view.findViewById(R.id.lv_tran_date);
						lv_cbsrefno = (TextView) view.findViewById(R.id.lv_tran_cbsrefno);
						lv_trandateunfrmt = (TextView) view.findViewById(R.id.lv_tran_dateunfrmt);
						lv_tran_drbal = (TextView) view.findViewById(R.id.lv_tran_drbal);
						lv_tran_crbal = (TextView) view.findViewById(R.id.lv_tran_crbal);
						lv_tran_currcode = (TextView) view.findViewById(R.id.lv_tran_currcode);
						
						// The header row carries HDR in its reference field and has no notes to
						// open.
						if (lv_cbsrefno.getText().toString().equals("HDR")){
							return;
						}
						// Stored before the notes screen opens, so onRestart knows which row's
						// icon to update.
						tappedView = view;
					}catch (Exception e){
						return;
					}
					
					// The notes screen receives the row's date, reference, amounts and currency as
					// shown in the row's views, plus the unformatted date used to match notes.
					Intent intent = new Intent(context,Passbookudanotes.class); 
					intent.putExtra("ACNUM",AppSettings.defaultAccountNumber);
					intent.putExtra("TRNDATE",lv_trandate.getText().toString());
					intent.putExtra("CBSREFNO",lv_cbsrefno.getText().toString());
					intent.putExtra("TRNDATEUNFRMT",lv_trandateunfrmt.getText().toString());
					intent.putExtra("DB_AMT",lv_tran_drbal.getText().toString());
					intent.putExtra("CR_AMT",lv_tran_crbal.getText().toString());
					intent.putExtra("CURR_CODE",lv_tran_currcode.getText().toString());
					MBook.activity.startActivity(intent);
				}
			});
		}catch (Exception e){
		}finally {
			try {
				db.close();
			}catch (Exception e){
			
			}
        }
	}
	
	/**
	 * Ignored while a sync is running.
	 */
	public void syncTran(View v){
		if (!syncing){
			startBackgroundTask(v);
		}
	}
	public void searchTran(View v){
		Intent callNext;
		callNext = new Intent(this, PassbookFilter.class);
    	startActivity(callNext);
	}
	
	public void previousTran(View v){
		 this.goPrevious();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent;
		try{
			intent = new Intent(this.context, BranchDetails.class);
			startActivity(intent);
			finish();
			super.onBackPressed();
		}catch (Exception e){
			return;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 
		try {
		 	super.onCreate(savedInstanceState);
	        activity = this;
	        this.context= getApplicationContext();
	        applyLanguage();
	        setContentView(R.layout.passbook_main);
	        //Set ActionBar Style and Title Settings Begins...
	        try{
	        	getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
	        	getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        		getSupportActionBar().setCustomView(R.layout.header_layout);
        		TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitleId);
            	if (actionBarTitle != null){
            		actionBarTitle.setTextColor(getResources().getColor(R.color.bankcolor5));
					actionBarTitle.setText("[A/c No:"+AppSettings.defaultAccountNumber+"]");
            	} 
	        }catch (Exception e){
        		
	        }
	        //Set ActionBar Style and Title Settings Ends...
		
	        buildQuery();
	        populateRows();
        	adapter = new TransactionListAdapter(MBook.activity,rows,this.context);
        	TextView txtSearch =(TextView) findViewById(R.id.txt_search);
        	TextView txtSync =(TextView) findViewById(R.id.txt_sync);
        	TextView txtNext =(TextView) findViewById(R.id.txt_next);
        	TextView txtPrevious =(TextView) findViewById(R.id.txt_previous);
        	  
        	//Font Load Settings Starts
              txtSearch.setTypeface(AppSettings.appTypeface);
          	txtSync.setTypeface(AppSettings.appTypeface);
          	txtNext.setTypeface(AppSettings.appTypeface);
          	txtPrevious.setTypeface(AppSettings.appTypeface);
          //Font Load Settings Ends
            	
          	LinearLayout layout_previous=(LinearLayout)findViewById(R.id.layout_previous);
          	LinearLayout layout_next=(LinearLayout)findViewById(R.id.layout_next);
	    	// Next is shown when a later page starts inside the count: offset 20, page size 20 and
	    	// 45 rows gives 40 < 45, so it is visible.
	    	if((AppSettings.pageOffset + AppSettings.transactionViewCount) < 
					AppSettings.totalRowCount){
		           layout_next.setVisibility(View.VISIBLE);
		    }else{
		           layout_next.setVisibility(View.GONE);
		    }
		        
		    // Previous is shown when stepping back a page gives an offset of 0 or more: offset 20
		    // with page size 20 shows it, and offset 0 hides it.
		    if((AppSettings.pageOffset - AppSettings.transactionViewCount) >= 0){
		           layout_previous.setVisibility(View.VISIBLE);
		           
		    }else{
		           layout_previous.setVisibility(View.GONE);
		    } 
	        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	        
		}catch (Exception e){
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		if (tappedView != null){
			
			try{
				TextView lv_cbsrefno;
				TextView lv_trandateunfrmt;
				lv_cbsrefno = (TextView) tappedView.findViewById(R.id.lv_tran_cbsrefno);
				lv_trandateunfrmt = (TextView) tappedView.findViewById(R.id.lv_tran_dateunfrmt);
				
				if (db == null){
					db = new DatabaseAccess(context);
				}
				db.openReadableDatabase();
				results = db.queryRows("SELECT TRAN_UDAN_HEAD_CODE,TRAN_UDAN_NOTE FROM " +
						"LCODEPB_TRAN_UDANOTE WHERE TRAN_UDAN_ACNUM='"+AppSettings.defaultAccountNumber+"' " +
						"AND TRAN_UDAN_DATE = '"+lv_trandateunfrmt.getText().toString()+"' AND TRAN_UDAN_CBSREFNUM = '"+lv_cbsrefno.getText().toString() +"'");
				db.close();
				current.clear();
				ImageButton notesButton = (ImageButton) tappedView.findViewById(R.id.lv_tran_notes);
				if (results.size() > 0){
					notesButton.setVisibility(View.VISIBLE);
				}else{
					// INVISIBLE keeps the button's space, so the row layout does not shift.
					notesButton.setVisibility(View.INVISIBLE);
				}
			}catch (Exception e){
				// Returning here skips the reset of tappedView below, so the same row is checked
				// again on the next restart.
				return;
			}finally {
				try {
			    	db.close();
			    }catch (Exception e){
			    		
			    }
	        }

		}
		tappedView = null;
	}
	@Override
    protected void onResume() {
	    super.onResume();
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    // The screen closes only when the user id, IMEI, mobile number and encrypted MPIN are all
	    // null or empty.
	    if (	(AppSettings.loggedUserId == null || AppSettings.loggedUserId.equalsIgnoreCase(""))
	    	&&	(AppSettings.userImeiNumber == null || AppSettings.userImeiNumber.equalsIgnoreCase(""))
	    	&& 	(AppSettings.userMobileNumber == null || AppSettings.userMobileNumber.equalsIgnoreCase(""))
	    	&&	(AppSettings.encryptedMpin == null || AppSettings.encryptedMpin.equalsIgnoreCase(""))){
	    		this.finish();
		}
	}
    
  
  /**
   * Maps AppSettings.languageName to an Indian-language locale, with en-US as the default. It sets
   * that locale as the JVM default and on the application resources.
   */
  protected void applyLanguage(){
	    Configuration config;
		Locale locale = new Locale("en", "US");
		
		// String.valueOf turns a null name into the text "null", which matches no language, so the
		// en-US default is kept.
		if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Hindi")){
			locale = new Locale("hi", "IN");
		}else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Kannada")){
			locale = new Locale("kn", "IN");
		}else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Tamil")){
			locale = new Locale("ta", "IN");
		}else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Telugu")){
			locale = new Locale("te", "IN");
		}else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Marathi")){
			locale = new Locale("mr", "IN");
		}else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Assamese")){
			locale = new Locale("as", "IN");
		}else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Bengali")){
			locale = new Locale("bn", "IN");
		}else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Gujarati")){
			locale = new Locale("gu", "IN");
		}else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Oriya")){
			locale = new Locale("or", "IN");
		}else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Punjabi")){
			locale = new Locale("pa", "IN");
		}else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Malayalam")){
			locale = new Locale("ml", "IN");
		}
		Locale.setDefault(locale);
		config = new Configuration();
		config.locale = locale;
		getApplicationContext().getResources().updateConfiguration(config, null);
  }
  
  /**
   * Runs the two sync steps in the background and reports a status string, where null means
   * success. onPreExecute and onPostExecute run on the UI thread around it.
   */
  class SyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try{
				String resultStatus;
				// Transactions are synced only when the master-data sync leaves
				// BaseSyncActivity.success set to true. startBackgroundTask sets that flag before each run.
				if(syncer.isNetworkConnected()){
					 syncer.syncMasterData(context);
					 if (BaseSyncActivity.success){
						 syncer.syncTransactions(context);
					 }
					 // A null result means continue. A failed sync step, like the network failure,
					 // returns text.
					 resultStatus = BaseSyncActivity.success ? null : String.valueOf(BaseSyncActivity.errorMessage);
				}else{
					// syncing is also cleared in the finally block, so this line and that one
					// leave the same state.
					syncing = false;
					resultStatus =  "Network unavailable,Cannot Proceed"; 
				}
				return resultStatus;
			}catch (Exception e){
				return String.valueOf(e.getMessage());
			}finally {
				// Cleared on every path, including exceptions, so a later syncTran can start
				// again.
				syncing = false;
			}
		}
		 @Override
		 protected void onPostExecute(String result) {
			 try{
				 // A non-null result is a failure or error text. The dialog is closed and the
				 // message6 string is shown.
				 if(result!=null){
					 if (progressDialog != null)
						 progressDialog.dismiss();
					 activity.runOnUiThread(new Runnable(){ 
					        public void run() { 
					        	showMessage(activity.getString(R.string.message6));
					        } 
					    });
				 } else {
					 if (progressDialog != null){
						 try{
							 progressDialog.dismiss();
						 }catch(Exception e){
							 
						 }finally {
							// The paging reset and CALLEDFLG 0 make the new MBook start at its
							// first page with no filter. This happens only when progressDialog is
							// not null.
							AppSettings.pageOffset = 0;
							AppSettings.pageEnd = 0;
							Intent intent = new Intent(MBookNP.this, MBook.class);
							intent.putExtra("CALLEDFLG", "0");
							intent.putExtra("FILTERFLG", "0");
							MBookNP.this.finish();
							MBookNP.this.startActivity(intent);
					     }
					 }
				 }
			 }catch (Exception e){
				 
			 }
		 }
			 

		 @Override
		 protected void onPreExecute() {
			 try{
				 // The dialog is non-cancelable and indeterminate, so it stays up until
				 // onPostExecute dismisses it. Typeface errors are swallowed, as in showMessage.
				 progressDialog = new ProgressDialog(activity);
				 progressDialog.setTitle(context.getString(R.string.message17));
				 progressDialog.setMessage(context.getString(R.string.message18));
				 progressDialog.setCancelable(false);
				 progressDialog.setIndeterminate(true);
				 progressDialog.show();
				 int titleId = context.getResources().getIdentifier("alertTitle", "id", "android");
				 TextView title = (TextView) progressDialog.findViewById(titleId);
				 title.setTypeface(AppSettings.appTypeface);  
				 TextView messageText = (TextView) progressDialog.findViewById(android.R.id.message);
				 messageText.setTypeface(AppSettings.appTypeface);
			 }catch (Exception e){
				 
			 }
		 }
		 
	 }}
