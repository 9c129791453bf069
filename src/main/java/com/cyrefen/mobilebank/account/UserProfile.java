/*
 * Shows the customer's profile as a list of label and value pairs read from the local database.
 * loadProfile joins the party master with the branch table, takes only the first row, and turns
 * its columns into ProfileItem entries held in a static list. onCreate then hands that list to a
 * ProfileAdapter on the list view. On resume, the screen closes when no session values are
 * present.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.common.DefaultActivity;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class UserProfile extends AppCompatActivity {
    public static Activity activity;
    private static DatabaseAccess dbHelper;
    public Context context;
    static ContentValues cvCustDetails = new ContentValues();
    DefaultActivity commonUtils = new DefaultActivity();
    static boolean loaded = false;

    /**
     * Static and cleared rather than replaced on each load, so an adapter already holding the list
     * sees the new items.
     */
    public static ArrayList<ProfileItem> profileItems = null;
    ProfileAdapter adapter;

    public void loadProfile() {
        if (profileItems == null) profileItems = new ArrayList<>();
        else profileItems.clear();
        // The database is opened just for this query and closed before any values are read from
        // the returned rows.
        dbHelper.openReadableDatabase();
        String qry = "SELECT PARTYMAST_USERID,PARTYMAST_BRN_CODE,PARTYMAST_CLIENTCD,PARTYMAST_CLIENTNAME,PARTYMAST_ADDR1,PARTYMAST_ADDR2,PARTYMAST_ADDR3,PARTYMAST_ADDR4,PARTYMAST_CITY,PARTYMAST_TEL_MOB,PARTYMAST_TEL_RES,PARTYMAST_TEL_OFF,PARTYMAST_MAILID,MBRN_NAME  FROM LCODEPB_PARTYMASTER,LCODEPB_MBRN WHERE PARTYMAST_BRN_CODE = MBRN_CODE";
        ArrayList<ContentValues> custDetailsRows = dbHelper.queryRows(qry);
        dbHelper.close();
        List<String> label = new ArrayList<String>();
        List<String> value = new ArrayList<String>();
        ContentValues cv = new ContentValues();

        // With no matching row, both lists stay empty and the profile shows nothing.
        if (custDetailsRows.size() > 0) {
            cv = custDetailsRows.get(0);

            // Branch code and name are joined as code-name, and the four address lines are joined
            // with line breaks into one value.
            value.add(cv.getAsString("PARTYMAST_BRN_CODE") + "-" + cv.getAsString("MBRN_NAME"));
            value.add(cv.getAsString("PARTYMAST_CLIENTCD"));
            value.add(cv.getAsString("PARTYMAST_CLIENTNAME"));
            value.add(cv.getAsString("PARTYMAST_ADDR1") + "\n" + cv.getAsString("PARTYMAST_ADDR2") + "\n" +
                    cv.getAsString("PARTYMAST_ADDR3") + "\n" + cv.getAsString("PARTYMAST_ADDR4"));
            value.add(cv.getAsString("PARTYMAST_TEL_MOB"));
            // When the residence phone is NIL, in any case, both it and the email are left out, so
            // a profile has five entries or seven. The label list below applies the same test, so
            // the two lists stay the same length.
            if (!"NIL".equalsIgnoreCase(cv.getAsString("PARTYMAST_TEL_RES"))) {
                value.add(cv.getAsString("PARTYMAST_TEL_RES"));
                value.add(cv.getAsString("PARTYMAST_MAILID"));
            }

            // Labels are key names rather than display text, and each is paired with its value by
            // position in the loop below.
            label.add("lblBranch");
            label.add("lblCustomerCode");
            label.add("lblName");
            label.add("lblAddress");
            label.add("lblMobile");
            if (!"NIL".equalsIgnoreCase(cv.getAsString("PARTYMAST_TEL_RES"))) {
                label.add("lblResidence");
                label.add("lblEmailid");
            }
        }

        for (int i = 0; i < label.size(); i++) {
            ProfileItem item = new ProfileItem();
            item.setLabelKey(label.get(i));
            item.setValue(value.get(i));
            profileItems.add(item);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.bankcolor4)));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.header_layout);
            TextView title = (TextView) findViewById(R.id.actionBarTitleId);
            if (title != null) {
                title.setTextColor(getResources().getColor(R.color.bankcolor5));
                title.setText("USER PROFILE");
            }
            setContentView(R.layout.user_profile);

            context = getApplicationContext();
            dbHelper = new DatabaseAccess(context);
            activity = this;

            loadProfile();

            // The adapter receives the same static list that loadProfile just filled.
            adapter = new ProfileAdapter(activity,
                    R.layout.user_profile_sub, profileItems);

            ListView listView = findViewById(R.id.listinfos);

            listView.setAdapter(adapter);

            // Keeps the soft keyboard hidden when the screen opens.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                    SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception ex) {
            Toast.makeText(this, "Could not load the profile: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same rule as the ledger screen: finish only when user id, device number, mobile number
        // and encrypted MPIN are all null or empty.
        if ((AppSettings.loggedUserId == null || AppSettings.loggedUserId.equalsIgnoreCase(""))
                && (AppSettings.userImeiNumber == null || AppSettings.userImeiNumber.equalsIgnoreCase(""))
                && (AppSettings.userMobileNumber == null || AppSettings.userMobileNumber.equalsIgnoreCase(""))
                && (AppSettings.encryptedMpin == null || AppSettings.encryptedMpin.equalsIgnoreCase("")
        )) {
            finish();
        }
    }

}
