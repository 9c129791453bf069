/*
 * Builds a request form from the TITLE and TYPE intent extras and shows either the KYC or the LCS
 * input block. It fills an account spinner from the local USERACS table. Pressing save calls
 * startBackgroundTask, and runBackgroundTask then sends the selected account, the service type and
 * the matching remarks to the server under the DSB_REQUEST executor token. The spinner, the two
 * input fields and the loaded rows are static fields, so loadAccounts and the background task read
 * what onCreate set up. The server's DISPLAY_MSG is passed to showFatalError, while errors go to
 * showMessageDialog.
 */
package com.cyrefen.mobilebank.account;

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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.data.StringMap;
import app.net.ServerConnector;
import app.settings.AppSettings;
import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.cyrefen.mobilebank.database.DatabaseAccess;

/**
 * Screen for sending a KYC or LCS service request for one of the locally stored accounts; the
 * request itself is sent from runBackgroundTask, which startBackgroundTask is expected to trigger.
 */
public class DsbRequestKycLcs extends BaseSyncActivity {

    TextView accountLabel;
    TextView kycLabel;
    TextView lcsLabel;
    public Context context;
    public Activity activity;
    static EditText kycInput;
    static EditText lcsInput;
    static Spinner accountSpinner;

    final Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    /**
     * Rows from the last loadAccounts query, one ContentValues per account, in the same order the
     * spinner lists them.
     */
    static ArrayList<ContentValues> accountRecords;
    /**
     * Reused as the loop cursor in loadAccounts, so after loading it holds the last account row,
     * or stays the cleared object when the table has no rows.
     */
    static ContentValues currentRecord = new ContentValues();

    String title = "";
    String type = "";
    /**
     * Set in onCreate to KYC or LCS from TYPE; it is sent as SERVICE_TYPE and decides which input
     * field supplies REMARKS.
     */
    String serviceType = "";

    private static DatabaseAccess dbHelper;
    HashMap<String, String> dateMap = new HashMap<String, String>();

