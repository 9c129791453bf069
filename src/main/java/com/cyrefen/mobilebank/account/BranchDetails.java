/*
 * Shows branch and account details for the account named in AppSettings.defaultAccountNumber. The
 * data comes from one query joining the user-account, branch, account-type and party-master
 * tables. loadDetails turns the first result row into paired label keys and values as ProfileItems
 * for BranchDetailsAdapter, and stores a few fields in statics that shareAccdtls sends as plain
 * text. addtran shows a single-choice dialog of the user's accounts; choosing one replaces the
 * default account and restarts the screen, which then reloads details for it. applyLanguage sets
 * the locale before the layout is inflated, and showTran hands off to MBook.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.settings.AppSettings;
import minh.app.mbook.MBook;

public class BranchDetails extends AppCompatActivity
{
  BranchDetailsAdapter detailAdapter;
  public static ArrayList<ProfileItem> detailRows = null;
  private DatabaseAccess dbHelper;
  ArrayList<ContentValues> queryRows;
  ContentValues currentRow = new ContentValues();

  public Activity activity;

  /**
   * The statics below are filled by loadDetails from the first detail row and read by
   * shareAccdtls.
   */
  public static String branchKey = "";
  public static String accountNumber;
  public static String accountName;
  public static String fullAccountNumber;
  public static String branchInfo;
  public static String swiftCode;

  /**
   * Copied once when the class is initialised; later changes to the default-account setting do not
   * update it.
   */
  static String selectedAccount = AppSettings.defaultAccountNumber;
  public Context appContext;
  /**
   * Maps each dialog label "ACNUM-SUBTYPE" to its full account number, so the chosen label can be
   * turned back into the value stored as the default.
   */
  HashMap<String, String> accountNumberMap = new HashMap();

  /**
   * Each account gets a trimmed label such as "123-01" for account number 123 and subtype 01, and
   * the map stores that label with its full number. If two rows produce the same label, the later
   * row's full number replaces the earlier one in the map.
   */
  public void addtran(View view)
  {
    dbHelper.openReadableDatabase();
    try {
      queryRows = dbHelper.queryRows("SELECT USERACS_BRNCODE,USERACS_ACTYPE,USERACS_SUBTYPE,USERACS_ACNUM,USERACS_FULLACNUM  FROM LCODEPB_USERACS, G_LCODEPB_ACTYPE WHERE  ACTYPE_CODE = USERACS_ACTYPE AND USERACS_USERID = '"+ AppSettings.loggedUserId + "' ORDER BY ACTYPE_CLASS DESC, ACTYPE_NAME DESC, USERACS_FULLACNUM ASC ");
    }
    catch (Exception e)
    {
    }
    dbHelper.close();
    accountNumberMap.clear();
    final CharSequence[] items = new CharSequence[queryRows.size()];

    int checkedIndex = -1;

    for (int i = 0; i < queryRows.size(); i++) {
      currentRow = queryRows.get(i);
      accountNumberMap.put(currentRow.getAsString("USERACS_ACNUM").trim() + "-" + currentRow.getAsString("USERACS_SUBTYPE").trim(), currentRow.getAsString("USERACS_FULLACNUM").trim());

      items[i] = (currentRow.getAsString("USERACS_ACNUM").trim()+ "-" + currentRow.getAsString("USERACS_SUBTYPE").trim());

      String fullAcctNum = currentRow.getAsString("USERACS_FULLACNUM");
      // The default is trimmed but the row's full number is not, and they are compared without
      // regard to case. The last matching row becomes the preselected item.
      String defaultAcctNum = AppSettings.defaultAccountNumber.trim();

      // Preselect the account that is currently the default
      if (defaultAcctNum.equalsIgnoreCase(fullAcctNum)) checkedIndex = i;
    }

    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
    alertBuilder.setCancelable(false);
    // checkedIndex stays -1 when no row matches the default, so the list opens with nothing
    // selected. The null listener leaves selection tracking to the dialog's own ListView.
    alertBuilder.setSingleChoiceItems(items, checkedIndex, null);

    alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        ListView listView = ((AlertDialog)dialog).getListView();

        // With nothing checked, getCheckedItemPosition returns -1 and the press changes nothing.
        if (listView.getCheckedItemPosition() < 0) return;
        // The chosen label is turned back into the full account number through accountNumberMap.
        AppSettings.defaultAccountNumber = accountNumberMap.get(items[listView.getCheckedItemPosition()]);

        Toast.makeText(activity, items[listView.getCheckedItemPosition()], 2000).show();

        // Restarting the screen makes loadDetails run again against the new default account.
        Intent intent = new Intent(activity, BranchDetails.class);
        startActivity(intent);
        finish();
      }

    });
    alertBuilder.show();
  }

  /**
   * Reuses the static detailRows list: it is created the first time and cleared afterwards. Only
   * the first query row is used. With no rows, keys stays empty and the list ends up empty; any
   * exception is swallowed, leaving whatever items were already added.
   */
  public void loadDetails()
  {
    try
    {
      if (detailRows == null) {
        detailRows = new ArrayList();
      } else {
        detailRows.clear();
      }
      dbHelper.openReadableDatabase();
      queryRows = dbHelper.queryRows("SELECT MBRN_CODE,MBRN_NAME,"+
        "MBRN_ADDR1,MBRN_ADDR2,MBRN_ADDR3,MBRN_CITY,MBRN_PHONE1,MBRN_PHONE2,MBRN_FAX, "+

        "MBRN_FROMTIME_FN,MBRN_UPTOTIME_FN,MBRN_FROMTIME_AN,MBRN_UPTOTIME_AN, "+
        "MBRN_FROMTIME_HD,MBRN_UPTOTIME_HD,MBRN_WEEK_HOL, "+

        "USERACS_ACNUM ACNUM, USERACS_FULLACNUM,USERACS_CURRCODE,USERACS_ACNAME,PARTYMAST_ADDR1,PARTYMAST_ADDR2,PARTYMAST_ADDR3,PARTYMAST_ADDR4,PARTYMAST_USERID,MBRN_IFSC,MBRN_MICR,PARTYMAST_CLIENTCD,ACTYPE_NAME  FROM LCODEPB_USERACS A1,LCODEPB_MBRN A2, "+
        "G_LCODEPB_ACTYPE A3,LCODEPB_PARTYMASTER A4 WHERE A1.USERACS_USERID='" + 
        AppSettings.loggedUserId + "' AND " + 
        "A1.USERACS_FULLACNUM='" + 
        AppSettings.defaultAccountNumber + "' AND  " + 
        "A4.PARTYMAST_USERID = A1.USERACS_USERID AND " + 
        "A1.USERACS_ACTYPE=A3.ACTYPE_CODE AND A1.USERACS_BRNCODE=A2.MBRN_CODE ");
      dbHelper.close();
      currentRow.clear();
      List<String> keys = new ArrayList();
      List<String> values = new ArrayList();
      if (queryRows.size() > 0) {
        currentRow = queryRows.get(0);
 
        // Values are added in the same order as the eight keys below, and the final loop pairs
        // them by index. For example, index 2 pairs lblBranch with the branch name and its three
        // address lines, so both lists must change together.
        values.add(currentRow.getAsString("USERACS_FULLACNUM"));
        values.add(currentRow.getAsString("ACTYPE_NAME"));
        values.add(currentRow.getAsString("MBRN_NAME") + "\n" + 
          currentRow.getAsString("MBRN_ADDR1") + "\n" + 
          currentRow.getAsString("MBRN_ADDR2") + "\n" + 
          currentRow.getAsString("MBRN_ADDR3") + "\n");
        values.add(currentRow.getAsString("MBRN_IFSC"));
        
        values.add(currentRow.getAsString("USERACS_CURRCODE"));
        // The client code is trimmed, and a null becomes an empty string.
        values.add(currentRow.getAsString("PARTYMAST_CLIENTCD") == null ? "" : currentRow.getAsString("PARTYMAST_CLIENTCD").trim());
        values.add(currentRow.getAsString("USERACS_ACNAME"));

        values.add(currentRow.getAsString("PARTYMAST_ADDR1") + "\n" + 
          currentRow.getAsString("PARTYMAST_ADDR2") + "\n" + 
          currentRow.getAsString("PARTYMAST_ADDR3") + "\n" + 
          currentRow.getAsString("PARTYMAST_ADDR4"));
        
        // ACNUM is the query's alias for USERACS_ACNUM.
        accountNumber = currentRow.getAsString("ACNUM");
        accountName = currentRow.getAsString("USERACS_ACNAME");
        fullAccountNumber = currentRow.getAsString("USERACS_FULLACNUM");

        branchInfo = 
        			currentRow.getAsString("MBRN_CODE") + "  " + currentRow.getAsString("MBRN_NAME") + "\n" + currentRow.getAsString("MBRN_ADDR1") + "\n" + currentRow.getAsString("MBRN_ADDR2") + "\n" + currentRow.getAsString("MBRN_ADDR3");
        	
        swiftCode = currentRow.getAsString("MBRN_IFSC");

        keys.add("lblAccNum");
        keys.add("lblaccType");
        keys.add("lblBranch");
        keys.add("lblifsc");
        
        keys.add("lblcurr");
        keys.add("lblpartyCode");
        keys.add("lblaccname");
        keys.add("lblAddress");

      }


      dbHelper.close();
      currentRow.clear();

      for (int i = 0; i < keys.size(); i++) {
        ProfileItem item = new ProfileItem();
        item.setLabelKey(keys.get(i));
        item.setValue(values.get(i));
        detailRows.add(item);
      }
    } catch (Exception e) { }
  }

  /**
   * Maps languageName to an Indian-region locale for the listed languages; anything else,
   * including null (which String.valueOf turns into "null"), falls back to en_US. It sets the JVM
   * default and updates the application resources. onCreate calls it before setContentView so the
   * layout inflates with the chosen locale's strings.
   */
  protected void applyLanguage() {
    Configuration config = new Configuration();
    Locale locale;

    if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Hindi")) {
      locale = new Locale("hi", "IN");
      Locale.setDefault(locale);
      config = new Configuration();
    } else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Kannada")) {
      locale = new Locale("kn", "IN");
      Locale.setDefault(locale);
      config = new Configuration();
    } else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Tamil")) {
      locale = new Locale("ta", "IN");
      Locale.setDefault(locale);
      config = new Configuration();
    } else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Telugu")) {
      locale = new Locale("te", "IN");
      Locale.setDefault(locale);
      config = new Configuration();
    } else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Marathi")) {
      locale = new Locale("mr", "IN");
      Locale.setDefault(locale);
      config = new Configuration();
    } else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Assamese")) {
      locale = new Locale("as", "IN");
      Locale.setDefault(locale);
      config = new Configuration();
    } else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Bengali")) {
      locale = new Locale("bn", "IN");
      Locale.setDefault(locale);
      config = new Configuration();
    } else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Gujarati")) {
      locale = new Locale("gu", "IN");
      Locale.setDefault(locale);
      config = new Configuration();
    } else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Oriya")) {
      locale = new Locale("or", "IN");
      Locale.setDefault(locale);
      config = new Configuration();
    } else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Punjabi")) {
      locale = new Locale("pa", "IN");
      Locale.setDefault(locale);
      config = new Configuration();
    } else if (String.valueOf(AppSettings.languageName).equalsIgnoreCase("Malayalam")) {
      locale = new Locale("ml", "IN");
      Locale.setDefault(locale);
      config = new Configuration();
    } else {
      locale = new Locale("en", "US");
      Locale.setDefault(locale);
      config = new Configuration();
    }

    config.locale = locale;
    getApplicationContext().getResources().updateConfiguration(config, null);
  }

  public void onBackPressed()
  {
    try
    {
      finish();
      super.onBackPressed();
    } catch (Exception e) { }
  }

  /**
   * Order matters: the language is applied before the layout is set, and dbHelper is created
   * before loadDetails queries it. Any failure is swallowed, leaving the screen partly built.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    try {
      super.onCreate(savedInstanceState);
      activity = this;
      appContext = getApplicationContext();

      applyLanguage();
      setContentView(R.layout.branchdetails);

      dbHelper = new DatabaseAccess(appContext);

      getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
      getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
      getSupportActionBar().setCustomView(R.layout.header_layout);
      TextView titleView = (TextView)findViewById(R.id.actionBarTitleId);

      if (titleView != null) {
        titleView.setTextColor(getResources().getColor(R.color.bankcolor5));
        titleView.setText("BRANCH DETAILS");
      }
      TextView txt_showTran = (TextView)findViewById(R.id.txt_showTran);
      TextView txt_addtran = (TextView)findViewById(R.id.txt_addtran);
      TextView txt_share = (TextView)findViewById(R.id.txt_share);

      txt_showTran.setTypeface(AppSettings.appTypeface);
      txt_addtran.setTypeface(AppSettings.appTypeface);
      txt_share.setTypeface(AppSettings.appTypeface);

      loadDetails();

      detailAdapter = new BranchDetailsAdapter(activity, R.layout.branchdetails_sub, detailRows);

      ListView listView = (ListView)findViewById(R.id.listinfos);
      listView.setAdapter(detailAdapter);
    }
    catch (Exception e)
    {
    }
  }

  protected void onResume() {
    super.onResume();
    // Close the screen once the session data has been cleared
    if (((AppSettings.loggedUserId == null) || (AppSettings.loggedUserId.equalsIgnoreCase(""))) && 
      ((AppSettings.userImeiNumber == null) || (AppSettings.userImeiNumber.equalsIgnoreCase(""))) && 
      ((AppSettings.userMobileNumber == null) || (AppSettings.userMobileNumber.equalsIgnoreCase(""))) && 
      ((AppSettings.encryptedMpin == null) || (AppSettings.encryptedMpin.equalsIgnoreCase("")))) {
      finish();
    }
  }

  /**
   * The shared text is assembled from the statics that loadDetails filled for the current default
   * account.
   */
  public void shareAccdtls(View view) {
	String acNum;
    try {
      acNum = accountNumber.split("/")[0];
    }
    catch (Exception e)
    {
    }
    
    Intent sharingIntent = new Intent();
    sharingIntent.setAction(Intent.ACTION_SEND);
    // FLAG_ACTIVITY_NEW_DOCUMENT lets the share target open as its own entry in recent tasks.
    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    
    sharingIntent.putExtra(Intent.EXTRA_TEXT, 
      "Account Name: " + 
      accountName + 
      "\n" + 
      "Account Number: " + 
      fullAccountNumber + 
      "\n" + 
      "Swift Code: " + 
      swiftCode + 
      "\n" + 
      "Branch : " + 
      branchInfo + 
      "\n");
    sharingIntent.setType("text/plain");
    startActivity(sharingIntent);
  }

  /**
   * Opens MBook with CALLEDFLG and FILTERFLG both set to "0", then finishes this screen.
   */
  public void showTran(View view) {
    Intent intent = new Intent(BranchDetails.this, MBook.class);
    intent.putExtra("CALLEDFLG", "0");
    intent.putExtra("FILTERFLG", "0");
    startActivity(intent);
    finish();
  }
}
