/*
 * Shows the logged-in user's accounts from the local database as one flat list, grouped by account
 * type, and can refresh that data from the network. loadAccounts turns the joined query rows into
 * maps in the static listItems, and AccountListAdapter renders them. Tapping an account row copies
 * its number and class into AccountDetails statics and opens that screen. The refresh button
 * starts SyncTask, which syncs master data and then transactions in the background and reports its
 * outcome through BaseSyncActivity.success and errorMessage. On success the screen relaunches
 * itself, so onCreate reloads the accounts from the database.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.util.AmountFormatter;
import com.util.DateFormatter;
import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.cyrefen.mobilebank.common.DefaultActivity;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.util.ArrayList;
import java.util.HashMap;

import app.settings.AppSettings;

public class AccountsMain extends AppCompatActivity {
  public Context appContext;
  /**
   * Set in onCreate. SyncTask uses it as the owner of its progress dialog, and finishSync launches
   * the restart through it.
   */
  public static Activity mainActivity;
  private static DatabaseAccess dbHelper;
  static ArrayList<ContentValues> accountRows;
  static ContentValues currentRow = new ContentValues();
  public static View refreshView;
  DefaultActivity syncManager = new DefaultActivity();
  /**
   * Set true when a sync starts and cleared in syncData's finally block on the background thread.
   * The refresh click checks it, so a second tap during a sync does nothing.
   */
  static boolean reloading = false;
  public ProgressDialog progressDialog;

  TextView syncTimeView;
  ListView accountListView;
  AccountListAdapter accountAdapter;
  
  /**
   * Shared with the adapter and rebuilt in place by loadAccounts. Each map is either a separator
   * (KEY "SEP", NAME the type name) or an account row (KEY the account class, NAME the account
   * number, plus the balance fields).
   */
  private static ArrayList<HashMap<String, String>> listItems = new ArrayList<>();

  private ArrayList<HashMap<String, String>> itemBuffer = new ArrayList<HashMap<String, String>>();
  
  /**
   * success is reset to true before the task runs, because syncData only ever sets it to false. A
   * stale false from an earlier failed sync would otherwise suppress this run's restart.
   */
  public void startBackgroundTask(View view) {
    reloading = true;
    BaseSyncActivity.success = true;
    new SyncTask().execute();
  }
  
  /**
   * Clears listItems first, so repeated calls do not duplicate rows. If the query throws, an empty
   * row list is used and a toast is shown, so the loop runs zero times and the list stays empty.
   */
  public void loadAccounts() {
    listItems.clear();
    dbHelper.openReadableDatabase();
    try {
      // Rows come back ordered by account class, then type name, then account number, so all
      // accounts of one type sit together under a single separator.
      accountRows = dbHelper.queryRows("SELECT ACTYPE_NAME,ACTYPE_CLASS, USERACS_FULLACNUM, USERACS_BAL, USERACS_CURRCODE FROM LCODEPB_USERACS, G_LCODEPB_ACTYPE WHERE  ACTYPE_CODE = USERACS_ACTYPE AND USERACS_USERID = '" + AppSettings.loggedUserId + "' ORDER BY ACTYPE_CLASS DESC, ACTYPE_NAME DESC, USERACS_FULLACNUM ASC ");
    } catch (Exception e) {
      accountRows = new ArrayList<ContentValues>();
      Toast.makeText(this, "Could not load the accounts: " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
    dbHelper.close();
    currentRow.clear();
    // Starts empty, so the first row always gets a separator. For example, rows of types B, B, A
    // give: SEP B, account, account, SEP A, account.
    String actypeName = "";
    for (int i = 0; i < accountRows.size(); i++) {
      currentRow = accountRows.get(i);

      // A separator row is inserted whenever the account type changes
      if ((actypeName.equals("")) || (!(actypeName.equals(currentRow.get("ACTYPE_NAME"))))) {
        HashMap<String, String> map = new HashMap<>();
        map.put("NAME", currentRow.get("ACTYPE_NAME").toString());
        map.put("KEY", "SEP");
        listItems.add(map);
        actypeName = currentRow.get("ACTYPE_NAME") + "";
      }

      HashMap<String, String> map = new HashMap<>();
      // KEY holds the account class rather than "SEP", and that is what marks this map as an
      // account row; the click handler later reads the class back as accountKind.
      map.put("KEY", currentRow.get("ACTYPE_CLASS") + "");
      map.put("NAME", currentRow.get("USERACS_FULLACNUM") + "");
      map.put("MAIN", "1");
      map.put("ACTYPE_CLASS", currentRow.get("ACTYPE_CLASS").toString());
      // The raw balance is kept next to BALANCE, which is the same value formatted with the row's
      // currency code.
      map.put("UNFORMAT_BAL", currentRow.get("USERACS_BAL").toString());
      map.put("BALANCE", AmountFormatter.formatAmount(currentRow.get("USERACS_BAL") + "", currentRow.get("USERACS_CURRCODE").toString()));
      listItems.add(map);
    }
    
  }
  
  /**
   * All setup sits in one try, so any failure shows a toast and leaves the screen partly built.
   * dbHelper and mainActivity must be set before loadAccounts and the adapter use them, and
   * listItems must be filled before the adapter is attached.
   */
  protected void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.home_screen2);
      appContext = getApplicationContext();
      dbHelper = new DatabaseAccess(appContext);
      mainActivity = this;

      getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
      getSupportActionBar().setCustomView(R.layout.header_layout);

      ImageButton gobackbtn = findViewById(R.id.gobackbtn);
      gobackbtn.setVisibility(View.VISIBLE);
      gobackbtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
      ImageView refreshButton = findViewById(R.id.refresh);
      refreshButton.setVisibility(View.VISIBLE);
      refreshButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The reloading check keeps at most one SyncTask started from this button at a time.
          if (!reloading) startBackgroundTask(refreshView);
        }
      });
      syncTimeView = findViewById(R.id.syncTime);
      try {
        // lastSyncTime is taken as "date time" split on one space; with no space the index throws and
        // the sync time label stays unset.
        String[] strArray = AppSettings.lastSyncTime.split(" ");
        String datePart = strArray[0];
        String timePart = strArray[1];
        String formattedDate = DateFormatter.formatDate(datePart).toString();
        syncTimeView.setText( "Last Sync Time : " + formattedDate + " " + timePart);
      } catch (Exception ex) {
      }

      loadAccounts();

      accountListView = findViewById(R.id.list_slidermenuacc);
      accountAdapter = new AccountListAdapter(mainActivity, listItems, appContext);
      accountListView.setTag(Integer.valueOf(1));
      accountListView.setItemsCanFocus(false);
      accountListView.setAdapter(accountAdapter);

      accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        // The account number comes from the row's header view and the class from its key view;
        // both go into AccountDetails statics before that screen starts. A failed view lookup
        // returns without navigating.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
          try {
            TextView txt_set_key=(TextView)view.findViewById(R.id.txt_set_key);
            TextView lv_item_header=(TextView)view.findViewById(R.id.lv_item_header);
            // Separator rows carry no key and open nothing
            if(txt_set_key.getText().toString().equals("")){
              return;
            }
            else{
              AccountDetails.accountNumber=lv_item_header.getText().toString();
              AccountDetails.accountKind=txt_set_key.getText().toString();
            }
          }
          catch (Exception e){
            return;
          }
          Intent intent = new Intent(appContext, AccountDetails.class);
          startActivity(intent);
        }
      });
    }
    catch (Exception e){
      Toast.makeText(this, "Could not open the accounts: " + e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The screen closes only when all four session fields are null or empty; if any one is still
   * set, it stays open.
   */
  @Override
  protected void onResume() {
    super.onResume();
    // Close the screen once the session data has been cleared
    if ((AppSettings.loggedUserId == null || AppSettings.loggedUserId.equalsIgnoreCase("")) 
    	&& (AppSettings.userImeiNumber == null || AppSettings.userImeiNumber.equalsIgnoreCase("")) 
    	&& (AppSettings.userMobileNumber == null || AppSettings.userMobileNumber.equalsIgnoreCase("")) 
    	&& (AppSettings.encryptedMpin == null || AppSettings.encryptedMpin.equalsIgnoreCase(""))) {
      finish();
    }
  }

  /**
   * onPreExecute shows the dialog on the UI thread, doInBackground runs syncData off it, and
   * onPostExecute calls finishSync back on the UI thread.
   */
  class SyncTask extends AsyncTask<String, Void, Void> {
    SyncTask() {
	}
      
    protected void onPreExecute() {
      try {
        progressDialog = new ProgressDialog(mainActivity);
        progressDialog.setTitle(appContext.getString(R.string.message17));
        progressDialog.setMessage(appContext.getString(R.string.message18));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // Finds the platform dialog's title view by resource name to apply the app typeface. If
        // the lookup fails, the resulting exception is swallowed and the dialog stays shown with
        // its default font.
        int titleId = appContext.getResources().getIdentifier("alertTitle", "id", "android");
        TextView dialogTitle = (TextView) progressDialog.findViewById(titleId);
        dialogTitle.setTypeface(AppSettings.appTypeface);
        TextView msgView = (TextView) progressDialog.findViewById(android.R.id.message);
        msgView.setTypeface(AppSettings.appTypeface);

      } catch (Exception ex) {
      }
    }

    /**
     * Transactions sync only if master data left success true. With no network nothing is synced
     * and success stays true from startBackgroundTask, so finishSync still restarts the screen.
     */
    protected Void syncData(String[] strings) {
      try {
        if (syncManager.isNetworkConnected()) {
          syncManager.syncMasterData(appContext);
          if (BaseSyncActivity.success) {
            syncManager.syncTransactions(appContext);
          }
        }
      } catch (Exception ex) {
        BaseSyncActivity.success = false;
        BaseSyncActivity.errorMessage = ex.getMessage();
      }
      finally { reloading = false; }

      return null;
    }

    protected void finishSync(Void result)
    {
      try {
        // progressDialog stays null only if onPreExecute failed before creating it; in that case
        // the screen is not restarted. A failed sync is told to the user instead of a restart.
        if (progressDialog != null) {
          progressDialog.dismiss();
          if (!BaseSyncActivity.success) {
            Toast.makeText(mainActivity, "Sync failed: " + BaseSyncActivity.errorMessage, Toast.LENGTH_LONG).show();
            return;
          }
          // Restart the screen so the refreshed data is shown
          Intent intent = new Intent(AccountsMain.this, AccountsMain.class);
          mainActivity.startActivity(intent);
          finish();
        }
      } catch (Exception ex) {
      }
    }

    protected Void doInBackground(String... params)
    {
      syncData(params);
      return null;
    }

    protected void onPostExecute(Void result) {
      finishSync(result);
    }
  }
}
