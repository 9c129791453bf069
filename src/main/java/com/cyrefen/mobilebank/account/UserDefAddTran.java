/*
 * Shows a form that adds one debit or credit transaction to a user-defined ledger head, whose code
 * arrives as the "HEAD_CODE" intent extra. onCreate finds the fields and fills the debit/credit
 * spinner through TranTypeAdapter, whose labels follow AppSettings.languageName. It also makes the
 * date field and the date button open a date picker that writes into the date field. Saving reads
 * the highest UDAT_SL for the logged-in user and head, inserts a row with the next serial, then
 * opens UserDefViewTran for the same head and finishes. Back does the same without saving, Cancel
 * only finishes, and onResume closes the screen once no session value is left.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalnolin.ucombookhk.R;
import com.util.DateFormatter;
import com.cyrefen.mobilebank.common.DatePickerFragment;
import com.cyrefen.mobilebank.database.DatabaseAccess;
import app.settings.AppSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class UserDefAddTran extends AppCompatActivity {

    HashMap<String, String> codeMap = new HashMap<>();
    HashMap<String, String> drCrCodes = new HashMap<>();
    /**
     * Every label array holds two entries in the same order: index 0 is the debit choice and index
     * 1 the credit choice, matching the spinner position that the save handler turns into "D" or
     * "C". getCount returns englishLabels.length, so each language array must keep at least that
     * many entries, or getView indexes past its end.
     */
    private static final String[] englishLabels = {"D - Debit", "C - Credit"};
    private static final String[] hindiLabels = {"D - \u0928\u093e\u092e\u0947", "C - \u091c\u092e\u093e"};
    private static final String[] kannadaLabels = {"D - \u0CA1\u0CC6\u0CAC\u0CBF\u0C9F\u0CCD", "C - \u0C95\u0CCD\u0CB0\u0CC6\u0CA1\u0CBF\u0C9F\u0CCD"};
    private static final String[] tamilLabels = {"D - \u0B9F\u0BC6\u0BAA\u0BBF\u0B9F\u0BCD", "C - \u0B95\u0B9F\u0BA9\u0BCD"};
    private static final String[] teluguLabels = {"D - \u0C21\u0C46\u0C2C\u0C3F\u0c1F\u0C4D", "C - \u0c15\u0c4d\u0c30\u0c46\u0c21\u0c3f\u0c1f\u0c4d"};
    private static final String[] marathiLabels = {"D - \u0921\u0947\u092c\u093f\u091f", "C - \u0915\u094d\u0930\u0947\u0921\u093f\u091f"};
    private static final String[] malayalamLabels = {"D - \u0D21\u0D46\u0D2C\u0D3F\u0D31\u0D4D\u0D31\u0D4D", "C - \u0D15\u0D4D\u0D30\u0D46\u0D21\u0D3F\u0D31\u0D4D\u0D31\u0D4D\u200C"};
    private static final String[] assameseLabels = {"D - \u09A1\u09C7\u09AC\u09BF\u099F", "C - \u0995\u09CD\u09F0\u09C7\u09A1\u09BF\u099F"};
    private static final String[] bengaliLabels = {"D - \u09A1\u09C7\u09AC\u09BF\u099F", "C - \u0995\u09CD\u09B0\u09C7\u09A1\u09BF\u099F"};
    private static final String[] gujaratiLabels = {"D - \u0A89\u0AA7\u0ABE\u0AB0", "C - \u0A9C\u0AAE\u0ABE"};
    private static final String[] oriyaLabels = {"D - \u0B21\u0B47\u0B2C\u0B3F\u0B1F\u0B4D\u200D", "C - \u0B15\u0B4D\u0B30\u0B47\u0B21\u0B3F\u0B1F\u0B4D\u200D"};
    private static final String[] punjabiLabels = {"D-\u0A21\u0A47\u0A2C\u0A3F\u0A1F ", "C-\u0A15\u0A4D\u0A30\u0A47\u0A21\u0A3F\u0A1F"};
    /**
     * Static fields here outlive the activity instance. A new onCreate reassigns headCode, so
     * handlers from an earlier instance would use the newest screen's head.
     */
    static boolean dataLoaded = false;
    public static boolean forceReload = false;
    public static String headCode = "";
    public Context context;
    /**
     * A new DatabaseAccess is built with the application context in each onCreate; the save
     * handler opens and closes it around the serial query and again around the insert.
     */
    private static DatabaseAccess database;
    /**
     * The save handler clears this and then replaces it with the first result row, so after a save
     * it holds the MAXSL value read for the head.
     */
    static ContentValues tranValues = new ContentValues();
    static ArrayList<ContentValues> tranList;
    private Typeface typeface;
    EditText dateField;
    EditText amountField;
    Spinner formSpinner;
    EditText remarksField;
    ImageButton dateButton;
    private Spinner typeSpinner;
    public Activity activity;

    /**
     * Puts today's date back in dd-MM-yyyy form, returns the spinner to position 0 (debit) and
     * empties amount and remarks; it runs after a successful save and also after a failed one.
     */
    public void resetForm() {
        dateField.setText(DateFormatter.currentDate("dd-MM-yyyy"));
        formSpinner.setSelection(0);
        amountField.setText("");
        remarksField.setText("");
    }

    DatePickerDialog datePicker = null;
    /**
     * These are read once, when the activity object is built, and every picker launch passes these
     * same values, not the date now shown in dateField; month is zero-based, as Calendar returns
     * it.
     */
    final Calendar calendar = Calendar.getInstance();
    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    /**
     * Opens the transaction list for the current head instead of only popping this screen, and
     * finishes so the form does not stay behind it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(context, UserDefViewTran.class);
        intent.putExtra("HEAD_CODE", headCode);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.userdef_add_tran);
            // The application context, not the activity, is used for the database and for the
            // intents started from here.
            context = getApplicationContext();
            database = new DatabaseAccess(context);
            activity = this;

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.header_layout);


            TextView actionTitle = (TextView) findViewById(R.id.actionBarTitleId);
            if (actionTitle != null) {
                actionTitle.setTextColor(getResources().getColor(R.color.bankcolor5));
                actionTitle.setText("ADD TRANSACTION");
            }

            // typeSpinner and formSpinner are both looked up by R.id.txtTranType, so they are one
            // view, and the adapter set here supplies the position that the save handler reads
            // from formSpinner.
            TranTypeAdapter adapter = null;
            typeSpinner = (Spinner) findViewById(R.id.txtTranType);
            adapter = new TranTypeAdapter(this);
            typeSpinner.setAdapter(adapter);

            // With no extras, getExtras returns null and this line throws; the outer catch then
            // shows its toast and the screen stays half set up.
            Bundle extras = getIntent().getExtras();
            headCode = extras.getString("HEAD_CODE");


            dateField = (EditText) findViewById(R.id.txtTranDate);
            amountField = (EditText) findViewById(R.id.txtTranAmt);
            formSpinner = (Spinner) findViewById(R.id.txtTranType);
            remarksField = (EditText) findViewById(R.id.txtTranRemarks);

            // The dd-MM-yyyy pattern here must match the split in the save handler, which expects
            // three dash-separated parts.
            dateField.setText(DateFormatter.currentDate("dd-MM-yyyy"));
            drCrCodes.put("D", "0");
            drCrCodes.put("C", "1");

            TextView tvDateHeading = (TextView) findViewById(R.id.TextView02);
            TextView tvTypeHeading = (TextView) findViewById(R.id.TextView03);
            TextView tvAmtHeading = (TextView) findViewById(R.id.TextView04);
            TextView tvRemarksHeading = (TextView) findViewById(R.id.TextView05);
            Button btnSave = (Button) findViewById(R.id.btnSave);
            Button btnCancel = (Button) findViewById(R.id.btnCancel);

            tvDateHeading.setTypeface(AppSettings.appTypeface);
            tvTypeHeading.setTypeface(AppSettings.appTypeface);
            tvAmtHeading.setTypeface(AppSettings.appTypeface);
            tvRemarksHeading.setTypeface(AppSettings.appTypeface);

            btnSave.setTypeface(AppSettings.appTypeface);
            btnCancel.setTypeface(AppSettings.appTypeface);

            // Tapping the date field and tapping the date button do the same thing: add a
            // DatePickerFragment that is given dateField to write into, under the tag
            // "date_picker".
            dateField.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("set_day", day);
                    bundle.putInt("set_month", month);
                    bundle.putInt("set_year", year);
                    DatePickerFragment newFragment = new DatePickerFragment(dateField);
                    newFragment.setArguments(bundle);
                    androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(newFragment, "date_picker");
                    transaction.commit();
                }
            });

            dateButton = (ImageButton) findViewById(R.id.btnChangeDate);
            dateButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("set_day", day);
                    bundle.putInt("set_month", month);
                    bundle.putInt("set_year", year);
                    DatePickerFragment newFragment = new DatePickerFragment(dateField);
                    newFragment.setArguments(bundle);
                    androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(newFragment, "date_picker");
                    transaction.commit();
                }
            });

            Button savebtn = (Button) findViewById(R.id.btnSave);
            savebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a blank or all-space date is refused here; a blank amount or blank
                    // remarks still go on to be saved.
                    if (String.valueOf(dateField.getText()).trim().equalsIgnoreCase("")) {
                        Toast.makeText(activity, "Please Enter the Transaction Date", 1000).show();
                        dateField.requestFocus();
                    } else {
                        try {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                            database.openReadableDatabase();
                            // Single quotes are doubled so each value fits inside its SQL string
                            // literal. MAX over no rows returns one row with a null MAXSL, so the
                            // first transaction of a head gets serial 1, while a stored maximum of
                            // 7 gives 8.
                            tranList = database.queryRows("SELECT MAX(UDAT_SL) MAXSL FROM LCODEPB_UDATRAN  WHERE UDAT_USERID = '" + String.valueOf(AppSettings.loggedUserId).replace("'", "''") + "'  AND UDAT_UDA_ACNUM = '" + headCode.trim().replace("'", "''") + "'");
                            tranValues.clear();
                            int seq = 1;
                            if (tranList.size() > 0) {
                                tranValues = tranList.get(0);
                                if (tranValues.getAsString("MAXSL") != null) {
                                    seq = Integer.parseInt(tranValues.getAsString("MAXSL")) + 1;
                                }
                            }
                            // The connection is closed after the serial query and opened again for
                            // the insert that follows.
                            database.close();

                            database.openReadableDatabase();
                            ContentValues values = new ContentValues();
                            // The target table name travels in the same ContentValues as the
                            // column values, under the key TNAME.
                            values.put("TNAME", "LCODEPB_UDATRAN");
                            values.put("UDAT_USERID", AppSettings.loggedUserId);
                            values.put("UDAT_UDA_ACNUM", headCode.trim());
                            values.put("UDAT_SL", seq);

                            // dd-MM-yyyy is stored as yyyyMMdd
                            String[] splitDate = (String.valueOf(dateField.getText()).split("-"));
                            // A date "aa-bb-cccc" splits into {"aa","bb","cccc"} and is stored as
                            // "ccccbbaa"; text with fewer than two dashes leaves fewer than three
                            // parts, and this index throws into the catch below.
                            String dateStr = splitDate[2] + splitDate[1] + splitDate[0];
                            values.put("UDAT_TRANDT", dateStr);
                            // A blank amount is stored as "0.0"; any other text is parsed as a
                            // double and stored in its string form, so " 12.5 " gives "12.5" and
                            // "100" gives "100.0". Text that does not parse throws before the
                            // insert, so no row is written.
                            values.put("UDAT_TRANAMT", String.valueOf(String.valueOf(amountField.getText()).trim().equalsIgnoreCase("") ? 0.0 : Double.parseDouble(String.valueOf(amountField.getText()).trim())));
                            // Position 0 is stored as "D" and any other position as "C", matching
                            // the order of the label arrays.
                            values.put("UDAT_DRCR", formSpinner.getSelectedItemPosition() == 0 ? "D" : "C");
                            values.put("UDAT_REMARKS", String.valueOf(remarksField.getText()).trim());

                            // After the insert, the form is reset and the user is sent to the
                            // transaction list for the same head; finish keeps this form off the
                            // back stack.
                            database.insertRow(values);
                            database.close();
                            Toast.makeText(activity, "Record Saved", 1000).show();
                            resetForm();
                            Intent intent = new Intent(context, UserDefViewTran.class);
                            intent.putExtra("HEAD_CODE", headCode);
                            startActivity(intent);
                            finish();

                        } catch (Exception e) {
                            // Any failure in the query, the date split, the amount parse or the
                            // insert lands here; resetForm also clears what the user typed before
                            // focus returns to the amount.
                            Toast.makeText(activity, "Record Not Updated", 1000).show();
                            resetForm();
                            amountField.requestFocus();
                        }
                    }
                }
            });

            Button cancelbtn = (Button) findViewById(R.id.btnCancel);
            cancelbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike back, Cancel does not open the transaction list; it only closes this
                    // screen.
                    finish();
                }
            });
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
            // Any exception during setup only shows this toast, and the activity stays open with
            // whatever had been set up before the failure.
            Toast.makeText(this, "Could not open the transaction form: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen closes only when the user id, session token, device id and encrypted MPIN are
        // all null or empty; any one non-empty value keeps it open.
        if ((AppSettings.loggedUserId == null || AppSettings.loggedUserId.equalsIgnoreCase("")) &&
                (AppSettings.sessionToken == null || AppSettings.sessionToken.equalsIgnoreCase("")) &&
                (AppSettings.deviceId == null || AppSettings.deviceId.equalsIgnoreCase("")) &&
                (AppSettings.encryptedMpin == null || AppSettings.encryptedMpin.equalsIgnoreCase("")))
            finish();
    }

    /**
     * Holds the label view of a spinner row; it is stored as the row's tag so a recycled row skips
     * findViewById.
     */
    static class ItemHolder {
        TextView label;
    }

    /**
     * An inner class, so it can call the activity's getAssets and write the activity's typeface
     * field.
     */
    private class TranTypeAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public TranTypeAdapter(UserDefAddTran context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return englishLabels.length;
        }

        @Override
        public Object getItem(int i) {
            // getItem returns the position itself, so getSelectedItem on this spinner gives the
            // index, not the label text.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserDefAddTran.ItemHolder viewHolder;

            if (convertView == null) {
                // A new row is inflated without a parent and given a fresh holder as its tag, and
                // a recycled row gets its holder back from that tag.
                convertView = inflater.inflate(R.layout.my_spinner_style, null);

                viewHolder = new ItemHolder();
                viewHolder.label = (TextView) convertView.findViewById(R.id.textView1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (UserDefAddTran.ItemHolder) convertView.getTag();
            }

            // The language name is compared without regard to case. Each branch loads that
            // language's font asset and label array, and any name not listed, English included,
            // falls to the last branch. A Typeface is created from the asset on every getView call
            // and stored in the shared field.
            if (AppSettings.languageName.equalsIgnoreCase("Hindi")) {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Devanagari.ttf");
                viewHolder.label.setTypeface(typeface);
                viewHolder.label.setText("" + hindiLabels[position]);
            } else if (AppSettings.languageName.equalsIgnoreCase("Kannada")) {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Kannada.ttf");
                viewHolder.label.setTypeface(typeface);
                viewHolder.label.setText("" + kannadaLabels[position]);
            } else if (AppSettings.languageName.equalsIgnoreCase("Tamil")) {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Tamil.ttf");
                viewHolder.label.setTypeface(typeface);
                viewHolder.label.setText("" + tamilLabels[position]);
            } else if (AppSettings.languageName.equalsIgnoreCase("Telugu")) {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Telugu.ttf");
                viewHolder.label.setTypeface(typeface);
                viewHolder.label.setText("" + teluguLabels[position]);
            } else if (AppSettings.languageName.equalsIgnoreCase("Marathi")) {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Marathi.ttf");
                viewHolder.label.setTypeface(typeface);
                viewHolder.label.setText("" + marathiLabels[position]);
            } else if (AppSettings.languageName.equalsIgnoreCase("Malayalam")) {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Malayalam.ttf");
                viewHolder.label.setTypeface(typeface);
                viewHolder.label.setText("" + malayalamLabels[position]);
            } else if (AppSettings.languageName.equalsIgnoreCase("Assamese")) {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Assamese.ttf");
                viewHolder.label.setTypeface(typeface);
                viewHolder.label.setText("" + assameseLabels[position]);
            } else if (AppSettings.languageName.equalsIgnoreCase("Bengali")) {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Bengali.ttf");
                viewHolder.label.setTypeface(typeface);
                viewHolder.label.setText("" + bengaliLabels[position]);
            } else if (AppSettings.languageName.equalsIgnoreCase("Gujarati")) {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Gujarati.ttf");
                viewHolder.label.setTypeface(typeface);
                viewHolder.label.setText("" + gujaratiLabels[position]);
            } else if (AppSettings.languageName.equalsIgnoreCase("Oriya")) {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Oriya.ttf");
                viewHolder.label.setTypeface(typeface);
                viewHolder.label.setText("" + oriyaLabels[position]);
            } else if (AppSettings.languageName.equalsIgnoreCase("Punjabi")) {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Punjabi.ttf");
                viewHolder.label.setTypeface(typeface);
                viewHolder.label.setText("" + punjabiLabels[position]);
            } else {
                typeface = Typeface.createFromAsset(getAssets(), "fonts/Sansation-Regular.ttf");
                viewHolder.label.setTypeface(typeface);
                viewHolder.label.setText(englishLabels[position] + "");
            }
            // The size is set the same for every language; setTextSize with a bare number takes
            // scaled pixels.
            viewHolder.label.setTextSize(16);
            return convertView;
        }
    }
}
