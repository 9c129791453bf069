/*
 * Shows the ledger of one user-defined account, chosen by the HEAD_CODE extra, and lets the user
 * filter its transactions by typing. loadLedger fills the shared listRows with a column header,
 * the closing balance, each transaction newest first, and finally the opening balance.
 * searchTransactions refills the same list with a header and only the matching transactions, with
 * no balance rows. Both rebuild the static list and header map in place, and each keystroke
 * reloads the list and sets a fresh TransactionAdapter on it. The currency code read by loadLedger
 * stays in a static field and is reused when a search formats amounts.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppSettings;
import com.util.AmountFormatter;
import com.util.DateFormatter;
import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class UserDefViewTran extends AppCompatActivity {

    /**
     * Static, so the rows outlive any one instance. Every adapter built here shows this one list,
     * which loadLedger or searchTransactions rebuilds in place.
     */
    private static ArrayList<HashMap<String, String>> listRows = new ArrayList<HashMap<String, String>>();
    private static DatabaseAccess dbHelper;
    public static HashMap<String, String> headerMap = new HashMap<String, String>();
    public static HashMap<String, String> openingBalMap = new HashMap<String, String>();
    public static HashMap<String, String> closingBalMap = new HashMap<String, String>();
    public Activity activity;
    public Context context;
    static ArrayList<ContentValues> tranRows;
    EditText searchEdit;
    static ContentValues currentRow = new ContentValues();
    public static View unusedView = null;
    public static String searchText = "", currencyCode = "", headCode = "";
    static LinearLayout searchPanel;
    TransactionAdapter adapter;
    public static boolean searchHidden;
    ListView listView;

    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.userdef_view_tran);

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(R.color.bankcolor4)));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.header_layout);
            TextView titleView = (TextView) findViewById(R.id.actionBarTitleId);
            if (titleView != null) {
                titleView.setTextColor(getResources().getColor(R.color.bankcolor5));
                // The HEAD_CODE extra is both the title and, through headCode, the account filter
                // in every query. An intent without extras throws here and ends in the toast.
                titleView.setText(getIntent().getExtras().getString("HEAD_CODE"));
            }
            context = getApplicationContext();
            dbHelper = new DatabaseAccess(context);
            activity = this;

            headCode = getIntent().getExtras().getString("HEAD_CODE");
            searchEdit = (EditText) activity.findViewById(R.id.txtSearch);


            listView = (ListView) activity.findViewById(R.id.listviewlayout);

            TextView btnaddtran = (TextView) findViewById(R.id.txt_addLedger);
            TextView searchtran = (TextView) findViewById(R.id.txt_searchtran);
            TextView txtsearch = (TextView) findViewById(R.id.txtSearch);

            btnaddtran.setTypeface(AppSettings.appTypeface);
            searchtran.setTypeface(AppSettings.appTypeface);
            txtsearch.setTypeface(AppSettings.appTypeface);

            searchPanel = (LinearLayout) activity.findViewById(R.id.linear);

            // searchHidden starts true here, so the first call to searchtran shows the panel.
            searchHidden = true;

            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    searchText = s.toString();

                    // Clearing the box restores the full ledger with its balance rows. Any other
                    // text replaces the list with search results.
                    if (searchText.equalsIgnoreCase("")) {
                        loadLedger();
                        adapter = new TransactionAdapter(activity, listRows, context);
                    } else {
                        searchTransactions(searchText);
                        adapter = new TransactionAdapter(activity, listRows, context);
                    }

                    listView.setTag(1);
                    listView.setAdapter(adapter);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            loadLedger();

            adapter = new TransactionAdapter(activity, listRows, context);

            listView.setTag(1);
            listView.setAdapter(adapter);
        } catch (Exception ex) {
            Toast.makeText(this, "Could not load the transactions: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Click handler that toggles the search panel. searchHidden records which state the panel is
     * in, and focus moves to the box only when the panel opens.
     */
    public void searchtran(View v) {
        if (searchHidden) {
            searchPanel.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            searchHidden = false;
        } else {
            searchPanel.setVisibility(View.GONE);
            searchHidden = true;
        }
    }

    public void searchTransactions(String text) {

        BigDecimal runningBalance = new BigDecimal("0");

        listRows.clear();
        headerMap.clear();
        headerMap.put("HEADER", "HEADER");
        headerMap.put("HEAD1", "Date");
        headerMap.put("HEAD2", "Chq No");
        headerMap.put("HEAD3", "Remarks");
        headerMap.put("HEAD4", "Dr/Cr");
        headerMap.put("HEAD5", "Amount");
        listRows.add(headerMap);

        // Reverse the '-' separated parts so a typed date matches the stored order
        String[] parts = text.split("-");
        String dateText = "";
        // split drops trailing empty strings, so input made only of '-' characters yields no parts
        // and is used as typed. Text without '-' is a single part and stays unchanged. For
        // 12-05-2023 the parts are joined in reverse as 20230512.
        if (parts.length == 0) {
            dateText = text;
        } else {
            for (int i = parts.length - 1; i >= 0; i--) {
                dateText = dateText + parts[i];
            }
        }

        // Doubling single quotes keeps the typed text inside the SQL string literals of the LIKE
        // clauses. The account number goes through quoted instead.
        String safeText = text.replace("'", "''");
        String safeDate = dateText.replace("'", "''");

        // The typed text is matched against remarks, the Dr/Cr code and the amount, while only the
        // reordered date text is matched against the transaction date. Results run newest date
        // first, then highest serial first within a date.
        String qry = "SELECT UDAT_USERID, UDAT_UDA_ACNUM, UDAT_SL, UDAT_TRANDT, UDAT_TRANAMT, UDAT_DRCR, UDAT_REMARKS  FROM LCODEPB_UDATRAN WHERE UDAT_USERID = '"
                + AppSettings.loggedUserId + "' AND UDAT_UDA_ACNUM = " + quoted(headCode) + "  AND ( UDAT_TRANDT LIKE '%" + safeDate
                + "%' OR UDAT_REMARKS LIKE '%" + safeText + "%' OR UDAT_DRCR LIKE '%" + safeText + "%' OR UDAT_TRANAMT LIKE '%" + safeText
                + "%' ) ORDER BY UDAT_TRANDT DESC,UDAT_SL DESC";

        tranRows = dbHelper.queryRows(qry);
        currentRow = new ContentValues();

        for (int i = 0; i < tranRows.size(); i++) {
            currentRow = tranRows.get(i);
            HashMap<String, String> map = new HashMap<String, String>();

            map.clear();
            map.put("KEY", "DETAILS");
            map.put("UDAT_TRANDT", DateFormatter.formatDate(currentRow.getAsString("UDAT_TRANDT")));

            BigDecimal amountbig = new BigDecimal("0");

            // A null or empty amount counts as zero, so the formatter always gets a number.
            if (currentRow.getAsString("UDAT_TRANAMT") != null &&
                    !currentRow.getAsString("UDAT_TRANAMT").equalsIgnoreCase("")) {
                amountbig = new BigDecimal(currentRow.getAsString("UDAT_TRANAMT"));
            }

            map.put("UDAT_TRANAMT", AmountFormatter.formatAmount(String.valueOf(amountbig), currencyCode));

            // Any code other than D, in either case, is shown as Cr.
            if (currentRow.getAsString("UDAT_DRCR").equalsIgnoreCase("D")) {
                map.put("UDAT_DRCR", "Dr");
                runningBalance = runningBalance.subtract(amountbig);
            } else {
                map.put("UDAT_DRCR", "Cr");
                runningBalance = runningBalance.add(amountbig);
            }

            map.put("UDAT_REMARKS", currentRow.getAsString("UDAT_REMARKS"));

            listRows.add(map);
            currentRow.clear();
        }
    }

    /**
     * Rebuilds listRows as the full ledger and must run after headCode and dbHelper are set.
     * Example: an opening balance of 100 marked D starts the tally at -100, and transactions of Cr
     * 250 and Dr 30 bring it to 120, shown as a Cr closing balance.
     */
    public void loadLedger() {

        BigDecimal runningBalance = new BigDecimal("0");
        currentRow.clear();

        String qry = "SELECT * FROM LCODEPB_UDA WHERE UDA_USERID = '" +
                AppSettings.loggedUserId + "' AND UDA_UDA_ACNUM = " + quoted(headCode);

        dbHelper.openReadableDatabase();
        tranRows = dbHelper.queryRows(qry);

        // With no account row, openingBalMap keeps its earlier contents and currencyCode keeps
        // whatever an earlier load set.
        if (tranRows.size() > 0) {
            currentRow = tranRows.get(0);

            openingBalMap.clear();
            openingBalMap.put("OPENBAL", "Opening Balance");
            openingBalMap.put("OPENBAL_DBCR", currentRow.getAsString("UDA_DRCR"));

            BigDecimal obals = new BigDecimal("0");

            if (currentRow.getAsString("UDA_OPBAL") != null &&
                    !currentRow.getAsString("UDA_OPBAL").equalsIgnoreCase("")) {
                obals = new BigDecimal(currentRow.getAsString("UDA_OPBAL"));
            }

            // Kept in the static field so later searches format amounts in the same currency.
            currencyCode = currentRow.getAsString("UDA_CURRCODE");

            openingBalMap.put("OPENBAL_VALUE", AmountFormatter.formatAmount(String.valueOf(obals), currencyCode));

            // Only an exact uppercase D makes the opening balance a debit, whereas transaction
            // codes are compared ignoring case.
            if (currentRow.getAsString("UDA_DRCR").equals("D")) {
                runningBalance = runningBalance.subtract(obals);
                openingBalMap.put("OPENBAL_DBCR", "Dr");
            } else {
                runningBalance = runningBalance.add(obals);
                openingBalMap.put("OPENBAL_DBCR", "Cr");
            }
        }

        listRows.clear();
        headerMap.clear();
        headerMap.put("HEADER", "HEADER");
        headerMap.put("HEAD1", "Date");
        headerMap.put("HEAD2", "Chq No");
        headerMap.put("HEAD3", "Remarks");
        headerMap.put("HEAD4", "Dr/Cr");
        // The amount column title carries the currency code only when one was found.
        if (currencyCode != null && !currencyCode.equalsIgnoreCase("")) {
            headerMap.put("HEAD5", "Amount" + " (" + currencyCode + ")");
        } else {
            headerMap.put("HEAD5", "Amount");
        }
        listRows.add(headerMap);

        currentRow.clear();

        // The closing-balance tally walks transactions in serial order. The displayed rows come
        // from a second query in date order.
        String qry1 = "SELECT * FROM LCODEPB_UDATRAN WHERE UDAT_USERID = '" +
                AppSettings.loggedUserId + "' AND UDAT_UDA_ACNUM = " + quoted(headCode) + " ORDER BY UDAT_SL";

        ArrayList<ContentValues> tr = dbHelper.queryRows(qry1);
        ContentValues cv = new ContentValues();

        for (int j = 0; j < tr.size(); j++) {
            cv = tr.get(j);
            BigDecimal bal = new BigDecimal("0");

            if (cv.getAsString("UDAT_TRANAMT") != null &&
                    !cv.getAsString("UDAT_TRANAMT").equalsIgnoreCase("")) {
                bal = new BigDecimal(cv.getAsString("UDAT_TRANAMT"));
            }

            if (cv.getAsString("UDAT_DRCR").equalsIgnoreCase("D")) {
                runningBalance = runningBalance.subtract(bal);
            } else {
                runningBalance = runningBalance.add(bal);
            }
        }

        closingBalMap.clear();
        closingBalMap.put("CLOSEBAL", "Closing Balance");
        // A negative tally is labelled Dr and zero or above is labelled Cr. The value passed to
        // the formatter keeps its sign.
        if (runningBalance.compareTo(new BigDecimal("0")) == -1) {
            closingBalMap.put("CLOSEBAL_DBCR", "Dr");
        } else {
            closingBalMap.put("CLOSEBAL_DBCR", "Cr");
        }

        closingBalMap.put("CLOSEBAL_VALUE", AmountFormatter.formatAmount(String.valueOf(runningBalance), currencyCode));

        cv.clear();
        listRows.add(closingBalMap);

        String qry2 = "SELECT * FROM LCODEPB_UDATRAN WHERE UDAT_USERID = '" +
                AppSettings.loggedUserId + "' AND UDAT_UDA_ACNUM = " + quoted(headCode) + " ORDER BY UDAT_TRANDT DESC,UDAT_SL DESC";

        ArrayList<ContentValues> transrows = dbHelper.queryRows(qry2);
        ContentValues detailRow = new ContentValues();

        for (int i = 0; i < transrows.size(); i++) {
            detailRow = transrows.get(i);
            HashMap<String, String> map = new HashMap<String, String>();

            map.clear();
            map.put("KEY", "DETAILS");
            map.put("UDAT_TRANDT", DateFormatter.formatDate(detailRow.getAsString("UDAT_TRANDT")));

            BigDecimal amountbig = new BigDecimal("0");

            if (detailRow.getAsString("UDAT_TRANAMT") != null &&
                    !detailRow.getAsString("UDAT_TRANAMT").equalsIgnoreCase("")) {
                amountbig = new BigDecimal(detailRow.getAsString("UDAT_TRANAMT"));
            }

            map.put("UDAT_TRANAMT", AmountFormatter.formatAmount(String.valueOf(amountbig), currencyCode));

            if (detailRow.getAsString("UDAT_DRCR").equalsIgnoreCase("D")) {
                map.put("UDAT_DRCR", "Dr");
                runningBalance = runningBalance.subtract(amountbig);
            } else {
                map.put("UDAT_DRCR", "Cr");
                runningBalance = runningBalance.add(amountbig);
            }

            map.put("UDAT_REMARKS", detailRow.getAsString("UDAT_REMARKS"));

            listRows.add(map);
            detailRow.clear();
        }

        // The opening balance is appended after the newest-first transactions, so it shows at the
        // bottom, next to the oldest entries.
        listRows.add(openingBalMap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen closes only when all four session values are null or empty. Any one of them
        // being set keeps it open.
        if ((AppSettings.loggedUserId == null || AppSettings.loggedUserId.equalsIgnoreCase(""))
                && (AppSettings.userImeiNumber == null || AppSettings.userImeiNumber.equalsIgnoreCase(""))
                && (AppSettings.userMobileNumber == null || AppSettings.userMobileNumber.equalsIgnoreCase(""))
                && (AppSettings.encryptedMpin == null || AppSettings.encryptedMpin.equalsIgnoreCase("")
        )) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always opens the ledger list and finishes this screen, rather than returning to
        // whatever screen was below it.
        Intent mainIntent = new Intent(context, Ledger.class);
        startActivity(mainIntent);
        finish();
    }

    private static String quoted(String value) {
        // sqlEscapeString wraps the value in single quotes and doubles any inner quotes. A null
        // headCode becomes the text null through String.valueOf.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public void addtran(View v) {
        // Passes the same HEAD_CODE to the add screen and finishes this one, so the ledger is
        // rebuilt when a new instance starts.
        Intent mainIntent = new Intent(context, UserDefAddTran.class);
        mainIntent.putExtra("HEAD_CODE", headCode);
        startActivity(mainIntent);
        finish();
    }

}
