/*
 * Builds one of three home pages, chosen by the position passed to newInstance: a grid of seven
 * menu tiles, an account list read from the local database, or a grid of service-request tiles.
 * The position is read from the arguments in onCreate, which runs before onCreateView, so the
 * layout choice depends on newInstance having set those arguments. On the account page,
 * setupAccountList creates the database helper, and loadAccounts then turns the query rows into
 * the static accountItems list that the adapter shows. Every tile tap lands in onClick, which maps
 * the view id to an activity and starts it.
 */
package com.jalnolin.ucombookhk;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.settings.AppSettings;
import com.util.AmountFormatter;
import com.util.DateFormatter;
import com.cyrefen.calendar.HolidayCalendar;
import com.cyrefen.mobilebank.account.AccountDetails;
import com.cyrefen.mobilebank.account.AccountListAdapter;
import com.cyrefen.mobilebank.account.AcStatement;
import com.cyrefen.mobilebank.account.BranchDetails;
import com.cyrefen.mobilebank.account.DsbRequest;
import com.cyrefen.mobilebank.account.DsbRequestDD;
import com.cyrefen.mobilebank.account.DsbRequestKycLcs;
import com.cyrefen.mobilebank.account.DsbViewandClose;
import com.cyrefen.mobilebank.account.Ledger;
import com.cyrefen.mobilebank.account.SettingMain;
import com.cyrefen.mobilebank.account.UserProfile;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

	private static ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
	/**
	 * Static, so all HomeFragment instances share it; accountItems is the list handed to the
	 * account adapter, and loadAccounts rebuilds it in place.
	 */
	private static ArrayList<HashMap<String, String>> accountItems = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Set by setupAccountList before loadAccounts uses it; loadAccounts opens and closes it around
	 * its single query.
	 */
	private static DatabaseAccess accountDb;
	/**
	 * accountRows holds the rows of the latest query; currentRow is reassigned to each of those
	 * rows in turn while loadAccounts walks them.
	 */
	static ArrayList<ContentValues> accountRows;
	static ContentValues currentRow = new ContentValues();

	/**
	 * The position travels in the arguments bundle so it can be read back in onCreate, which sets
	 * the field used to choose the layout.
	 */
	public static HomeFragment newInstance(int position) {
		HomeFragment f = new HomeFragment();

		Bundle b = new Bundle();
		b.putInt("position", position);

		f.setArguments(b);

		return f;
	}

	/**
	 * 0 selects the menu grid, 1 the account list, and any other value the service-request grid;
	 * it is set in onCreate from the arguments.
	 */
	private int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (position == 0) {
			// Each tile registers this fragment as its click listener, so taps are resolved in
			// onClick by view id.
			View v = inflater.inflate(R.layout.home_screen1, container, false);
			RelativeLayout btn1 = (RelativeLayout) v.findViewById(R.id.btnmenu1);
			btn1.setOnClickListener(this);
			
			RelativeLayout btn2 = (RelativeLayout) v.findViewById(R.id.btnmenu2);
			btn2.setOnClickListener(this);

			RelativeLayout btn3 = (RelativeLayout) v.findViewById(R.id.btnmenu3);
			btn3.setOnClickListener(this);

			RelativeLayout btn4 = (RelativeLayout) v.findViewById(R.id.btnmenu4);
			btn4.setOnClickListener(this);
			
			RelativeLayout btn5 = (RelativeLayout) v.findViewById(R.id.btnmenu5);
			btn5.setOnClickListener(this);

			RelativeLayout btn6 = (RelativeLayout) v.findViewById(R.id.btnmenu6);
			btn6.setOnClickListener(this);

			RelativeLayout btn7 = (RelativeLayout) v.findViewById(R.id.btnmenu7);
			btn7.setOnClickListener(this);
			
			final TextView branchLabel = (TextView) v
					.findViewById(R.id.lblmenu1);
			
			final TextView ledgerLabel = (TextView) v
					.findViewById(R.id.lblmenu2);
			
			final TextView statementLabel = (TextView) v
					.findViewById(R.id.lblmenu3);
			
			final TextView profileLabel = (TextView) v
					.findViewById(R.id.lblmenu4);
			
			final TextView mpinLabel = (TextView) v
					.findViewById(R.id.lblmenu5);
			
			final TextView settingsLabel = (TextView) v
					.findViewById(R.id.lblmenu6);
			
			branchLabel.setTypeface(AppSettings.appTypeface);
			ledgerLabel.setTypeface(AppSettings.appTypeface);
			settingsLabel.setTypeface(AppSettings.appTypeface);
		    mpinLabel.setTypeface(AppSettings.appTypeface);
			profileLabel.setTypeface(AppSettings.appTypeface);
			statementLabel.setTypeface(AppSettings.appTypeface);
			return v;
		} else if (position == 1){
			
			// The account page has no tiles; its list and refresh time are wired up in
			// setupAccountList.
			View v = inflater.inflate(R.layout.home_screen2, container, false);
			
			setupAccountList(v);
			return v;
		} else {
			// Any position other than 0 or 1 lands here, for example 2 or a negative value.
			View v = inflater.inflate(R.layout.home_screen3, container, false);
			RelativeLayout btn1 = (RelativeLayout) v.findViewById(R.id.dsbreq);
			btn1.setOnClickListener(this);
			
			RelativeLayout btn2 = (RelativeLayout) v.findViewById(R.id.dsbhist);
			btn2.setOnClickListener(this);

			RelativeLayout btn3 = (RelativeLayout) v.findViewById(R.id.dsbclose);
			btn3.setOnClickListener(this);

			RelativeLayout btn4 = (RelativeLayout) v.findViewById(R.id.dsbckbqreq);
			btn4.setOnClickListener(this);
			
			RelativeLayout btn5 = (RelativeLayout) v.findViewById(R.id.dsbdd);
			btn5.setOnClickListener(this);

			RelativeLayout btn6 = (RelativeLayout) v.findViewById(R.id.dsbkyc);
			btn6.setOnClickListener(this);
			
			RelativeLayout btn7 = (RelativeLayout) v.findViewById(R.id.dsblcs);
			btn7.setOnClickListener(this);
			
			final TextView depositLabel = (TextView) v
					.findViewById(R.id.lbldsbreq);
			
			final TextView withdrawalLabel = (TextView) v
					.findViewById(R.id.lbldsbhist);
			
			final TextView closeLabel = (TextView) v
					.findViewById(R.id.lbldsbclose);
			
			final TextView chequeBookLabel = (TextView) v
					.findViewById(R.id.lblckbqreq);
			
			final TextView ddLabel = (TextView) v
					.findViewById(R.id.lbldsbdd);
			
			final TextView kycLabel = (TextView) v
					.findViewById(R.id.lbldsbkyc);
			
			depositLabel.setTypeface(AppSettings.appTypeface);
			withdrawalLabel.setTypeface(AppSettings.appTypeface);
			kycLabel.setTypeface(AppSettings.appTypeface);
		    ddLabel.setTypeface(AppSettings.appTypeface);
			chequeBookLabel.setTypeface(AppSettings.appTypeface);
			closeLabel.setTypeface(AppSettings.appTypeface);
			
			return v;
			
		}
	}
	
	/**
	 * Fills accountItems from the database. Rows come ordered by ACTYPE_CLASS descending, then by
	 * ACTYPE_NAME descending, then by account number, so each type name is one run of rows.
	 */
	public void loadAccounts() {
		
		// Cleared first so that a repeated call rebuilds the list instead of appending a second
		// copy.
		accountItems.clear();
		
		// Needs accountDb set by setupAccountList; if loadAccounts runs first, this call throws
		// NullPointerException.
		accountDb.openReadableDatabase();
		
		accountRows = accountDb.queryRows("SELECT ACTYPE_NAME,ACTYPE_CLASS, USERACS_FULLACNUM, USERACS_BAL, USERACS_CURRCODE FROM LCODEPB_USERACS, G_LCODEPB_ACTYPE"
		+" WHERE  ACTYPE_CODE = USERACS_ACTYPE ORDER BY ACTYPE_CLASS DESC, ACTYPE_NAME DESC, USERACS_FULLACNUM ASC ");
		
			
		accountDb.close();
	
		currentRow.clear();
		
		String lastTypeName = "";
		
		// A separator row is inserted whenever the account type name changes
		for (int i = 0; i < accountRows.size(); i++) {
			currentRow = accountRows.get(i);
			// The first row always starts a group because lastTypeName begins empty. Worked
			// example: rows typed Savings, Savings, Current give five items: a SEP entry named
			// Savings, two account entries, a SEP entry named Current, and one account entry.
			if (lastTypeName.equals("") || !lastTypeName.equals(currentRow.get("ACTYPE_NAME"))) {
				HashMap<String, String> o = new HashMap<String, String>();
					// A null ACTYPE_NAME, ACTYPE_CLASS, USERACS_BAL or USERACS_CURRCODE throws
					// here, and setupAccountList's outer catch then leaves the list without an
					// adapter and says so.
					o.put("NAME", currentRow.get("ACTYPE_NAME").toString());
					o.put("KEY", "SEP");
					accountItems.add(o);
					lastTypeName = "" + currentRow.get("ACTYPE_NAME");
			}
		
				// Every row, including the first of a group, also adds one account entry. KEY
				// carries the type class, NAME the full account number, BALANCE the amount
				// formatted with the row's currency code, and UNFORMAT_BAL the raw balance.
				HashMap<String, String> o = new HashMap<String, String>();
				o.put("KEY", "" + currentRow.get("ACTYPE_CLASS"));
				// Concatenating with an empty string turns a null account number into the text
				// "null" instead of throwing.
				o.put("NAME", "" + currentRow.get("USERACS_FULLACNUM"));
				o.put("MAIN", "1");
				o.put("ACTYPE_CLASS", "" + currentRow.get("ACTYPE_CLASS").toString());
				o.put("UNFORMAT_BAL", currentRow.get("USERACS_BAL").toString());
				o.put("BALANCE", AmountFormatter.formatAmount("" + currentRow.get("USERACS_BAL"), currentRow.get("USERACS_CURRCODE").toString()));
				o.put("USERACS_CURRCODE", currentRow.get("USERACS_CURRCODE").toString());
				
				accountItems.add(o);
			}
		}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the position stored by newInstance, so the fragment must be created through that
		// method for getArguments to return a bundle.
		position = getArguments().getInt("position");
	}
	
	/**
	 * Wires the account page: it creates the database helper from the view's context, shows the
	 * last sync time, fills accountItems through loadAccounts, and attaches the adapter and the
	 * click handler. An exception in these steps skips the rest and is shown as a long toast
	 * carrying its message.
	 */
	public void setupAccountList(View v) {
		try{
	
		// Must come before loadAccounts, which reads accountDb.
		accountDb = new DatabaseAccess(v.getContext());
		TextView syncTime = (TextView) v.findViewById(R.id.syncTime);
		
		try {

			// lastSyncTime is expected as a day and a time separated by a space; the day is
			// reformatted by DateFormatter and the time is shown as is. A null value, or one
			// without a space, throws here and is ignored, so the label keeps its layout text.
			String arr[] = AppSettings.lastSyncTime.split(" ");

			String day = arr[0];
			String time = arr[1];
			
			
			syncTime.setText("Last Refreshed at : " + DateFormatter.formatDate(day).toString() + " " +time);
		} catch (Exception e) {
		}
		// Called after the helper exists and before the adapter is built, so the adapter starts
		// out with the fresh items.
		loadAccounts();
		ListView accountList = (ListView) v.findViewById(R.id.list_slidermenuacc);
		AccountListAdapter accountAdapter = new AccountListAdapter(getActivity(), accountItems, getActivity());
		accountList.setTag(1);
		accountList.setItemsCanFocus(false);
		accountList.setAdapter(accountAdapter);
		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				try {
					// The key and header text are read back from the tapped row's views, not from
					// accountItems.
					TextView keyV = (TextView) view
							.findViewById(R.id.txt_set_key);
					TextView nameV = (TextView) view
							.findViewById(R.id.lv_item_header);

					String key = keyV.getText().toString();

					// A row whose key text is empty opens nothing.
					if (key.equals("")) {

						return;
					}

					// Stored in static fields of AccountDetails just before that activity starts;
					// a failure while reading the views returns without starting it.
					AccountDetails.accountNumber = nameV.getText().toString();
					AccountDetails.accountKind = keyV.getText().toString();

				} catch (Exception e) {
					return;
				}

				Intent detailsIntent= new Intent(view.getContext(),
						AccountDetails.class);
				startActivity(detailsIntent);
				return;
			}
		});
	}catch (Exception e){
		Toast.makeText(getActivity(), "Could not load the accounts: " + e.getMessage(), Toast.LENGTH_LONG).show();
	}
		
	}
		
		
	
	
	
	/**
	 * Maps the tapped view id to the activity to start; an id not listed reaches default and
	 * starts nothing.
	 */
	@Override
	public void onClick(View v) {
		
		Intent intent = null;
		int id = v.getId();
		switch(id) {
		
		case R.id.btnmenu1:
			intent = new Intent(getActivity(), BranchDetails.class);
			break;
			
		case R.id.btnmenu2:
			intent = new Intent(getActivity(), Ledger.class);
			break;
			
		case R.id.btnmenu3:
			intent = new Intent(getActivity(), AcStatement.class);
			break;
			
		case R.id.btnmenu4:
			intent = new Intent(getActivity(), UserProfile.class);
			break;
			
		case R.id.btnmenu5:
			// These two cases finish the host activity after starting the next screen, and they
			// return early to skip the shared startActivity below.
			intent = new Intent(getActivity(), ChangeMpin.class);
			startActivity(intent);
			getActivity().finish();
			return;
			
		case R.id.btnmenu6:
			intent = new Intent(getActivity(), SettingMain.class);
			startActivity(intent);
			getActivity().finish();
			return;

		case R.id.btnmenu7:
			intent = new Intent(getActivity(), HolidayCalendar.class);
			break;
			
		case R.id.dsbreq:
			// Several tiles share the DsbRequest screen and are told apart by their TITLE and TYPE
			// extras: cd, cw and cb here, while kyc and lcs go to DsbRequestKycLcs.
			intent = new Intent(getActivity(), DsbRequest.class);
			intent.putExtra("TITLE", "Cash Deposit");
			intent.putExtra("TYPE", "cd");
			break;
			
		case R.id.dsbhist:
			intent = new Intent(getActivity(), DsbRequest.class);
			intent.putExtra("TITLE", "Cash Withdrawal");
			intent.putExtra("TYPE", "cw");
			break;
			
		case R.id.dsbdd:
			intent = new Intent(getActivity(), DsbRequestDD.class);
			intent.putExtra("TITLE", "DD request");
			break;
			
		case R.id.dsblcs:
			intent = new Intent(getActivity(), DsbRequestKycLcs.class);
			intent.putExtra("TITLE", "Life Certification Submission");
			intent.putExtra("TYPE", "lcs");
			break;
			
		case R.id.dsbckbqreq:
			intent = new Intent(getActivity(), DsbRequest.class);
			intent.putExtra("TITLE", "Cheque Book request");
			intent.putExtra("TYPE", "cb");
			break;
			
		case R.id.dsbkyc:
			intent = new Intent(getActivity(), DsbRequestKycLcs.class);
			intent.putExtra("TITLE", "KYC Document");
			intent.putExtra("TYPE", "kyc");
			break;
			
		case R.id.dsbclose:
			intent = new Intent(getActivity(), DsbViewandClose.class);
			break;

		default:
			return;
		}
		
		// Reached only by cases that break, each of which has set intent.
		startActivity(intent);
	}

	

	
}
