/*
 * Screen for a request with service type "DDR": it collects a payee name, a payable-at place and
 * an amount against one of the user's accounts. onCreate builds the form and fills the account
 * spinner from the local database through loadAccounts. The save handler requires all three fields
 * before it calls startBackgroundTask. runBackgroundTask reads the static view fields, sends the
 * values with the executor token "DSB_REQUEST" and shows the server's DISPLAY_MSG or an error.
 * onResume closes the screen when no session details are held.
 */
package com.cyrefen.mobilebank.account;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.data.StringMap;
import app.net.ServerConnector;
import app.settings.AppSettings;
import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class DsbRequestDD extends BaseSyncActivity {

	TextView accountLabel;
	TextView payeeLabel;
	TextView payableAtLabel;

	TextView amountLabel;

	/**
	 * Static, like the three EditText fields below. Each onCreate overwrites them, so they refer
	 * to the most recently created instance's views, and runBackgroundTask reads them from there.
	 */
	static Spinner accountSpinner;
	static ArrayList<ContentValues> accountRows;
	private static DatabaseAccess db;

	public Context context;
	public Activity activity;

	static ContentValues row = new ContentValues();

	final Calendar calendar = Calendar.getInstance();
	int year = calendar.get(Calendar.YEAR);
	int month = calendar.get(Calendar.MONTH);
	int day = calendar.get(Calendar.DAY_OF_MONTH);
	HashMap<String, String> valuesMap = new HashMap<String, String>();
	String pendingText2 = "";
	String title = "";
	static EditText amountField;
	static EditText payableAtField;
	static EditText payeeNameField;

	String typeText = "";
	String extraText = "";

	public DsbRequestDD() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception here is swallowed, leaving the later setup steps, such as the click
		// listeners, undone.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dsb_requestdd);
			context = this.getApplicationContext();
			db = new DatabaseAccess(context);
			activity = this;

			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.header_layout);

			// A missing extras bundle throws here and skips the rest of the setup through the
			// empty catch.
			title = getIntent().getExtras().getString("TITLE");

			TextView headerTextView = (TextView) findViewById(R.id.actionBarTitleId);
			if (headerTextView != null) {
				headerTextView.setTextColor(getResources().getColor(R.color.bankcolor5));
				headerTextView.setText(title);
			}

			accountLabel = (TextView) findViewById(R.id.lblacc_num);
			payeeLabel = (TextView) findViewById(R.id.lblpayeename);
			payableAtLabel = (TextView) findViewById(R.id.lblpayableat);
			amountLabel = (TextView) findViewById(R.id.lblamount);
			payableAtField = (EditText) findViewById(R.id.txtpayableat);
			payeeNameField = (EditText) findViewById(R.id.txtpayeename);
			amountField = (EditText) findViewById(R.id.txtamount);

			accountSpinner = (Spinner) findViewById(R.id.txtacc_num);

			loadAccounts();

			Button saveButton = (Button) findViewById(R.id.btnSave);
			Button cancelButton = (Button) findViewById(R.id.btnCancel);

			accountLabel.setTypeface(AppSettings.appTypeface);
			payeeLabel.setTypeface(AppSettings.appTypeface);
			payableAtLabel.setTypeface(AppSettings.appTypeface);
			amountLabel.setTypeface(AppSettings.appTypeface);
			saveButton.setTypeface(AppSettings.appTypeface);
			cancelButton.setTypeface(AppSettings.appTypeface);

			saveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					// Checks run in order payee, payable at, then amount, and only the first empty
					// field is reported. Values made only of spaces pass and are sent trimmed to
					// empty.
					if (payeeNameField.getText().toString().equalsIgnoreCase("")) {
						showMessageDialog(9, activeContext.getString(R.string.message), "Please Enter Payee name");

					} else if (payableAtField.getText().toString().equalsIgnoreCase("")) {
						showMessageDialog(9, activeContext.getString(R.string.message), "Please Enter Payable At");

					} else if (amountField.getText().toString().equalsIgnoreCase("")) {
						showMessageDialog(9, activeContext.getString(R.string.message), "Please Enter Amount");
					} else {
						startBackgroundTask(view);
					}
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finish();
				}
			});

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		} catch (Exception e) {
		}

	}

	/**
	 * Same query and flow as in the cash request screen. The account list is rebuilt from the
	 * local table on each call, and a failure leaves the spinner without an adapter.
	 */
	public void loadAccounts() {
		ArrayList<String> list = new ArrayList<String>();

		try {
			db.openReadableDatabase();
			String sql = "SELECT USERACS_FULLACNUM FROM LCODEPB_USERACS ORDER BY USERACS_ACTYPE,USERACS_FULLACNUM";

			accountRows = db.queryRows(sql);
			db.close();
			row.clear();

			for (int i = 0; i < accountRows.size(); i++) {
				row = accountRows.get(i);
				String accNum = row.getAsString("USERACS_FULLACNUM");

				list.add(accNum);
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			accountSpinner.setAdapter(adapter);

		} catch (Exception e) {
		}

	}

	@Override
	public void runBackgroundTask() {
		try {
			Boolean checkConnection = isNetworkConnected();

			if (checkConnection) {
				AppSettings.isLocationEnabled = true;

				StringMap sendMap = new StringMap();
				final ServerConnector connector = new ServerConnector();
				connector.setExecutorToken("DSB_REQUEST");

				// With no account selected, getSelectedItem() is null and String.valueOf turns it
				// into the text "null", which is sent as the account number.
				sendMap.put("ACCOUNT_NUMBER", String.valueOf(accountSpinner.getSelectedItem()).trim());
				// The service type is fixed here, while the executor token is the same one the
				// cash and cheque book screen uses.
				sendMap.put("SERVICE_TYPE", "DDR");
				sendMap.put("PAYEE_NAME", payeeNameField.getText().toString().trim());
				sendMap.put("PAYEE_CITY", payableAtField.getText().toString().trim());
				sendMap.put("TRAN_AMOUNT", amountField.getText().toString().trim());

				connector.send(sendMap);

				// The error text comes from the connector. The amount field is cleared on the UI
				// thread, while the payee fields keep their text.
				if (connector.hasError()) {
					showMessageDialog(9, "Error", connector.getErrorMessage());
					activity.runOnUiThread(new Runnable() {
						public void run() {

							amountField.setText("");
						}
					});

				} else {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// Parse failures, a missing "record" object or a missing DISPLAY_MSG
							// are all caught here with no dialog, so the user sees no response.
							try {
								String responseXml = connector.getResponseXml();

								JSONObject responseJson = (JSONObject) ((JSONObject) new JSONParser().parse(responseXml)).get("record");
								showFatalError(responseJson.get("DISPLAY_MSG").toString());

							} catch (Exception e) {
							}
						}
					});
				}
			} else {
				// No network: a message from string resources is shown and nothing is sent.
				showMessageDialog(9, activeContext.getString(R.string.message), activeContext.getString(R.string.message20));
			}
		} catch (Exception e) {
			showMessageDialog(9, "Error", "Device Access Error");
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Finishes only when all four session values are null or empty; any one of them set keeps the
	 * screen open.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Leave the screen when no session details are set
		if ((AppSettings.loggedUserId == null || AppSettings.loggedUserId.equalsIgnoreCase("")) && (AppSettings.userImeiNumber == null || AppSettings.userImeiNumber.equalsIgnoreCase("")) && (AppSettings.userMobileNumber == null || AppSettings.userMobileNumber.equalsIgnoreCase("")) && (AppSettings.encryptedMpin == null || AppSettings.encryptedMpin.equalsIgnoreCase(""))) {
			finish();
		}
	}
}
