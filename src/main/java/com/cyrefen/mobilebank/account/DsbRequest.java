/*
 * Screen for a cash or cheque book service request on one of the user's accounts; the "TYPE"
 * intent extra selects which form appears. onCreate shows the amount field for "cd" or "cw" and
 * the cheque book spinner for "cb", then fills the account spinner through loadAccounts. The save
 * handler checks input and sets serviceType, a field that runBackgroundTask reads, before it calls
 * startBackgroundTask. runBackgroundTask sends the account, service type and amount with the
 * executor token "DSB_REQUEST" and shows either the server's DISPLAY_MSG or an error. onResume
 * closes the screen when no session details are held.
 */
package com.cyrefen.mobilebank.account;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class DsbRequest extends BaseSyncActivity {

	TextView accountLabel;
	TextView serviceLabel;
	TextView amountLabel;
	Spinner accountSpinner;
	Spinner chequeBookSpinner;
	/**
	 * Static, so every instance shares it; each loadAccounts call replaces it with the rows just
	 * queried.
	 */
	static ArrayList<ContentValues> accountRows;
	private static DatabaseAccess db;
	public Context context;
	public Activity activity;
	/**
	 * Static holder that loadAccounts points at each queried row in turn while it builds the
	 * spinner list.
	 */
	static ContentValues row = new ContentValues();
	HashMap<String, String> valuesMap = new HashMap<String, String>();
	HashMap<String, String> labelMap = new HashMap<String, String>();

	final Calendar calendar = Calendar.getInstance();
	int year = calendar.get(Calendar.YEAR);
	int month = calendar.get(Calendar.MONTH);
	int day = calendar.get(Calendar.DAY_OF_MONTH);
	HashMap<String, String> optionsMap = new HashMap<String, String>();
	/**
	 * Labels for the cheque book spinner. runBackgroundTask sends "10" for position 0 and "20" for
	 * position 1, so changes to this array must match those branches.
	 */
	private static final String[] amounts = { "10", "20" };
	/**
	 * Set in the save handler to "CD", "CW" or "CQBR". For a TYPE outside cd/cw/cb it keeps its
	 * previous value, which starts as "".
	 */
	String serviceType = "";
	String title = "";
	EditText amountField;

	String statusText = "";
	String type = "";
	private Typeface typeface;
	LinearLayout chequeLayout, amountLayout;

	public DsbRequest() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any exception in this block is swallowed. Every step after the failing one is skipped
		// and the screen stays half set up, for example with no click listeners.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dsb_request);
			context = this.getApplicationContext();
			db = new DatabaseAccess(context);
			activity = this;

			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
			getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			getSupportActionBar().setCustomView(R.layout.header_layout);

			// Needs both extras. A missing extras bundle, or a null TYPE reaching equalsIgnoreCase
			// below, throws and lands in the empty catch.
			title = getIntent().getExtras().getString("TITLE");
			type = getIntent().getExtras().getString("TYPE");

			TextView headerTextView = (TextView) findViewById(R.id.actionBarTitleId);
			if (headerTextView != null) {
				headerTextView.setTextColor(getResources().getColor(R.color.bankcolor5));
				headerTextView.setText(title);
			}

			// Both sections start hidden and only the matching one is shown. A TYPE other than cd,
			// cw or cb leaves both hidden.
			chequeLayout = (LinearLayout) findViewById(R.id.chbkLay);
			chequeLayout.setVisibility(LinearLayout.GONE);
			amountLayout = (LinearLayout) findViewById(R.id.amountLay);
			amountLayout.setVisibility(LinearLayout.GONE);

			if (type.equalsIgnoreCase("cd") || type.equalsIgnoreCase("cw")) {
				amountLayout.setVisibility(LinearLayout.VISIBLE);
				chequeLayout.setVisibility(LinearLayout.GONE);

			} else if (type.equalsIgnoreCase("cb")) {
				chequeLayout.setVisibility(LinearLayout.VISIBLE);
				amountLayout.setVisibility(LinearLayout.GONE);
			}

			accountLabel = (TextView) findViewById(R.id.lblacc_num);
			serviceLabel = (TextView) findViewById(R.id.lblservice);
			amountLabel = (TextView) findViewById(R.id.lblamount);
			amountField = (EditText) findViewById(R.id.txtamount);
			accountSpinner = (Spinner) findViewById(R.id.txtacc_num);
			chequeBookSpinner = (Spinner) findViewById(R.id.txtckbk);

			// Lists the leaf counts; the chosen position, not the item, decides TRAN_AMOUNT.
			AmountAdapter amountAdapter = new AmountAdapter(this);
			chequeBookSpinner.setAdapter(amountAdapter);

			// Runs after db and activity are assigned above, because loadAccounts uses both.
			loadAccounts();

			Button saveButton = (Button) findViewById(R.id.btnSave);
			Button cancelButton = (Button) findViewById(R.id.btnCancel);

			accountLabel.setTypeface(AppSettings.appTypeface);
			serviceLabel.setTypeface(AppSettings.appTypeface);
			amountLabel.setTypeface(AppSettings.appTypeface);
			saveButton.setTypeface(AppSettings.appTypeface);
			cancelButton.setTypeface(AppSettings.appTypeface);

			saveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (type.equalsIgnoreCase("cd") || type.equalsIgnoreCase("cw")) {
						// Rejects only a truly empty field. Spaces pass this check and are trimmed
						// to an empty TRAN_AMOUNT when sent.
						if (amountField.getText().toString().equalsIgnoreCase("")) {
							showMessageDialog(9, activeContext.getString(R.string.message), "Please Enter Amount");
						} else {
							if (type.equalsIgnoreCase("cd")) {
								serviceType = "CD";
							} else if (type.equalsIgnoreCase("cw")) {
								serviceType = "CW";
							}
							startBackgroundTask(view);
						}
					} else {
						if (type.equalsIgnoreCase("cb")) {
							serviceType = "CQBR";
						}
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
	 * Opens the local database, reads every stored account number sorted by account type and then
	 * number, and closes it before building the adapter. If the query throws, the spinner gets no
	 * adapter and the error is ignored.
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
			// Unboxed in the if below; a null return would throw and be caught by the outer
			// handler.
			Boolean checkConnection = isNetworkConnected();

			if (checkConnection) {
				AppSettings.isLocationEnabled = true;

				StringMap sendMap = new StringMap();
				final ServerConnector connector = new ServerConnector();
				connector.setExecutorToken("DSB_REQUEST");

				// With no account selected, getSelectedItem() is null and an empty account number
				// is sent.
				sendMap.put("ACCOUNT_NUMBER", String.valueOf(accountSpinner.getSelectedItem() == null ? "" : accountSpinner.getSelectedItem()).trim());
				sendMap.put("SERVICE_TYPE", serviceType);

				String amount = "";

				// Cash requests take the typed amount; cheque book requests take the leaf count from the spinner
				if (serviceType.equalsIgnoreCase("CD") || serviceType.equalsIgnoreCase("CW")) {

					amount = amountField.getText().toString().trim();

					sendMap.put("TRAN_AMOUNT", amount);

				} else {
					// Maps the spinner position to the leaf count. Any other position, such as no
					// selection, adds no TRAN_AMOUNT to the request.
					if (chequeBookSpinner.getSelectedItemPosition() == 0) {
						amount = "10";

						sendMap.put("TRAN_AMOUNT", amount);

					} else if (chequeBookSpinner.getSelectedItemPosition() == 1) {
						amount = "20";

						sendMap.put("TRAN_AMOUNT", amount);

					}
				}

				connector.send(sendMap);

				// On failure the server's error text is shown, and the amount is cleared on the UI
				// thread so the user must type it again.
				if (connector.hasError()) {
					showMessageDialog(9, "Error", connector.getErrorMessage());
					activity.runOnUiThread(new Runnable() {
						public void run() {
							amountField.setText("");
						}
					});

				} else {
					// The response is read as JSON despite the getter name; it must hold a
					// "record" object with a DISPLAY_MSG field, otherwise an error is shown.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								String responseXml = connector.getResponseXml();

								// A response with no "record" object makes responseJson null, so
								// the next line throws and the "Device Access Error" dialog
								// appears.
								JSONObject responseJson = (JSONObject) ((JSONObject) new JSONParser().parse(responseXml)).get("record");
								showFatalError(responseJson.get("DISPLAY_MSG").toString());

							} catch (Exception e) {
								showMessageDialog(9, "Error", "Device Access Error");
							}
						}
					});
				}
			} else {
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
	 * Spinner adapter over amounts. getItem returns the position rather than the label, so
	 * getSelectedItem yields an Integer index.
	 */
	private class AmountAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AmountAdapter(DsbRequest context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return amounts.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_spinner_style, null);
				holder = new ViewHolder();
				holder.label = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The font is read from assets again on every getView call and kept in the activity's
			// typeface field.
			typeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation-Regular.ttf");
			holder.label.setTypeface(typeface);

			holder.label.setText("" + amounts[position]);
			holder.label.setTextSize(16);

			return convertView;
		}
	}

	/**
	 * Caches the label view in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView label;
	}

	/**
	 * The conditions are joined with &&, so a single non-empty session value keeps the screen
	 * open.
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
