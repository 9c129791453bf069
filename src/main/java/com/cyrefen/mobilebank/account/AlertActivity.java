/*
 * Lists notification messages stored in the local MNOTIFY table, skipping any marked deleted.
 * loadAlerts reads the rows into AccountInfo objects in the static alertItems. onCreate sets up
 * the header, loads the messages and hands them to AlertListAdapter for display. Like the other
 * screens, it closes on resume once every session field is empty.
 */
package com.cyrefen.mobilebank.account;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.util.ArrayList;

import app.settings.AppSettings;

public class AlertActivity extends AppCompatActivity
{
  AlertListAdapter alertAdapter;
  public Context appContext;
  /**
   * Static and reused: created on the first load and cleared on later ones, so each load replaces
   * the previous messages rather than adding to them.
   */
  public static ArrayList<AccountInfo> alertItems;

  /**
   * Needs appContext set first, because the DatabaseAccess is built from it. Each result row
   * becomes one AccountInfo, with its six columns copied as strings through getAsString.
   */
  public void loadAlerts() {
    DatabaseAccess dbHelper = new DatabaseAccess(appContext);

    if (alertItems == null) {
      alertItems = new ArrayList();
    } else {
      alertItems.clear();
    }

    dbHelper.openReadableDatabase();

    // Only rows whose delete flag is '0' are listed, in ascending sequence number and then
    // ascending detail serial. For example, the rows (1,2), (1,1) and (2,1) are listed as (1,1),
    // (1,2), (2,1).
    String mainQuery = "SELECT MNOT_SEQ_NUM,MNOT_DTL_SL,MNOT_USER_ID,MNOT_DATE,MNOT_MSG,MNOT_DELETE FROM MNOTIFY  WHERE MNOT_DELETE = '0' ORDER BY MNOT_SEQ_NUM ASC,MNOT_DTL_SL ASC";
    ArrayList<ContentValues> queryRows = dbHelper.queryRows(mainQuery);

    dbHelper.close();
    ContentValues currentRow = new ContentValues();

    for (int i = 0; i < queryRows.size(); i++) {
      currentRow = queryRows.get(i);

      AccountInfo accountInfo = new AccountInfo();

      accountInfo.setSeqNum(currentRow.getAsString("MNOT_SEQ_NUM"));
      accountInfo.setDtlSl(currentRow.getAsString("MNOT_DTL_SL"));
      accountInfo.setUserId(currentRow.getAsString("MNOT_USER_ID"));
      accountInfo.setDate(currentRow.getAsString("MNOT_DATE"));
      accountInfo.setMessage(currentRow.getAsString("MNOT_MSG"));
      accountInfo.setDeleted(currentRow.getAsString("MNOT_DELETE"));
      alertItems.add(accountInfo);
    }
  }

  public void onCreate(Bundle savedInstanceState) {
    try {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.alertnotifylistlayout);

      getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
      getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
      getSupportActionBar().setCustomView(R.layout.header_layout);

      TextView textView = (TextView)findViewById(R.id.actionBarTitleId);

      if (textView != null) {
        textView.setTextColor(getResources().getColor(R.color.bankcolor5));
        textView.setText("ALERTS");
      }
      // The activity itself serves as the context here, and it is assigned before loadAlerts,
      // which depends on it.
      appContext = this;

      loadAlerts();

      // The adapter receives the same static list that loadAlerts filled, so the list must be
      // loaded before this point.
      alertAdapter = new AlertListAdapter(this, R.layout.alertnotifilistitem, alertItems);

      ListView listView = (ListView)findViewById(R.id.listinfos);
      listView.setAdapter(alertAdapter);

      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
      });
      AppSettings.unreadCount = "1";
      // Keeps the keyboard closed when the window opens.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    } catch (Exception e) {
    }
  }

  /**
   * The screen finishes only when user id, device number, mobile number and encrypted PIN are all
   * null or empty.
   */
  protected void onResume()
  {
    super.onResume();
    // Close the screen once the session data has been cleared
    if (((AppSettings.loggedUserId == null) || (AppSettings.loggedUserId.equalsIgnoreCase(""))) && 
      ((AppSettings.userImeiNumber == null) || (AppSettings.userImeiNumber.equalsIgnoreCase(""))) && 
      ((AppSettings.userMobileNumber == null) || (AppSettings.userMobileNumber.equalsIgnoreCase(""))) && 
      ((AppSettings.encryptedMpin == null) || (AppSettings.encryptedMpin.equalsIgnoreCase("")))) {
      finish();
    }
  }
}
