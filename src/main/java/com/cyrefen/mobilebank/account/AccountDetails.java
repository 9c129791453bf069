/*
 * Shows the fields of one account, read from the local database, as a list handled by
 * AccountDetailsAdapter. onCreate sets up the header and the last-sync label and then calls
 * loadDetails, which picks one of three queries by the static accountKind (R, D or L) for the
 * static accountNumber and the logged-in user. The first result row becomes one map per column,
 * keyed by the column alias, with amount columns formatted in the row's currency. accountNumber
 * and accountKind must therefore be set before the screen is created. onResume closes the screen
 * once all four stored session values are null or empty.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.jalnolin.ucombookhk.R;
import com.util.DateFormatter;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountDetails extends androidx.appcompat.app.AppCompatActivity {

    public Activity activity;
    public Context appContext;

    private com.cyrefen.mobilebank.database.DatabaseAccess database;

    /**
     * Scratch row that holds the first result row during loadDetails and is cleared afterwards.
     */
    ContentValues currentRow = new ContentValues();
    /**
     * One map per result column, rebuilt on each loadDetails call and handed to the adapter.
     */
    private ArrayList<HashMap<String,String>> displayItems = new ArrayList<>();

    // Layout declarations
    ListView detailsList;
    com.cyrefen.mobilebank.account.AccountDetailsAdapter detailsAdapter;
    TextView syncTimeLabel;

    /**
     * Static, so these values persist between screens; loadDetails reads accountNumber and
     * accountKind, and accountKind defaults to the R query.
     */
    public static String acType = "";
    public static String accountNumber = "";
    public static String accountKind = "R";
    public static String unusedText = "";

    /**
     * Builds displayItems and binds a new adapter to the list; any exception, including one from a
     * missing row set, is shown as a long toast with its message.
     */
    public void loadDetails(){

        try{

            displayItems.clear();
            database.openReadableDatabase();
            String tableQuery = "";
            // Aliases listed here with type "A" are shown through AmountFormatter; every other
            // column is shown as stored.
            HashMap<String,String> specialFields = new HashMap<>();

            // Add field names to be formatted
            specialFields.put("lblbalBank","A");
            specialFields.put("lblmatAmt","A");
            specialFields.put("lbldepAmt","A");
            specialFields.put("lblloanBal","A");
            specialFields.put("lblunclrBal","A");

            // accountKind is trimmed and compared without regard to case; a value other than R, D
            // or L runs no query, and detailRows keeps its earlier content.
            if(accountKind.trim().equalsIgnoreCase("R")){

                // Each column is aliased to a label name such as lblAccNum, which becomes both the
                // key and the name of its list item, so renaming an alias changes what the adapter
                // receives.
                tableQuery = "SELECT " +
                        " USERACS_ACNUM \"lblAccNum\", USERACS_ACNAME \"lblaccname\", A3.ACTYPE_NAME \"lblaccType\", USERACS_USERID \"lblcustNo\", " +
                        " MBRN_NAME \"lblBranch\", USERACS_CURRCODE \"lblcurr\",  MBRN_IFSC \"lblifsc\", USERACS_BAL \"lblbalBank\", USERACS_STOCK_DATE \"lblunclrBal\" " +
                        " FROM LCODEPB_USERACS A1,LCODEPB_MBRN A2, G_LCODEPB_ACTYPE A3 " +
                        " WHERE A1.USERACS_USERID=" + DatabaseUtils.sqlEscapeString(String.valueOf(app.settings.AppSettings.loggedUserId)) + " " +
                        " AND A1.USERACS_FULLACNUM=" + DatabaseUtils.sqlEscapeString(String.valueOf(accountNumber)) + " AND  A1.USERACS_ACTYPE=A3.ACTYPE_CODE AND A1.USERACS_BRNCODE=A2.MBRN_CODE";
                detailRows = database.queryRows(tableQuery);

            }
            else if(accountKind.trim().equalsIgnoreCase("D")){

                // Query for the D kind, which adds the opening date, deposit amount, period,
                // maturity date, interest rate and maturity amount.
                tableQuery = "SELECT " +
                        " A1.USERACS_ACNUM\"lblAccNum\", A1.USERACS_ACNAME \"lblaccname\", A3.ACTYPE_NAME \"lblaccType\", A2.MBRN_NAME \"lblBranch\", " +
                        "A1.USERACS_CURRCODE \"lblcurr\", A1.USERACS_ACOPDATE \"lbldepDate\", A1.USERACS_AMT \"lbldepAmt\", A1.USERACS_PERIOD \"lblperiod\", A1.USERACS_MAT_DATE \"lblmatDate\", A1.USERACS_INTRATE \"lblintRate\", A1.USERACS_MAT_AMT \"lblmatAmt\" " +
                        " FROM LCODEPB_USERACS A1,LCODEPB_MBRN A2, G_LCODEPB_ACTYPE A3 WHERE A1.USERACS_USERID=" + DatabaseUtils.sqlEscapeString(String.valueOf(app.settings.AppSettings.loggedUserId)) +
                        " AND  A1.USERACS_FULLACNUM=" + DatabaseUtils.sqlEscapeString(String.valueOf(accountNumber)) + " AND  A1.USERACS_ACTYPE=A3.ACTYPE_CODE AND A1.USERACS_BRNCODE=A2.MBRN_CODE";
                detailRows = database.queryRows(tableQuery);

            }
            else if(accountKind.trim().equalsIgnoreCase("L")){

                // Query for the L kind, with the opening date, balance and maturity date.
                tableQuery = "SELECT " +
                        " A1.USERACS_ACNUM \"lblAccNum\", A1.USERACS_ACNAME \"lblaccname\", A3.ACTYPE_NAME \"lblaccType\", A2.MBRN_NAME \"lblBranch\", " +
                        "A1.USERACS_CURRCODE \"lblcurr\", A1.USERACS_ACOPDATE \"lblloanDate\", A1.USERACS_BAL \"lblloanBal\", A1.USERACS_MAT_DATE \"lblmatDate\" " +
                        " FROM LCODEPB_USERACS A1,LCODEPB_MBRN A2, G_LCODEPB_ACTYPE A3 WHERE A1.USERACS_USERID=" + DatabaseUtils.sqlEscapeString(String.valueOf(app.settings.AppSettings.loggedUserId)) + " " +
                        " AND A1.USERACS_FULLACNUM=" + DatabaseUtils.sqlEscapeString(String.valueOf(accountNumber)) + " AND  A1.USERACS_ACTYPE=A3.ACTYPE_CODE AND A1.USERACS_BRNCODE=A2.MBRN_CODE";
                detailRows = database.queryRows(tableQuery);

            }

            database.close();
            currentRow.clear();

            // Only the first row is shown; with no rows the list is bound empty.
            if(detailRows.size() > 0){

                currentRow = detailRows.get(0);

                // Add fields to array list one by one
                for (String columnName: database.getColumnNames()) {

                    // Columns are taken in the order database.getColumnNames returns them, and
                    // each alias serves as both key and caption.
                    String key = columnName;
                    String caption = columnName;
                    String value = "";

                    // Create hashmap for list item
                    HashMap<String,String> map = new HashMap<>();

                    // Create key value pairs for map
                    map.put("KEY", ""+key);
                    map.put("NAME", ""+caption);

                    // Retrieve field value
                    if(specialFields.containsKey(""+caption)){

                        String fieldType = specialFields.get(""+caption);
                        if(fieldType.trim().equalsIgnoreCase("A")){

                            // Formats the raw value with the row's lblcurr value; for example,
                            // lblbalBank is formatted, while lblAccNum is copied as is.
                            value = com.util.AmountFormatter.formatAmount(currentRow.getAsString(columnName), currentRow.getAsString("lblcurr"));

                        }
                        else{

                            value = currentRow.getAsString(columnName);

                        }

                    }
                    else{

                        value = currentRow.getAsString(columnName);

                    }

                    map.put("BALANCE", value);
                    // The raw value is kept beside the displayed one; SUBDTLFLG is always "0"
                    // here.
                    map.put("UNFORMAT_BAL", currentRow.getAsString(columnName));
                    map.put("SUBDTLFLG", "0");


                    // Add map to list
                    displayItems.add(map);

                }
            }

            // The list view is looked up on each call, so it binds to whichever layout is current.
            detailsList = (ListView) findViewById(R.id.list_slidermenuacc_2);
            detailsAdapter = new com.cyrefen.mobilebank.account.AccountDetailsAdapter(activity , displayItems, appContext);
            detailsList.setAdapter(detailsAdapter);
            database.close();
            currentRow.clear();

        }
        catch(Exception ex){

            Toast.makeText(activity, "Could not load the account details: " + ex.getMessage(), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Rows from the last query, kept between loadDetails calls.
     */
    ArrayList<ContentValues> detailRows;

    @Override
    public void onConfigurationChanged(Configuration newConfig){

        // Replaces the content with a fresh account_details layout when the configuration changes.
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.account_details);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try{

            super.onCreate(savedInstanceState);
            setContentView(R.layout.account_details);

            // appContext, database and activity must all be set before loadDetails runs, because
            // it uses all three.
            appContext = getApplicationContext();
            database = new com.cyrefen.mobilebank.database.DatabaseAccess(appContext);
            activity = this;

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.header_layout);

            TextView title = (TextView)findViewById(R.id.actionBarTitleId);

            if(title != null){
                title.setTextColor(getResources().getColor(R.color.bankcolor5));
                title.setText("ACCOUNT DETAILS");
            }

            syncTimeLabel = (TextView) findViewById(R.id.syncTime);

            try{

                // lastSyncTime is expected as a date then a second token
                // separated by a space; a shorter value throws and the label stays empty.
                String[] array = app.settings.AppSettings.lastSyncTime.split(" ");
                String datePart = array[0];
                String timePart = array[1];
                // The first token goes through DateFormatter, while the second is shown unchanged
                // after it.
                String formattedDate = DateFormatter.formatDate(datePart).toString();
                syncTimeLabel.setText("Last Sync Time : " + formattedDate + " " + timePart);

            }
            catch(Exception ignored){

            }


            // get account details
            loadDetails();

        }
        catch(Exception ex){

            // Do nothing
        }


    }

    @Override
    protected void onResume() {

        super.onResume();

        // Check if user is logged in
        if((app.settings.AppSettings.loggedUserId == null || app.settings.AppSettings.loggedUserId.equalsIgnoreCase("")) &&
                (app.settings.AppSettings.sessionToken == null || app.settings.AppSettings.sessionToken.equalsIgnoreCase("")) &&
                (app.settings.AppSettings.deviceId == null || app.settings.AppSettings.deviceId.equalsIgnoreCase("")) &&
                (app.settings.AppSettings.encryptedMpin == null || app.settings.AppSettings.encryptedMpin.equalsIgnoreCase("")))
        {

            // Reached only when the user id, session token, device id and encrypted MPIN are all
            // null or empty; any one non-empty value keeps the screen open.
            finish();

        }

    }
}
