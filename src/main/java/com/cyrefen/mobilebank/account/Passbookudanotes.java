/*
 * Shows one passbook transaction, found by the ACNUM, TRNDATEUNFRMT and CBSREFNO intent extras,
 * and lets the user attach a UDA head account from a spinner and a free-text note to it. onCreate
 * styles the screen, wires the share button and calls loadData. loadData fills the spinner, copies
 * the transaction row from LCODEPB_TRAN into static fields, restores any saved note from
 * LCODEPB_TRAN_UDANOTE, builds the share text and wires the save and back buttons. Saving writes
 * LCODEPB_UDATRAN, LCODEPB_TRAN flags and the note row in turn, then closes the screen. The static
 * fields outlive each instance and are cleared only in the save handler's finally block.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.settings.AppSettings;
import com.util.DateFormatter;
import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Passbookudanotes extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Set in onCreate to the application context and used only to build the DatabaseAccess;
     * activity holds this instance and is used for the spinner adapter and toasts.
     */
    public Context context;
    public Activity activity;
    /**
     * Reassigned by each query in turn, so it holds only the rows of the most recent query.
     */
    ArrayList<ContentValues> resultRows;
    /**
     * Scratch row reused while reading results and, on save, filled as the note row to insert.
     */
    ContentValues currentRow = new ContentValues();
    private DatabaseAccess dbHelper;
    /**
     * Maps each head account shown in the spinner to its position as a string, so a saved head
     * code can be turned back into a spinner selection.
     */
    HashMap<String, String> headCodeMap = new HashMap<>();


    /**
     * Static, so these values are shared by every instance and stay set until the save handler's
     * finally block resets them.
     */
    public static String mode = "A";
    public static String tempValue = "";
    public static String selectedUdaAcnum = "";
    /**
     * Head code of the note loaded for this transaction; the save handler uses it with notesSrl to
     * delete the matching LCODEPB_UDATRAN row.
     */
    public static String headCode = "";
    public static String shareText = "";
    Spinner udaSpinner;
    EditText notesEditText;
    public static String unusedText = "";
    public static String spareText = "";
    public static String spareValue = "";

    /**
     * Fields of the transaction row read in loadData; they feed the display, the share text and
     * the LCODEPB_UDATRAN insert.
     */
    public static String valueDate = "";
    public static String chequeDate = "";
    public static String chequeNo = "";
    public static String tranType = "";
    public static String tranAmount = "";
    public static String drCr = "";
    public static String flag = "0";
    /**
     * notesSeq is the UDAT_SL given to a new LCODEPB_UDATRAN row; notesSrl is the TRAN_UDAN_SRL of
     * the note already stored.
     */
    public static long notesSeq = 0L;
    public static long notesSrl = 0L;
    public static String particulars = "";

    /**
     * Doubles every single quote so the value can sit inside a '...' SQL literal, e.g. O'Neil
     * becomes O''Neil; null is returned as null, which string concatenation turns into the text
     * null.
     */
    private static String quoteSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Needs setContentView to have run and the intent to carry extras; if getExtras() returns null
     * the first call on it throws, and onCreate reports the exception in a toast.
     */
    public void loadData() {
        dbHelper = new DatabaseAccess(context);
        List<String> spinnerArray = new ArrayList<String>();
        udaSpinner = findViewById(R.id.spin_uda);
        dbHelper.openReadableDatabase();
        // Lists the logged-in user's head accounts in the currency given by the CURR_CODE extra,
        // sorted so the spinner order is stable.
        resultRows = dbHelper.queryRows("SELECT UDA_UDA_ACNUM FROM LCODEPB_UDA WHERE UDA_USERID='" + AppSettings.loggedUserId +
                "' AND UDA_CURRCODE = '" + quoteSql(getIntent().getExtras().getString("CURR_CODE")) + "' ORDER BY UDA_UDA_ACNUM");
        dbHelper.close();
        currentRow.clear();
        // Position 0 is the blank item, so each head goes one place later: rows A and B give the
        // spinner items "", A, B and the map entries "" to 0, A to 1, B to 2.
        int x = 0;
        spinnerArray.add("");
        headCodeMap.put("", "0");
        while (x < resultRows.size()) {
            currentRow = resultRows.get(x);
            spinnerArray.add(currentRow.getAsString("UDA_UDA_ACNUM"));
            headCodeMap.put(currentRow.getAsString("UDA_UDA_ACNUM"), "" + (x + 1));
            x = x + 1;
        }
        // The adapter is set even with no ledger heads, so the blank first item is what a save
        // reads instead of a null selection.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        udaSpinner.setAdapter(adapter);

        dbHelper.openReadableDatabase();
        // Exceptions from this query are swallowed, so the screen still opens with the static
        // fields left as they were.
        try {
            resultRows = dbHelper.queryRows("SELECT TRAN_VALUEDATE,TRAN_CHQ_NUM,TRAN_CHQ_DATE,TRAN_TYPE_OF_TRAN,TRAN_AMOUNT,TRAN_DRCR,TRAN_REMARKS1 FROM " +
                    "LCODEPB_TRAN WHERE TRAN_ACNUM='" + quoteSql(getIntent().getExtras().getString("ACNUM").trim()) +
                    "' AND TRAN_DATE = '" + quoteSql(getIntent().getExtras().getString("TRNDATEUNFRMT").trim()) + "' AND TRAN_CBSREFNUM = '" +
                    quoteSql(getIntent().getExtras().getString("CBSREFNO").trim()) + "'");
            dbHelper.close();
            currentRow.clear();
        } catch (Exception e) {

        }
        notesEditText = findViewById(R.id.editTextPlainTextNotes);
        // Only the first matching row is used. The cheque fields turn null into "", but the other
        // columns are trimmed directly and must be non-null.
        if (resultRows.size() > 0) {
            currentRow = resultRows.get(0);
            valueDate = currentRow.getAsString("TRAN_VALUEDATE").trim();
            chequeDate = currentRow.getAsString("TRAN_CHQ_DATE") == null ? "" : currentRow.getAsString("TRAN_CHQ_DATE").trim();
            chequeNo = currentRow.getAsString("TRAN_CHQ_NUM") == null ? "" : currentRow.getAsString("TRAN_CHQ_NUM").trim();
            tranType = currentRow.getAsString("TRAN_TYPE_OF_TRAN").trim();
            tranAmount = currentRow.getAsString("TRAN_AMOUNT").trim();
            drCr = currentRow.getAsString("TRAN_DRCR").trim();
            particulars = currentRow.getAsString("TRAN_REMARKS1").trim();
        }
        resultRows.clear();

        TextView textView = findViewById(R.id.lv_tran_sub_valdate);
        textView.setText(DateFormatter.formatDate(valueDate));
        textView = findViewById(R.id.lv_tran_chqno);

        // With cheque number 123456 and a cheque date this shows "123456     dated    " plus the
        // formatted date; with only a date, the text starts with the spacing.
        String chequeText = "";
        if (!chequeNo.trim().equalsIgnoreCase("")) {
            chequeText = chequeText + chequeNo;
        }
        if (!chequeDate.trim().equalsIgnoreCase("")) {
            chequeText = chequeText + "     dated    " + DateFormatter.formatDate(chequeDate);
        }
        textView.setText(chequeText);
        textView = findViewById(R.id.lv_tran_part);
        textView.setText(particulars.trim().equalsIgnoreCase("") ? "" : particulars);
        textView = findViewById(R.id.lv_tran_typeoftran);
        // Type code 1 shows Cash, 2 Clearing and 3 Transfer; any other code, including an empty
        // one, shows Other.
        textView.setText(tranType.trim().equalsIgnoreCase("1") ? "Cash" : tranType.trim().equalsIgnoreCase("2") ? "Clearing" : tranType.trim().equalsIgnoreCase("3") ? "Transfer" : "Other");

        dbHelper.openReadableDatabase();
        resultRows = dbHelper.queryRows("SELECT TRAN_UDAN_HEAD_CODE,TRAN_UDAN_NOTE,TRAN_UDAN_SRL FROM " +
                "LCODEPB_TRAN_UDANOTE WHERE TRAN_UDAN_ACNUM='" + quoteSql(getIntent().getExtras().getString("ACNUM").trim()) +
                "' AND TRAN_UDAN_DATE = '" + quoteSql(getIntent().getExtras().getString("TRNDATEUNFRMT").trim()) + "' AND TRAN_UDAN_CBSREFNUM = '" +
                quoteSql(getIntent().getExtras().getString("CBSREFNO").trim()) + "'");
        dbHelper.close();
        currentRow.clear();
        notesSrl = 0;
        notesEditText = findViewById(R.id.editTextPlainTextNotes);
        // Read right after setAdapter, so this is the item at position 0, the blank one, before
        // any saved head is selected below.
        selectedUdaAcnum = String.valueOf(udaSpinner.getSelectedItem()).trim();
        if (resultRows.size() > 0) {
            currentRow = resultRows.get(0);
            // The saved head is selected only if it is among this user's heads for this currency;
            // otherwise the spinner stays on the blank item.
            if (headCodeMap.containsKey(currentRow.getAsString("TRAN_UDAN_HEAD_CODE").trim()))
                udaSpinner.setSelection(Integer.parseInt(headCodeMap.get(currentRow.getAsString("TRAN_UDAN_HEAD_CODE").trim())));
            notesEditText.setText(currentRow.getAsString("TRAN_UDAN_NOTE") == null ? "" : currentRow.getAsString("TRAN_UDAN_NOTE").trim());
            mode = "M";
            notesSrl = Long.parseLong(currentRow.getAsString("TRAN_UDAN_SRL").trim());
            headCode = currentRow.getAsString("TRAN_UDAN_HEAD_CODE").trim();
        }
        resultRows.clear();
        mode = "A";
        TextView textViewTranAmt = findViewById(R.id.textTranAmt);
        TextView amountText = findViewById(R.id.lv_tran_Amt);
        // Withdrawal is shown in red and deposit in blue; if both extras are non-empty the
        // deposit, applied second, is what stays on screen.
        if (getIntent().getExtras().getString("DB_AMT") != null && !getIntent().getExtras().getString("DB_AMT").trim().equalsIgnoreCase("")) {
            textViewTranAmt.setText(R.string.lblwithdrawAmt);
            amountText.setText(getIntent().getExtras().getString("DB_AMT"));
            amountText.setTextColor(Color.RED);
        }
        if (getIntent().getExtras().getString("CR_AMT") != null && !getIntent().getExtras().getString("CR_AMT").trim().equalsIgnoreCase("")) {
            textViewTranAmt.setText(R.string.lbldepositAmt);
            amountText.setText(getIntent().getExtras().getString("CR_AMT"));
            amountText.setTextColor(Color.BLUE);
        }

        // Built once here from the transaction; the share button adds the note text as it is at
        // the moment of the click.
        shareText = "Transaction details as follows: \n";
        shareText = shareText + "Account Number : " + getIntent().getExtras().getString("ACNUM").trim() + "\n";
        shareText = shareText + "Transaction Date : " + DateFormatter.formatDate(getIntent().getExtras().getString("TRNDATEUNFRMT").trim()) + "\n";
        if (getIntent().getExtras().getString("DB_AMT") != null && !getIntent().getExtras().getString("DB_AMT").trim().equalsIgnoreCase("")) {
            shareText = shareText + "Withdrawal Amount : " + getIntent().getExtras().getString("DB_AMT").trim() + "\n";
        }
        if (getIntent().getExtras().getString("CR_AMT") != null && !getIntent().getExtras().getString("CR_AMT").trim().equalsIgnoreCase("")) {
            shareText = shareText + "Deposit Amount : " + getIntent().getExtras().getString("CR_AMT").trim() + "\n";
        }
        shareText = shareText + "Particulars : " + particulars + "\n";

        if (chequeNo != null && !chequeNo.trim().equalsIgnoreCase("")) {
            shareText = shareText + "Cheque No : " + chequeNo + "\n";
        }
        if (chequeDate != null && !chequeDate.trim().equalsIgnoreCase("")) {
            // The cheque date goes in as stored, while the screen shows it through DateFormatter.
            shareText = shareText + "Cheque Date : " + chequeDate + "\n";
        }

        Button saveButton = findViewById(R.id.passbokuadsave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The selection is read again at click time, so a head picked after loading is
                    // the one saved.
                    selectedUdaAcnum = String.valueOf(udaSpinner.getSelectedItem()).trim();
                    // A new sequence number is worked out only in add mode with a head chosen;
                    // otherwise notesSeq keeps its current value.
                    if (mode.trim().equalsIgnoreCase("A") && !selectedUdaAcnum.trim().equalsIgnoreCase("")) {
                        dbHelper.openReadableDatabase();
                        // MAX gives exactly one row, null when the head has no transactions yet
                        resultRows = new ArrayList<ContentValues>();
                        resultRows.add(new ContentValues());
                        // stringForQuery returns the single MAX value as text, or null when the
                        // head has no rows.
                        resultRows.get(0).put("CNTR", DatabaseUtils.stringForQuery(dbHelper.getDatabase(), "SELECT MAX(UDAT_SL) CNTR FROM LCODEPB_UDATRAN WHERE UDAT_USERID = ?" +
                                " AND UDAT_UDA_ACNUM=?", new String[] { AppSettings.loggedUserId, selectedUdaAcnum.trim() }));
                        dbHelper.close();
                        currentRow.clear();
                        if (resultRows.size() > 0) {
                            currentRow = resultRows.get(0);
                            // A text "null" is treated the same as a real null: if MAX gives 7,
                            // notesSeq becomes 8; with no rows it starts at 1.
                            if (currentRow.getAsString("CNTR") != null && !currentRow.getAsString("CNTR").equalsIgnoreCase("null")) {
                                notesSeq = Long.parseLong(currentRow.getAsString("CNTR").trim()) + 1;
                            } else {
                                notesSeq = 1;
                            }
                        } else {
                            notesSeq = 0;
                        }
                        currentRow.clear();
                        resultRows.clear();
                    }


                    dbHelper.openReadableDatabase();
                    notesEditText = findViewById(R.id.editTextPlainTextNotes);
                    // Removes the LCODEPB_UDATRAN row of the note loaded earlier; with no saved
                    // note, headCode is "" and notesSrl is 0, so only a row with an empty head and
                    // serial 0 would match.
                    dbHelper.getDatabase().execSQL("DELETE FROM LCODEPB_UDATRAN WHERE UDAT_USERID = ?" +
                            " AND UDAT_UDA_ACNUM = ? AND  UDAT_SL = " + notesSrl, new Object[] { AppSettings.loggedUserId, headCode.trim() });
                    resultRows.clear();
                    dbHelper.close();

                    if (mode.trim().equalsIgnoreCase("A") && (!selectedUdaAcnum.trim().equalsIgnoreCase(""))) {
                        // A non-empty note replaces the transaction particulars as the remarks
                        // stored with the head entry; otherwise the particulars are stored.
                        if (!notesEditText.getText().toString().trim().equalsIgnoreCase("")) {
                            particulars = notesEditText.getText().toString().trim();
                        }
                        dbHelper.openReadableDatabase();
                        // the text values are bound as parameters, so quotes in them stay values
                        dbHelper.getDatabase().execSQL("INSERT INTO LCODEPB_UDATRAN(UDAT_USERID,UDAT_UDA_ACNUM,UDAT_SL,UDAT_TRANDT," +
                                "UDAT_TRANAMT,UDAT_DRCR,UDAT_REMARKS) " +
                                "VALUES(?,?," + notesSeq + ",?," + tranAmount + ",?,?" +
                                ")", new Object[] { AppSettings.loggedUserId, selectedUdaAcnum.trim(),
                                getIntent().getExtras().getString("TRNDATEUNFRMT").trim(), drCr, particulars });
                        resultRows.clear();
                        dbHelper.close();
                    }

                    // The flags record whether a head and a note are now attached: 1 when the
                    // spinner item or the note text is non-empty, 0 otherwise. TNAME and WHERE are
                    // passed in the same ContentValues as the columns.
                    ContentValues values = new ContentValues();
                    dbHelper.openWritableDatabase();
                    values.put("TNAME", "LCODEPB_TRAN");
                    values.put("TRAN_UDA_ACNUM_FLG", String.valueOf(udaSpinner.getSelectedItem()).trim().equalsIgnoreCase("") ? "0" : "1");
                    values.put("TRAN_NOTE_FLG", notesEditText.getText().toString().trim().equalsIgnoreCase("") ? "0" : "1");
                    values.put("WHERE", " TRAN_ACNUM='" + quoteSql(getIntent().getExtras().getString("ACNUM").trim()) +
                            "' AND TRAN_DATE ='" + quoteSql(getIntent().getExtras().getString("TRNDATEUNFRMT").trim()) + "' AND TRAN_CBSREFNUM='" +
                            quoteSql(getIntent().getExtras().getString("CBSREFNO").trim()) + "'");
                    dbHelper.updateRows(values);
                    values.clear();
                    dbHelper.close();

                    dbHelper.openReadableDatabase();
                    notesEditText = findViewById(R.id.editTextPlainTextNotes);
                    // Every note row for this transaction is removed before the new one is
                    // written, so this path leaves at most one note row per transaction.
                    resultRows = dbHelper.queryRows("DELETE FROM LCODEPB_TRAN_UDANOTE WHERE TRAN_UDAN_ACNUM = '" +
                            quoteSql(getIntent().getExtras().getString("ACNUM").trim()) + "' AND TRAN_UDAN_DATE = '" + quoteSql(getIntent().getExtras().getString("TRNDATEUNFRMT").trim()) +
                            "' AND  TRAN_UDAN_CBSREFNUM = '" + quoteSql(getIntent().getExtras().getString("CBSREFNO").trim()) + "'");
                    resultRows.clear();
                    dbHelper.close();

                    // With both head and note blank nothing is written back, so the delete above
                    // stands as the removal of the notes.
                    if (String.valueOf(udaSpinner.getSelectedItem()).trim().equalsIgnoreCase("") && notesEditText.getText().toString().trim().equalsIgnoreCase("")) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        Toast toast = Toast.makeText(activity, "Notes Removed", 1000);
                        toast.show();
                    } else {
                        // currentRow is reused for the insert. TNAME goes in beside the columns,
                        // as it does for the update above.
                        currentRow.put("TNAME", "LCODEPB_TRAN_UDANOTE");
                        currentRow.put("TRAN_UDAN_ACNUM", getIntent().getExtras().getString("ACNUM").trim());
                        currentRow.put("TRAN_UDAN_DATE", getIntent().getExtras().getString("TRNDATEUNFRMT").trim());
                        currentRow.put("TRAN_UDAN_CBSREFNUM", getIntent().getExtras().getString("CBSREFNO").trim());
                        // Ties the note to the LCODEPB_UDATRAN row written above. When no head is
                        // chosen, notesSeq was not recomputed and holds 0 from the last reset.
                        currentRow.put("TRAN_UDAN_SRL", notesSeq);
                        String query = " TRAN_UDAN_ACNUM = '" + quoteSql(getIntent().getExtras().getString("ACNUM").trim()) +
                                "'  AND TRAN_UDAN_DATE = '" + quoteSql(getIntent().getExtras().getString("TRNDATEUNFRMT").trim()) +
                                "'  AND TRAN_UDAN_CBSREFNUM = '" + quoteSql(getIntent().getExtras().getString("CBSREFNO").trim()) + "'";
                        currentRow.put("TRAN_UDAN_HEAD_CODE", udaSpinner.getSelectedItem() == null ? "" : String.valueOf(udaSpinner.getSelectedItem()).trim());
                        currentRow.put("TRAN_UDAN_NOTE", notesEditText.getText().toString().trim());
                        dbHelper.openWritableDatabase();
                        dbHelper.insertRow(currentRow);
                        dbHelper.close();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        Toast toast = Toast.makeText(activity, "Notes Added", 1000);
                        toast.show();
                    }
                    // Reached only if every step succeeded; on an exception the screen stays open
                    // and shows the error toast.
                    finish();
                } catch (Exception e) {
                    Toast.makeText(activity, "Could not save the notes: " + e.getMessage(), Toast.LENGTH_LONG).show();
                } finally {
                    // Runs on success and failure alike, clearing the shared static state so the
                    // next opening of this screen starts in add mode with blank values. Closing
                    // the database again covers a step that failed while it was open; errors here
                    // are ignored.
                    try {
                        valueDate = "";
                        chequeDate = "";
                        chequeNo = "";
                        tranType = "";
                        tranAmount = "";
                        drCr = "";
                        flag = "0";
                        notesSeq = 0;
                        notesSrl = 0;
                        particulars = "";
                        mode = "A";
                        tempValue = "";
                        selectedUdaAcnum = "";
                        headCode = "";
                        notesSeq = 0;
                        headCode = "";
                        selectedUdaAcnum = "";
                        dbHelper.close();
                    } catch (Exception e) {

                    }
                }
            }
        });

        // Leaves without saving; the static fields keep whatever loadData stored until a later
        // save resets them.
        Button backButton = findViewById(R.id.passbokuadback);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            finish();
            super.onBackPressed();
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            activity = Passbookudanotes.this;
            context = getApplicationContext();
            setContentView(R.layout.passbookudanotes);
            // Action bar styling has its own try, so a failure there, such as a missing support
            // action bar, does not stop the screen from loading.
            try {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
                getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                getSupportActionBar().setCustomView(R.layout.header_layout);
                TextView title = findViewById(R.id.actionBarTitleId);  //For setting title name
                if (title != null) {
                    title.setTextColor(getResources().getColor(R.color.bankcolor5));
                    title.setText("ADD NOTES");
                }
            } catch (Exception e) {

            }
            TextView textView;
            textView = findViewById(R.id.textvaludate);
            TextView textViewtypoftran = findViewById(R.id.textViewtypoftran);
            TextView textViewTranAmt = findViewById(R.id.textTranAmt);
            TextView textViewchqno = findViewById(R.id.textViewchqno);
            TextView textViewpart = findViewById(R.id.textViewpart);
            TextView textViewuda = findViewById(R.id.textViewuda);
            TextView textViewNotes = findViewById(R.id.textViewNotes);
            TextView editTextNotes = findViewById(R.id.editTextPlainTextNotes);
            Button passbokuadsave = findViewById(R.id.passbokuadsave);
            Button passbokuadback = findViewById(R.id.passbokuadback);

            // Applies the app-wide typeface from AppSettings to each label, the note field and
            // both buttons.
            textView.setTypeface(AppSettings.appTypeface);
            textViewtypoftran.setTypeface(AppSettings.appTypeface);
            textViewTranAmt.setTypeface(AppSettings.appTypeface);
            textViewtypoftran.setTypeface(AppSettings.appTypeface);
            textViewchqno.setTypeface(AppSettings.appTypeface);
            textViewpart.setTypeface(AppSettings.appTypeface);
            textViewuda.setTypeface(AppSettings.appTypeface);
            textViewNotes.setTypeface(AppSettings.appTypeface);
            editTextNotes.setTypeface(AppSettings.appTypeface);
            passbokuadsave.setTypeface(AppSettings.appTypeface);
            passbokuadback.setTypeface(AppSettings.appTypeface);

            ImageButton shareButton = (ImageButton) findViewById(R.id.sharebtn);
            // Sends the share text through ACTION_SEND as plain text, adding the note as typed,
            // untrimmed, when it is non-empty.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // Asks for the receiving activity to open as its own document.
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    String text = shareText;
                    if (notesEditText.getText() != null && !notesEditText.getText().toString().equalsIgnoreCase("")) {
                        text = text + "Personalised Remarks : " + notesEditText.getText() + "\n";
                    }
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                }
            });
            // Runs after the layout and share button are set; any exception it throws is caught
            // below and shown in a toast.
            loadData();  //Method to initialize all elements
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
            Toast.makeText(Passbookudanotes.this, "Could not load the notes: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if ((AppSettings.loggedUserId == null || AppSettings.loggedUserId.equalsIgnoreCase("")) && (AppSettings.userImeiNumber == null || AppSettings.userImeiNumber.equalsIgnoreCase("")) &&
                (AppSettings.userMobileNumber == null || AppSettings.userMobileNumber.equalsIgnoreCase("")) && (AppSettings.encryptedMpin == null || AppSettings.encryptedMpin.equalsIgnoreCase(""))) {
            finish();
        }
    }
}
