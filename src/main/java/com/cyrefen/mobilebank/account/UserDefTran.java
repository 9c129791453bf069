/*
 * Lists the logged-in user's ledger heads from LCODEPB_UDA in a spinner and opens screens to add a
 * head, add a transaction to the selected head, or view that head's transactions. Each of these
 * three buttons stores the clicked view in returnView after starting its screen, and onRestart
 * uses that to query the heads again and rebuild the spinner, so a newly added head shows up.
 * onResume closes the screen when no session value is left.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.database.DatabaseAccess;
import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class UserDefTran extends AppCompatActivity {

    public Context context;
    public Activity activity;
    private static DatabaseAccess database;
    static ArrayList<ContentValues> accountList;
    /**
     * Reused as the current row while walking the query result; after the loop it points at the
     * last row.
     */
    static ContentValues accountValues = new ContentValues();
    /**
     * Set by the three launch buttons; onRestart reloads the heads only while it is non-null and
     * clears it on every restart.
     */
    public View returnView = null;
    Spinner accountSpinner;
    Button addHeadButton;
    Button addTranButton;
    Button viewTranButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.userdeftran);
            context = getApplicationContext();
            activity = this;

            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.header_layout);

            database = new DatabaseAccess(context);

            List<String> menuChoices = new ArrayList<String>();

            database.openReadableDatabase();
            // Single quotes in the user id are doubled for the SQL literal, and heads come back
            // sorted by UDA_UDA_ACNUM, which is the order the spinner shows.
            accountList = database.queryRows("SELECT UDA_UDA_ACNUM FROM LCODEPB_UDA WHERE UDA_USERID='" + String.valueOf(AppSettings.loggedUserId).replace("'", "''") + "' ORDER BY UDA_UDA_ACNUM");
            database.close();

            accountValues.clear();

            accountSpinner = (Spinner) findViewById(R.id.txtAccountHead);
            addHeadButton = (Button) findViewById(R.id.addhead);
            addTranButton = (Button) findViewById(R.id.addtran);
            viewTranButton = (Button) findViewById(R.id.viewtran);

            // Each result row adds one spinner entry, its UDA_UDA_ACNUM value; no rows leaves the
            // spinner empty.
            for (int i = 0; i < accountList.size(); i++) {
                accountValues = accountList.get(i);
                menuChoices.add(accountValues.getAsString("UDA_UDA_ACNUM"));
            }
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    activity, android.R.layout.simple_spinner_item, menuChoices);
            spinnerArrayAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            accountSpinner.setAdapter(spinnerArrayAdapter);

            ImageButton goback = (ImageButton) findViewById(R.id.gobackbtn);
            goback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }

            });



            addHeadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add-head screen gets no extras, and setting returnView makes the list
                    // reload when the user comes back.
                    Intent intent = new Intent(context, UserDefAddAcc.class);
                    startActivity(intent);
                    returnView = v;
                }
            });
            addTranButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // UserDefAddTran reads the head from its "HEAD_CODE" extra.
                    Intent intent = new Intent(context, UserDefAddTran.class);
                    // No empty check is done here: with no heads the selected item is null, and
                    // String.valueOf turns it into the text "null", which is sent as the head.
                    intent.putExtra("HEAD_CODE", String.valueOf(accountSpinner.getSelectedItem()).trim());
                    startActivity(intent);
                    returnView = v;
                }
            });
            viewTranButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no heads the selected item is null; that and a blank head show the
                    // toast.
                    if (accountSpinner.getSelectedItem() != null && !String.valueOf(accountSpinner.getSelectedItem()).trim().equalsIgnoreCase("")) {
                        // The selected head is kept in AppSettings.selectedHead and handed on as
                        // the "HEAD_CODE" extra that UserDefViewTran reads.
                        AppSettings.selectedHead = String.valueOf(accountSpinner.getSelectedItem()).trim();
                        Intent intent = new Intent(context, UserDefViewTran.class);
                        intent.putExtra("HEAD_CODE", AppSettings.selectedHead);
                        startActivity(intent);
                        returnView = v;
                    } else {
                        Toast.makeText(activity, "No Record to Display", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Any exception during setup, such as a failed query, only shows this toast, and the
            // screen stays open.
            Toast.makeText(this, "Could not load the ledger heads: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reload the account heads after returning from a screen opened here
        if (returnView != null) {
            // The heads are rebuilt the same way as in onCreate, with a new adapter holding the
            // fresh list.
            List<String> menuChoices = new ArrayList<String>();
            database.openReadableDatabase();
            accountList = database.queryRows("SELECT UDA_UDA_ACNUM FROM LCODEPB_UDA WHERE UDA_USERID='" + String.valueOf(AppSettings.loggedUserId).replace("'", "''") + "' ORDER BY UDA_UDA_ACNUM");
            database.close();
            accountValues.clear();
            for (int i = 0; i < accountList.size(); i++) {
                accountValues = accountList.get(i);
                menuChoices.add(accountValues.getAsString("UDA_UDA_ACNUM"));
            }
            accountSpinner = (Spinner) findViewById(R.id.txtAccountHead);
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                    activity, android.R.layout.simple_spinner_item, menuChoices);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            accountSpinner.setAdapter(spinnerArrayAdapter);
        }
        // Cleared on every restart, so returning to this screen without having used one of the
        // three buttons does not query again.
        returnView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As in the add form, the screen closes only when the user id, session token, device id
        // and encrypted MPIN are all null or empty.
        if ((AppSettings.loggedUserId == null || AppSettings.loggedUserId.equalsIgnoreCase("")) &&
                (AppSettings.sessionToken == null || AppSettings.sessionToken.equalsIgnoreCase("")) &&
                (AppSettings.deviceId == null || AppSettings.deviceId.equalsIgnoreCase("")) &&
                (AppSettings.encryptedMpin == null || AppSettings.encryptedMpin.equalsIgnoreCase("")))
            finish();
    }
}
