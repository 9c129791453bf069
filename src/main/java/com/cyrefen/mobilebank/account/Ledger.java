/*
 * Lists the signed-in user's personal ledger heads from local tables, each with its current
 * balance. For each head, computeBalance starts from the opening balance in LCODEPB_UDA and
 * applies every row of LCODEPB_UDATRAN in UDAT_SL order, debits as minus and the rest as plus. It
 * returns a formatted amount and a type joined by "/". loadLedgerRows splits that result into the
 * static ledgerList maps that LedgerAdapter gets. Tapping a row stores its head in
 * AppSettings.selectedHead and opens UserDefViewTran.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnolin.ucombookhk.R;
import com.util.AmountFormatter;
import com.cyrefen.mobilebank.database.DatabaseAccess;
import app.settings.AppSettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class Ledger extends AppCompatActivity {
	public static String selectedAccount = "";
	ListView ledgerListView;
	LedgerAdapter ledgerAdapter;
	private DatabaseAccess dbHelper;
	HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Read once, when the class is loaded; later changes to AppSettings.defaultAccountNumber do
	 * not reach this field.
	 */
	static String defaultAccount = AppSettings.defaultAccountNumber;
	ContentValues values = new ContentValues();

	/**
	 * Static, so every Ledger instance shares it; loadLedgerRows clears it and fills it again.
	 */
	private static ArrayList<HashMap<String, String>> ledgerList = new ArrayList<HashMap<String, String>>();
    public Context appContext;
    public Activity activity;

	// Doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Example: an opening balance of 1000 with UDA_DRCR "C", followed by a D of 300 and a C of 50,
	 * comes to 750. A null or empty amount counts as zero.
	 */
	public String computeBalance(String Head){
		BigDecimal balance = new BigDecimal("0");

		// The shared values field may still hold data from an earlier call, so it is cleared first
		// and then replaced by the first matching row.
		values.clear();
		String sql = "SELECT * FROM LCODEPB_UDA WHERE UDA_USERID = '" + escapeSql(AppSettings.loggedUserId) + "' AND UDA_UDA_ACNUM = '" + escapeSql(Head) + "'";
		// The database is opened here because loadLedgerRows closes it after reading the heads and
		// before it calls this method.
		dbHelper.openReadableDatabase();
		ArrayList<ContentValues> rows = dbHelper.queryRows(sql);
		if (rows.size() > 0) {
			values = rows.get(0);
			BigDecimal amount = new BigDecimal("0");
			if (values.getAsString("UDA_OPBAL") != null && !values.getAsString("UDA_OPBAL").equalsIgnoreCase("")) {
				amount = new BigDecimal(values.getAsString("UDA_OPBAL"));

			}
			// Here the opening side is compared with case; the transaction loop below ignores
			// case.
			if (values.getAsString("UDA_DRCR").equals("D")) {
				balance = balance.subtract(amount);
			} else {
				balance = balance.add(amount);
			}
		}
		values.clear();
		String sql2 = "SELECT * FROM LCODEPB_UDATRAN WHERE UDAT_USERID = '" + escapeSql(AppSettings.loggedUserId) + "' AND UDAT_UDA_ACNUM = '"+ escapeSql(Head) + "' ORDER BY UDAT_SL" ;

		ArrayList<ContentValues> rows2 = dbHelper.queryRows(sql2);
		ContentValues detailTran = new ContentValues();
		for (int j = 0; j < rows2.size(); j++){

			detailTran = rows2.get(j);
			BigDecimal amount = new BigDecimal("0");

			if (detailTran.getAsString("UDAT_TRANAMT") != null && !detailTran.getAsString("UDAT_TRANAMT").equalsIgnoreCase("")) {
				amount = new BigDecimal(detailTran.getAsString("UDAT_TRANAMT"));
			}
			if (detailTran.getAsString("UDAT_DRCR").equalsIgnoreCase("D")) {
				balance = balance.subtract(amount);
			} else {
				balance = balance.add(amount);
			}
		}
		detailTran.clear();

		// A result below zero is labelled "POSITIVE", and zero or above is labelled "NEGATIVE":
		// -250 gives "POSITIVE".
		String balanceType = "NEGATIVE";
		if(balance.compareTo(new BigDecimal("0")) == -1){
			balanceType = "POSITIVE";
		}
		return AmountFormatter.formatAmount(balance + "", "INR") + "/" + balanceType;
	}
	
	public void addLedger(View view) {
		Intent i = new Intent(appContext, UserDefAddAcc.class);
		startActivity(i);
		finish();
	}
	
	public void barGraph(View view){
		
	}
	
	public void pieGraph(View view){
		new PieChartDialog().show(getSupportFragmentManager(), "PieGraphMain");
	}
	
	/**
	 * Builds one map per head in UDA_CURRCODE order, with LEADER_HEAD, LEADER_BALANCE and
	 * LEADER_BALANCE_TYPE taken from the two parts of computeBalance's result.
	 */
	public void loadLedgerRows(){
		ledgerList.clear();
		HashMap<String, String> map; 
		
		dbHelper.openReadableDatabase();
		ArrayList<ContentValues> headRows = dbHelper.queryRows("SELECT UDA_UDA_ACNUM, UDA_CURRCODE FROM LCODEPB_UDA WHERE UDA_USERID='" + escapeSql(AppSettings.loggedUserId) + "' ORDER BY UDA_CURRCODE");
		dbHelper.close();
		
		for (int i = 0; i < headRows.size(); i++){
			String ledgerHead = headRows.get(i).getAsString("UDA_UDA_ACNUM");
			// Each head runs its own two queries through computeBalance, so the work grows with
			// the number of heads.
			String Balance = computeBalance(ledgerHead);
			String[] balanceDetails = Balance.split("/");

			map = new HashMap<String, String>();
			map.put("LEADER_HEAD", ledgerHead);
			map.put("LEADER_BALANCE", balanceDetails[0]);
			map.put("LEADER_BALANCE_TYPE", balanceDetails[1]);
			
			ledgerList.add(map);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			finish();
			super.onBackPressed();
		} catch (Exception e) {

		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.ledger_main);

            appContext = this.getApplicationContext();
            dbHelper = new DatabaseAccess(appContext);
            activity = this;

            this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.bankcolor4)));
            this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            this.getSupportActionBar().setCustomView(R.layout.header_layout);
            TextView headerText = (TextView)findViewById(R.id.actionBarTitleId);
            if (headerText != null) {
                headerText.setTextColor(getResources().getColor(R.color.bankcolor5));
                headerText.setText("PERSONAL LEDGER");
            }

            TextView ledgerText = (TextView)findViewById(R.id.txt_addLedger);
            TextView barGraphText = (TextView)findViewById(R.id.txt_barGraph);
            TextView pieGraphText = (TextView)findViewById(R.id.txt_pieGraph);
            ledgerText.setTypeface(AppSettings.appTypeface);
            barGraphText.setTypeface(AppSettings.appTypeface);
            pieGraphText.setTypeface(AppSettings.appTypeface);

			// The list has to be filled before the adapter below is given ledgerList.
			loadLedgerRows();
			ledgerAdapter = new LedgerAdapter(appContext, R.layout.offers_sub, ledgerList);
			ledgerListView = (ListView) findViewById(R.id.listinfos);

			ledgerListView.setTag(1);
			// Keeps focus off the row contents, so a tap reaches the item click listener.
			ledgerListView.setItemsCanFocus(false);
			ledgerListView.setAdapter(ledgerAdapter);
			ledgerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// The head code is the text of the row's description view; it is stored in
						// AppSettings and also passed as the HEAD_CODE extra.
						TextView tv = (TextView) view.findViewById(R.id.description);
                        AppSettings.selectedHead = tv.getText().toString();
						Intent i = new Intent(appContext, UserDefViewTran.class);
						i.putExtra("HEAD_CODE", tv.getText());
						startActivity(i);
						finish();
					} catch (Exception ex) {}
				}
			});
		} catch (Exception ex) {
			// Any failure during setup is reported in a toast with the exception's message.
			Toast.makeText(this, "Could not load the ledger: " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Leave the screen once no session values are left
        if (AppSettings.loggedUserId == null || AppSettings.loggedUserId.equalsIgnoreCase("")) {
            // The checks are nested, so the screen closes only when all four values are empty; a
            // set mobile number alone keeps it open.
            if (AppSettings.userImeiNumber == null || AppSettings.userImeiNumber.equalsIgnoreCase("")) {
                if (AppSettings.userMobileNumber == null || AppSettings.userMobileNumber.equalsIgnoreCase("")) {
                    if (AppSettings.encryptedMpin == null || AppSettings.encryptedMpin.equalsIgnoreCase("")) {
                        finish();
                    }
                }
            }
        }
    }
}