    LinearLayout kycLayout;
    LinearLayout lcsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dsb_requestkyc);
            context = getApplicationContext();
            dbHelper = new DatabaseAccess(context);
            activity = DsbRequestKycLcs.this;

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                    R.color.bankcolor4)));
            getSupportActionBar().setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.header_layout);

            Bundle extras = getIntent().getExtras();
            title = extras.getString("TITLE");
            type = extras.getString("TYPE");

			/* get Layout resources */
            kycLayout = (LinearLayout) findViewById(R.id.kycLay);
            lcsLayout = (LinearLayout) findViewById(R.id.lcsLay);

            // TYPE is matched ignoring case; any other value leaves serviceType empty and both
            // blocks at the visibility the layout gives them.
            if (type.equalsIgnoreCase("kyc")) {
                serviceType = "KYC";
                kycLayout.setVisibility(View.VISIBLE);
                lcsLayout.setVisibility(View.GONE);

            } else if (type.equalsIgnoreCase("lcs")) {
                serviceType = "LCS";
                lcsLayout.setVisibility(View.VISIBLE);
                kycLayout.setVisibility(View.GONE);
            }
            TextView actionBarTitle = (TextView) findViewById(R.id.actionBarTitleId);
            if(actionBarTitle != null) {
                actionBarTitle.setTextColor(getResources().getColor(R.color.bankcolor5));
                actionBarTitle.setText(title);
            }
            accountLabel = (TextView) findViewById(R.id.lblacc_num);
            kycLabel = (TextView) findViewById(R.id.lblkyc);
            lcsLabel = (TextView) findViewById(R.id.lbllcs);

            /* get EditText resources */

            kycInput = (EditText) findViewById(R.id.txtkyc);
            lcsInput = (EditText) findViewById(R.id.txtlcs);
            accountSpinner = (Spinner) findViewById(R.id.txtacc_num);

            // Runs before the buttons are wired, so the spinner already has its accounts by the
            // time save can be pressed.
            this.loadAccounts();

            Button saveButton = (Button) findViewById(R.id.btnSave);
            Button cancelButton = (Button) findViewById(R.id.btnCancel);

            /* set custom Font */
            accountLabel.setTypeface(AppSettings.appTypeface);
            kycLabel.setTypeface(AppSettings.appTypeface);
            saveButton.setTypeface(AppSettings.appTypeface);
            cancelButton.setTypeface(AppSettings.appTypeface);

            saveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The clicked view is only passed through; the request content is read later
                    // from the static spinner and input fields, not from v.
                    startBackgroundTask(v);
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });

            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen only when all four stored session values are null or empty; if any one
        // of them is set, the screen stays open.
        if ((AppSettings.loggedUserId == null || AppSettings.loggedUserId
                .equalsIgnoreCase("")) &&
                (AppSettings.userImeiNumber == null || AppSettings.userImeiNumber
                        .equalsIgnoreCase("")) &&
                (AppSettings.userMobileNumber == null || AppSettings.userMobileNumber
                        .equalsIgnoreCase("")) &&
                (AppSettings.encryptedMpin == null || AppSettings.encryptedMpin
                        .equalsIgnoreCase(""))) {
            finish();
        }
    }

    public void loadAccounts() {
        List<CharSequence> accounts = new ArrayList<CharSequence>();
        String loadAccountsQry = "";
        try {
            dbHelper.openReadableDatabase();

            // Accounts come out grouped by account type and, within a type, sorted by full account
            // number, which is the order the spinner shows.
            loadAccountsQry = "SELECT USERACS_FULLACNUM FROM LCODEPB_USERACS ORDER BY USERACS_ACTYPE,USERACS_FULLACNUM";
            accountRecords = dbHelper.queryRows(loadAccountsQry);
            // The database is closed before the spinner is built, so the adapter works only from
            // the account strings copied out of the rows.
            dbHelper.close();

            currentRecord.clear();
            for (int i = 0; i < accountRecords.size(); i++) {
                currentRecord = accountRecords.get(i);
                accounts.add(currentRecord.getAsString("USERACS_FULLACNUM"));
            }

            // With no rows, the adapter gets an empty list and the spinner offers nothing to pick.
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(activity,
                    android.R.layout.simple_spinner_item, accounts);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            accountSpinner.setAdapter(adapter);

        } catch (Exception e) {
        }
    }

    /**
     * perform the actual background task here
     */
    @Override
    public void runBackgroundTask() {

        try {
            // Without a network, the request is never built: the message dialog is shown and
            // nothing is sent.
            if (!isNetworkConnected()) {
                showMessageDialog(9, resources.getString(R.string.message), resources.getString(R.string.message20));
                return;
            }

            // Set to true before every send; this method does not read it back.
            AppSettings.isLocationEnabled = true;

            StringMap inputMap = new StringMap();

            final ServerConnector conn = new ServerConnector();
            conn.setExecutorToken("DSB_REQUEST");

            // The selected spinner entry is the full account number text loaded in loadAccounts,
            // trimmed before sending.
            inputMap.put("ACCOUNT_NUMBER", String.valueOf(accountSpinner.getSelectedItem()).trim());
            inputMap.put("SERVICE_TYPE", serviceType);
            // REMARKS comes from the field of the block shown: the LCS field for an LCS request,
            // else the KYC field.
            inputMap.put("REMARKS", (serviceType.equalsIgnoreCase("LCS") ? lcsInput : kycInput).getText().toString().trim());

            // The outcome is read from conn afterwards through hasError, getErrorMessage and
            // getResponseXml rather than returned by send.
            conn.send(inputMap);

            if (conn.hasError()) {
                // show error message
                showMessageDialog(9, "Error", conn.getErrorMessage());
                // Clearing the KYC field is a view change, so it is posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        DsbRequestKycLcs.kycInput.setText("");
                    }
                });
                return;
            } else {

                // connection successful, process server response
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // parse the JSON response
                            org.json.simple.JSONObject responseMapFinal = (org.json.simple.JSONObject) new org.json.simple.parser.JSONParser()
                                    .parse(conn.getResponseXml());
                            org.json.simple.JSONObject responseMap = (org.json.simple.JSONObject) responseMapFinal
                                    .get("record");
                            showFatalError(responseMap.get("DISPLAY_MSG").toString());
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception thrown while building or sending the request ends here with a generic
            // message instead of reaching the caller.
            showMessageDialog(9, "Error", "Device Access Error");
        }
    }
}
