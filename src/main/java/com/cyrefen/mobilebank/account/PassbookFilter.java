/*
 * Collects passbook search criteria, counts the matching local transactions, and opens the
 * passbook screen only when at least one row matches. onCreate applies the locale chosen in
 * AppSettings, binds the layout, fills the period and transaction-type spinners through two
 * adapters that pick labels and fonts by language, and wires the date fields to picker dialogs.
 * The submit handler turns the chosen period into yyyyMMdd from/upto strings, builds a COUNT query
 * from every non-empty criterion, and on a non-zero count starts MBook with the same criteria as
 * extras. Spinner positions are the shared contract: period 0 is all, 1 to 3 are the last one to
 * three months, 4 is custom; type 0 is both, 1 debit, 2 credit.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.settings.AppSettings;
import com.jalnolin.ucombookhk.R;
import com.util.DateFormatter;
import com.cyrefen.mobilebank.common.DatePickerFragment;
import com.cyrefen.mobilebank.database.DatabaseAccess;
import minh.app.mbook.MBook;

public class PassbookFilter extends AppCompatActivity  {
	
    /**
     * Both are set at the start of onCreate; context is the application context, so the toasts and
     * the MBook intent use it rather than the activity.
     */
    public Context context;
    public Activity activity;	

  /**
   * Static, so the last count result stays reachable from any instance; it holds the single row of
   * the COUNT query.
   */
  static ArrayList<ContentValues> searchResults;
  /**
   * A new helper is created on each onCreate and opened and closed around the one query in the
   * submit handler.
   */
  private static DatabaseAccess dbHelper;
  static ContentValues currentRow = new ContentValues();

   /**
    * These view references are static and are rebound on every onCreate, so they always point at
    * the most recently created screen's views.
    */
   static Spinner optionSpinner;
   static LinearLayout fromDateRow;
   static LinearLayout uptoDateRow;
   static TextView fromDateLabel;
   static TextView uptoDateLabel;
   static EditText fromDateEdit;
   static EditText uptoDateEdit;
   static ImageButton fromDateButton;
   static ImageButton uptoDateButton;

   static EditText remarksEdit;
   static EditText tranAmountEdit;
   static EditText uptoAmountEdit;
   static Spinner tranTypeSpinner;


   /**
    * Every period array follows the same order as the positions the submit handler tests (0 all, 1
    * to 3 months back, 4 custom). PeriodAdapter.getCount uses the English length of five, so each
    * localized array needs at least five entries.
    */
   private final static String [] periodLabelsEnglish =  {"All", "Last One Month", "Last Two Months", "Last Three Months","Custom"};
   private final static String [] periodLabelsHindi = {"सभी" , "पिछले एक माह", "पिछले दो माह", "पिछले तीन माह", "कस्टम"};
   private final static String [] periodLabelsKannada = {"ಎಲ್ಲಾ", "ಕಳೆದ ಒಂದು ತಿಂಗಳು", "ಕಳೆದ ಎರಡು ತಿಂಗಳು", "ಕಳೆದ ಮೂರು ತಿಂಗಳು", "ಇಚ್ಛೆಯ"};
   private final static String [] periodLabelsTamil = {"அனைத்து", "கடந்த ஒரு மாதத்திற்கு", "கடந்த இரண்டு மாதம்", "கடந்த மூன்று மாதம்", "விருப்ப"};
   private final static String [] periodLabelsTelugu = {"అన్ని", "గత నెల", "చివరి రెండు నెల", "చివరి మూడు నెల", "కస్టమ్"};
   private final static String [] periodLabelsMarathi = {"सर्व" , "गेल्या एक महिन्यात", "गेल्या दोन महिन्यात", "गेल्या तीन महिन्यात" , "सानुकूल"};
   private final static String [] periodLabelsMalayalam = {"\u0d13\u0d7e",
           "\u0d32\u0d3e\u0d38\u0d4d\u0d31\u0d4d\u0d31\u0d4d \u0d13\u0d28\u0d46 \u0d2e\u0d4b\u0d28\u0d4d\u0d24\u0d4d\u200c",
           "\u0d32\u0d3e\u0d38\u0d4d\u0d31\u0d4d\u0d31\u0d4d \u0d1f\u0d41  \u0d2e\u0d4b\u0d28\u0d4d\u0d24\u0d4d\u200c",
           "\u0d32\u0d3e\u0d38\u0d4d\u0d31\u0d4d\u0d31\u0d4d \u0d24\u0d4d\u0d30\u0d40 \u0d2e\u0d4b\u0d28\u0d4d\u0d24\u0d4d\u200c",
           "\u0d1a\u0d41\u0d38\u0d4d\u0d31\u0d4d\u0d31\u0d4a\u0d02" };
   private final static String [] periodLabelsAssamese = {"সকলো"  , "অন্তিম এক মাহ" , "অন্তিম দুই মাহ", "অন্তিম তিনি মাহ", "অনুকূল"};
   private final static String [] periodLabelsBengali =  {"সকল"  , "বিগত এক মাস" , "বিগত দুই মাস", "বিগত তিন মাস" , "রীতি"};
   private final static String [] periodLabelsGujarati = {"બધા"  , "છેલ્લો એક મહિનો" , "છેલ્લા બે મહિનાઓ", "છેલ્લા ત્રણ મહિનાઓ" , "કસ્ટમ"};
   private final static String [] periodLabelsOriya = {"\u0b38\u0b2e\u0b38\u0b4d\u0b24"  ,
           "\u0b2a\u0b42\u0b30\u0b4d\u0b2c \u0b0f\u0b15 \u0b2e\u0b3e\u0b38" ,
           "\u0b2a\u0b42\u0b30\u0b4d\u0b2c \u0b26\u0b41\u0b07 \u0b2e\u0b3e\u0b38",
           "\u0b2a\u0b42\u0b30\u0b4d\u0b2c \u0b24\u0b3f\u0b28\u0b3f \u0b2e\u0b3e\u0b38" ,
           "\u0b15\u0b38\u0b4d\u0b1f\u0b2e\u0b4d\u200d"};
   private final static String [] periodLabelsPunjabi = {"ਸਾਰੇ"  , "ਪਿਛਲਾ ਇੱਕ ਮਹੀਨਾ " , "ਪਿਛਲੇ ਦੋ ਮਹੀਨੇ ", "ਪਿਛਲੇ ਤਿੰਨ ਮਹੀਨੇ " , "ਕਸਟਮ "};


   /**
    * The order here fixes the type codes built on submit: position 0 gives "B", 1 gives "D" and 2
    * gives "C". Each localized array needs the same three entries, because TranTypeAdapter counts
    * from the English one.
    */
   private final static String [] tranTypeLabelsEnglish =  {"Both", "Debit", "Credit"};
   private final static String [] tranTypeLabelsHindi = {"दोनों" ,  "नामे" ,"जमा"};
   private final static String [] tranTypeLabelsKannada = {"ಎರಡೂ", "ಡೆಬಿಟ್" , "ಕ್ರೆಡಿಟ್"};
   private final static String [] tranTypeLabelsTamil = {"இரண்டு" , "டெபிட்" , "கடன்"};
   private final static String [] tranTypeLabelsTelugu = {"రెండు" ,  "డెబిట్" , "క్రెడిట్"};
   private final static String [] tranTypeLabelsMarathi = {"दोन्ही" ,  "डेबिट" , "क्रेडिट"};
   private final static String [] tranTypeLabelsMalayalam = {"\u0d2c\u0d4b\u0d24\u0d4d\u0d24\u0d4d\u200c" ,  "\u0d21\u0d46\u0d2c\u0d3f\u0d31\u0d4d\u0d31\u0d4d" , "\u0d15\u0d4d\u0d30\u0d46\u0d21\u0d3f\u0d31\u0d4d\u0d31\u0d4d\u200c"};
   private final static String [] tranTypeLabelsAssamese = {"\u09a6\u09c1\u09df\u09cb\u099f\u09be" ,  "\u09a1\u09c7\u09ac\u09bf\u099f" , "\u0995\u09cd\u09f0\u09c7\u09a1\u09bf\u099f"};
   private final static String [] tranTypeLabelsBengali = {"\u0989\u09ad\u09df", "\u09a1\u09c7\u09ac\u09bf\u099f" , "\u0995\u09cd\u09b0\u09c7\u09a1\u09bf\u099f"};
   private final static String [] tranTypeLabelsGujarati = {"બન્ને", "ઉધાર" , "જમા"};
   private final static String [] tranTypeLabelsOriya = {"\u0b09\u0b2d\u0b5f", "\u0b21\u0b47\u0b2c\u0b3f\u0b1f\u0b4d\u200d" , "\u0b15\u0b4d\u0b30\u0b47\u0b21\u0b3f\u0b1f\u0b4d\u200d"};
   private final static String [] tranTypeLabelsPunjabi = {"ਦੋਨਾਂ", "ਡੇਬਿਟ" , "ਕ੍ਰੇਡਿਟ"};



  HashMap <String, String> pendingParams = new HashMap<String, String>();
  HashMap <String, String> cachedParams = new HashMap<String, String>();

  static boolean loadedFlag = false;
  public static  boolean sharedFlag = false;

  DatePickerDialog datePicker  = null;

  /**
   * Captured once when the activity is constructed. The three fields below seed every date picker,
   * so each picker opens on the day the screen was created. The month is zero-based, as
   * Calendar.MONTH returns it.
   */
  final Calendar calendar = Calendar.getInstance();
  int currentYear =  calendar.get(Calendar.YEAR);
  int currentMonth =  calendar.get(Calendar.MONTH);
  int currentDay =  calendar.get(Calendar.DATE);

  private Spinner optionSpinnerField;
  private Spinner tranTypeSpinnerField;
  /**
   * Both adapters write this one field. The font loaded last by either adapter is what it holds
   * when PeriodAdapter reaches its English branch.
   */
  private Typeface typeface;
  
  /**
   * Maps AppSettings.languageName, compared case-insensitively, to an Indian-region locale. Any
   * name not listed falls to en-US. The locale becomes the JVM default and is pushed into the
   * application resources.
   */
  protected void applyLocale() {
	    
		Locale locale = null;
		Configuration config = null;
		
		if( String.valueOf(AppSettings.languageName).equalsIgnoreCase("Hindi") ){

		    locale = new Locale("hi","IN");
		    Locale.setDefault(locale);
		    config = new Configuration();
		   
	      }else  if( String.valueOf(AppSettings.languageName).equalsIgnoreCase("Kannada") ){

		    locale = new Locale("kn","IN");
		    Locale.setDefault(locale);
		    config = new Configuration();

	      }else  if( String.valueOf(AppSettings.languageName).equalsIgnoreCase("Tamil") ){

		    locale = new Locale("ta","IN");
    	        Locale.setDefault(locale);
		    config = new Configuration();

	      }else  if( String.valueOf(AppSettings.languageName).equalsIgnoreCase("Telugu") ){

		    locale = new Locale("te","IN");
    	        Locale.setDefault(locale);
		    config = new Configuration();

	      }else  if( String.valueOf(AppSettings.languageName).equalsIgnoreCase("Marathi") ){

		    locale = new Locale("mr","IN");
    	        Locale.setDefault(locale);
		    config = new Configuration();

	      }else  if( String.valueOf(AppSettings.languageName).equalsIgnoreCase("Assamese") ){

		    locale = new Locale("as","IN");
    	        Locale.setDefault(locale);
		    config = new Configuration();

	      }else  if( String.valueOf(AppSettings.languageName).equalsIgnoreCase("Bengali") ){

		    locale = new Locale("bn","IN");
    	        Locale.setDefault(locale);
		    config = new Configuration();

	      }else  if( String.valueOf(AppSettings.languageName).equalsIgnoreCase("Gujarati") ){

		    locale = new Locale("gu","IN");
    	        Locale.setDefault(locale);
		    config = new Configuration();

	      }else  if( String.valueOf(AppSettings.languageName).equalsIgnoreCase("Oriya") ){

		    locale = new Locale("or","IN");
    	        Locale.setDefault(locale);
		    config = new Configuration();

	      }else  if( String.valueOf(AppSettings.languageName).equalsIgnoreCase("Punjabi") ){

		    locale = new Locale("pa","IN");
    	        Locale.setDefault(locale);
		    config = new Configuration();

	      }else  if( String.valueOf(AppSettings.languageName).equalsIgnoreCase("Malayalam") ){

		    locale = new Locale("ml","IN");
    	        Locale.setDefault(locale);
		    config = new Configuration();

	      }else{

		    locale = new Locale("en","US");
    	        Locale.setDefault(locale);
		    config = new Configuration();
	      }

		// Only the locale is set on an otherwise empty Configuration. onCreate calls this before
		// setContentView, so the layout's resource strings resolve in the chosen language.
		config.locale = locale;
	     	getApplicationContext().getResources().updateConfiguration(config,
				null);
	    }  // applying locale
  
  
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
		 super.onCreate(savedInstanceState);

          activity = this;
		   context = this.getApplicationContext();

		   // This must run before setContentView; a later call would not relocalize views that are
		   // already inflated.
		   applyLocale();  // setting locale
		   setContentView(R.layout.passbook_filter);

		   dbHelper = new DatabaseAccess(context);

          optionSpinnerField = (Spinner) findViewById(R.id.OptionFilter);
          tranTypeSpinnerField = (Spinner) findViewById(R.id.txtTranType);
          // The adapters supply localized labels only. The chosen position is what the submit
          // handler reads, not the item value.
          PeriodAdapter periodAdapter = new PeriodAdapter(this);
          TranTypeAdapter  tranTypeAdapter = new TranTypeAdapter(this);
          optionSpinnerField.setAdapter(periodAdapter);
          tranTypeSpinnerField.setAdapter(tranTypeAdapter);

          try {

              // The action bar styling has its own try, so a missing action bar or header view
              // does not stop the rest of onCreate.
              getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4)));
              getSupportActionBar().setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
              getSupportActionBar().setCustomView(R.layout.header_layout);

              TextView actionBarTitle = (TextView)  findViewById(R.id.actionBarTitleId);

              if ( actionBarTitle != null ) {

                  actionBarTitle.setTextColor(getResources().getColor(R.color.bankcolor5));
                  actionBarTitle.setText("SEARCH  AND FILTER");
              }

          } catch (Exception e) {

          }

           // This is the same view as optionSpinnerField, held again in the static field that the
           // listeners read.
           optionSpinner = (Spinner) findViewById(R.id.OptionFilter);

           fromDateRow = (LinearLayout) findViewById(R.id.linear3);
           uptoDateRow = (LinearLayout) findViewById(R.id.linear4);

           fromDateLabel = (TextView) findViewById(R.id.TextView02);
           uptoDateLabel = (TextView) findViewById(R.id.TextView03);

           fromDateEdit  = (EditText) findViewById(R.id.txtFromDate);
           uptoDateEdit  = (EditText) findViewById(R.id.txtUptoDate);

           fromDateButton  =  (ImageButton) findViewById(R.id.btnFromDate);
           uptoDateButton  =  (ImageButton) findViewById(R.id.btnUptoDate);

           remarksEdit  = (EditText) findViewById(R.id.editTextRemarks);
           tranAmountEdit  = (EditText) findViewById(R.id.editTextTranAmount);
		   uptoAmountEdit  = (EditText) findViewById(R.id.editTextUptoAmount);
           tranTypeSpinner  = (Spinner) findViewById(R.id.txtTranType);

          TextView t01 =  (TextView) findViewById(R.id.TextView01);
		  TextView t02 =  (TextView) findViewById(R.id.TextView02);
		  TextView t03 =  (TextView) findViewById(R.id.TextView03);

          TextView t04 =  (TextView) findViewById(R.id.TextView04);
          TextView t05 =  (TextView) findViewById(R.id.TextView05);
          TextView t05b =  (TextView) findViewById(R.id.TextView05b);
		   TextView t06 =  (TextView) findViewById(R.id.TextView06);
		   TextView t07 =  (TextView) findViewById(R.id.TextView07);
		   Button b1 =  (Button) findViewById(R.id.btnSubmit);
          
          // The static labels and the submit button get the app-wide font. The spinner rows get
          // theirs from the adapters instead.
          t01.setTypeface(AppSettings.appTypeface);
          t02.setTypeface(AppSettings.appTypeface);
          t03.setTypeface(AppSettings.appTypeface);
          t04.setTypeface(AppSettings.appTypeface);
          t05.setTypeface(AppSettings.appTypeface);
          t05b.setTypeface(AppSettings.appTypeface);
          t06.setTypeface(AppSettings.appTypeface);
          t07.setTypeface(AppSettings.appTypeface);
		   b1.setTypeface(AppSettings.appTypeface);

          // the custom period (position 4) shows the date range fields
          optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

              @Override
              public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                  // Spinner reports its first selection (position 0) after layout, so the date
                  // rows start hidden without extra code. Choosing "Custom" shows them and focuses
                  // the from-date. Any other choice hides them and moves focus to remarks.
                  if (optionSpinner.getSelectedItemPosition() == 4) {
                      fromDateRow.setVisibility(View.VISIBLE);
                      uptoDateRow.setVisibility(View.VISIBLE);
                      fromDateLabel.setVisibility(View.VISIBLE);
                      uptoDateLabel.setVisibility(View.VISIBLE);
                      fromDateEdit.setVisibility(View.VISIBLE);
                      uptoDateEdit.setVisibility(View.VISIBLE);
                      fromDateButton.setVisibility(View.VISIBLE);
                      uptoDateButton.setVisibility(View.VISIBLE);
                      fromDateEdit.requestFocus();
                  } else {
                      fromDateRow.setVisibility(View.GONE);
                      uptoDateRow.setVisibility(View.GONE);
                      fromDateLabel.setVisibility(View.GONE);
                      uptoDateLabel.setVisibility(View.GONE);
                      fromDateEdit.setVisibility(View.GONE);
                      uptoDateEdit.setVisibility(View.GONE);
                      fromDateButton.setVisibility(View.GONE);
                      uptoDateButton.setVisibility(View.GONE);
                      remarksEdit.requestFocus();
                  }
              }

              @Override
              public void onNothingSelected(AdapterView<?> arg0) { }
          });
           //=======================================
          fromDateButton.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {

                  // Passes today's day, zero-based month and year as arguments and hands the
                  // target EditText to the fragment. The from-button, the up-to button and both
                  // fields all open the same kind of picker this way.
                  Bundle bundle = new Bundle();
                  bundle.putInt("set_day", currentDay);
                  bundle.putInt("set_month", currentMonth);
                  bundle.putInt("set_year", currentYear);

                  DatePickerFragment frag = new DatePickerFragment(fromDateEdit);
                  frag.setArguments(bundle);

                  FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                  ft.add(frag, "date_picker");
                  ft.commit();

              }
          });

           //=======================================
           uptoDateButton.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View v) {

                   Bundle bundle = new Bundle();
                   bundle.putInt("set_day", currentDay);
                   bundle.putInt("set_month", currentMonth);
                   bundle.putInt("set_year", currentYear);

                   DatePickerFragment frag = new DatePickerFragment(uptoDateEdit);
                   frag.setArguments(bundle);

                   FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                   ft.add(frag, "date_picker");
                   ft.commit();

               }
           });

          //=======================================
          // Editable View will show dialog for editing in places
          //====================================
          fromDateEdit.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {

                  Bundle bundle = new Bundle();
                  bundle.putInt("set_day", currentDay);
                  bundle.putInt("set_month", currentMonth);
                  bundle.putInt("set_year", currentYear);

                  DatePickerFragment frag = new DatePickerFragment(fromDateEdit);
                  frag.setArguments(bundle);

                  FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                  ft.add(frag, "date_picker");
                  ft.commit();
              }
          });

          //===============
          uptoDateEdit.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {

                  Bundle bundle = new Bundle();
                  bundle.putInt("set_day", currentDay);
                  bundle.putInt("set_month", currentMonth);
                  bundle.putInt("set_year", currentYear);

                  DatePickerFragment frag = new DatePickerFragment(uptoDateEdit);
                  frag.setArguments(bundle);

                  FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                  ft.add(frag, "date_picker");
                  ft.commit();

              }
          });

          final Button buttonFilter = (Button) findViewById(R.id.btnSubmit);

           buttonFilter.setOnClickListener(new View.OnClickListener() {

               @Override
           public void onClick(View v) {

           try{

               // Stays "0" unless remarks, both amounts and the type are all left at their
               // defaults. Then it becomes "1", telling MBook that only the period narrows the
               // list.
               String filterOnly = "0";

               String fromDate = "";
               String uptoDate = "";

              //================

              if ( optionSpinner.getSelectedItemPosition() == 1 ) {

               String asOnDate = DateFormatter.currentDate("yyyyMMdd");

                         SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                         Date date1 = null;

                       final Calendar calendar = Calendar.getInstance();

                       try {

                           date1 =  sdf.parse(asOnDate);
                           calendar.setTime(date1);
                          } catch (Exception e) {
                          }

                       SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.US);

                        uptoDate =  sdf1.format(calendar.getTime());

                       calendar.add(Calendar.MONTH, -1);

                       fromDate = sdf1.format(calendar.getTime());

             } else   if ( optionSpinner.getSelectedItemPosition() == 2 ) {

                         String asOnDate = DateFormatter.currentDate("yyyyMMdd");

                         SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                         Date date1 = null;

                       final Calendar calendar = Calendar.getInstance();

                       try {

                           date1 =  sdf.parse(asOnDate);
                           calendar.setTime(date1);
                          } catch (Exception e) {
                          }

                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.US);

                        uptoDate =  sdf1.format(calendar.getTime());

                       // Same steps as the one-month branch, going back two months.
                       calendar.add(Calendar.MONTH, -2);

                       fromDate = sdf1.format(calendar.getTime());

                    } else   if ( optionSpinner.getSelectedItemPosition() == 3 ) {

                         String asOnDate = DateFormatter.currentDate("yyyyMMdd");

                         SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                         Date date1 = null;

                       final Calendar calendar = Calendar.getInstance();

                       try {

                           date1 =  sdf.parse(asOnDate);
                           calendar.setTime(date1);
                          } catch (Exception e) {
                          }

                       SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.US);

                       uptoDate =  sdf1.format(calendar.getTime());

                       // Same steps as the one-month branch, going back three months.
                       calendar.add(Calendar.MONTH, -3);

                       fromDate = sdf1.format(calendar.getTime());

                     } else if ( optionSpinner.getSelectedItemPosition() == 4 ) {

						 // join the dash-separated date parts in reverse order
						 fromDate = "";
						 // For a field such as "dd-MM-yyyy", reversing the parts gives "yyyyMMdd",
						 // the format the preset branches produce. An empty field splits into one
						 // empty part, so the date stays "".
						 String[] arryFields = fromDateEdit.getText().toString().split("-");

						 for (int idx = arryFields.length - 1; idx >= 0; idx--) {

							 fromDate  = fromDate + arryFields[idx];
						 }

						 uptoDate = "";
						 arryFields = uptoDateEdit.getText().toString().split("-");

						 for (int idx = arryFields.length - 1; idx >= 0; idx--) {

							 uptoDate  = uptoDate + arryFields[idx];
						 }
                        }

             //==================

              remarksEdit = (EditText) findViewById(R.id.editTextRemarks);
              tranAmountEdit = (EditText) findViewById(R.id.editTextTranAmount);
			   uptoAmountEdit = (EditText) findViewById(R.id.editTextUptoAmount);
              tranTypeSpinner  = (Spinner) findViewById(R.id.txtTranType);

              // The remarks are trimmed, so text made only of spaces counts as empty and adds no
              // filter.
              String remarks = remarksEdit.getText()==null ? "": remarksEdit.getText().toString().trim();

			 // Any position other than 1 or 2, including no selection, falls back to "B", which
			 // adds no debit/credit clause.
			 String tranType =  tranTypeSpinner.getSelectedItemPosition() == 2 ? "C" : ( tranTypeSpinner.getSelectedItemPosition() == 1 ? "D" : "B" );

			String tranAmount = tranAmountEdit.getText().toString().trim();

			String uptoAmount = uptoAmountEdit.getText().toString().trim();

             if( remarks.trim().equalsIgnoreCase("") && tranType.trim().equalsIgnoreCase("B")
                     && tranAmount.trim().equalsIgnoreCase("") && uptoAmount.trim().equalsIgnoreCase("")){

                 filterOnly = "1";

                 }

			 AppSettings.pageOffset = 0;  // make it 0
			 AppSettings.pageEnd = 0;  // make it 0

			 // The database is opened only for the count query below and is closed right after
			 // queryRows returns.
			 dbHelper.openReadableDatabase();

            // The count is aliased TRANCOUNT, the key read from the first result row further down.
            // The account number comes from AppSettings.
            String sql = "SELECT COUNT(0) TRANCOUNT FROM LCODEPB_TRAN  WHERE TRAN_ACNUM = '" + AppSettings.defaultAccountNumber  + "'";

			 // Position 0 ("All") leaves both dates empty and adds no date clause.
			 if ( optionSpinner.getSelectedItemPosition() != 0 ) {

				  // TRAN_DATE is compared as text. Fixed-width yyyyMMdd strings sort in date
				  // order, so BETWEEN, which includes both ends, keeps the whole range. Each
				  // single quote is doubled so the value stays inside its SQL literal.
				  sql += " AND TRAN_DATE BETWEEN '" + fromDate.replace("'", "''") + "' AND '" + uptoDate.replace("'", "''") + "'";
			 }

            if( ! remarks.trim().equalsIgnoreCase("") ) {

               // This is a case-insensitive contains match: both the column and the search text
               // are upper-cased, and the text is wrapped in % wildcards.
               sql += " AND UPPER(TRAN_REMARKS1) LIKE '%"  + remarks.trim().toUpperCase().replace("'", "''") + "%'";
            }

			 // Only "C" or "D" narrows by TRAN_DRCR; "B" leaves both kinds in the count.
			 if(tranType.trim().equalsIgnoreCase("C")){

				 sql += " AND TRAN_DRCR = '" + "C" + "'";

			 } else if(tranType.trim().equalsIgnoreCase("D")){

				 sql += " AND TRAN_DRCR = '" + "D" + "'";

			 }

            if( ! tranAmount.trim().equalsIgnoreCase("") ) {

              // The lower amount bound casts the stored amount to a number before comparing. Each
              // bound is added only when its field is non-empty, so either one can be used alone.
              sql += " AND ( CAST(TRAN_AMOUNT AS NUMBER) >= '"  + tranAmount.replace("'", "''") + "')";
            }

			 if( ! uptoAmount.trim().equalsIgnoreCase("") ) {

				 sql += " AND ( CAST(TRAN_AMOUNT AS NUMBER) <= '"  + uptoAmount.replace("'", "''") + "')";
			 }

            // queryRows returns one ContentValues per result row. A COUNT query normally yields
            // exactly one row.
            searchResults = dbHelper.queryRows(sql);

              dbHelper.close();

              currentRow.clear();
           //===========================================

              if( searchResults.size()  > 0 ) {

                   currentRow = searchResults.get(0);

                  if ( currentRow.getAsInteger("TRANCOUNT") == 0 ) {

                      Toast.makeText(context, "Your Search did not return any results !", Toast.LENGTH_LONG).show();

                  } else {

                      // The extras repeat the criteria used in the count, so MBook can run the
                      // matching list query. ALLFLG is "1" only for period position 0, when both
                      // date strings are empty.
                      Intent intent = new Intent(context, MBook.class);

                      intent.putExtra("CALLEDFLG", "");
                      intent.putExtra("FILTERFLG", "1");
                      intent.putExtra("ALLFLG", optionSpinner.getSelectedItemPosition() == 0 ? "1" : "0");
                      intent.putExtra("FROMDATE", fromDate);
                      intent.putExtra("UPTODATE", uptoDate);
                      intent.putExtra("REMARKS", remarks);
                      intent.putExtra("TRANTYPE", tranType);
					  intent.putExtra("TRANAMOUNT", tranAmount);
					  intent.putExtra("UPTOTRANAMOUNT", uptoAmount);
					  intent.putExtra("FILTERONLY", filterOnly);
					  intent.putExtra("FIRSTSHARE", "1");
                      // The flags clear any activities above an existing MBook and suppress the
                      // default animation. overridePendingTransition then supplies the slide.
                      // finish removes this screen, so going back does not return to the filter.
                      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

                      startActivity(intent);
                      overridePendingTransition(R.anim.slide_ri, R.anim.slide_le);

                      finish();
                  }
              }

             }catch (Exception e ) {
            	 // Any failure while building or running the query ends in this toast with the
            	 // exception message; no navigation happens.
            	 Toast.makeText(context, "Search failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
             }
             }
         });
           
		 // The keyboard stays hidden when the screen opens, even though the date rows or remarks
		 // may request focus.
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		} catch (Exception e) { }
		  
	}

    //==============================

    @Override
    protected void onResume() {

        // The screen closes only when all four stored login values (user id, IMEI, mobile number
        // and encrypted MPIN) are null or empty. Any one of them being present keeps it open.
        super.onResume();

        if ( (AppSettings.loggedUserId == null || AppSettings.loggedUserId.equalsIgnoreCase(""))
                &&
                (AppSettings.userImeiNumber == null || AppSettings.userImeiNumber.equalsIgnoreCase(""))
                &&
                (AppSettings.userMobileNumber == null || AppSettings.userMobileNumber.equalsIgnoreCase(""))
                &&
                (AppSettings.encryptedMpin == null || AppSettings.encryptedMpin.equalsIgnoreCase("")))   {

            finish();
        }
    }  // end of on Resume

     //============================

  private class PeriodAdapter extends BaseAdapter {
    /**
     * Fills the period spinner. Rows hold no data of their own; the chosen position is read
     * directly by the listener and the submit handler.
     */
    private LayoutInflater inflater;

    public PeriodAdapter(PassbookFilter activity) {

      inflater = LayoutInflater.from(activity);
    }

    /**
     * Always five, taken from the English array. Every localized array is indexed with the same
     * position in getView.
     */
    public int getCount() {

       return periodLabelsEnglish.length;
    }

    /**
     * The item is just its position. The selection is read through getSelectedItemPosition, so no
     * label text is ever returned.
     */
    public Object getItem(int position) {
      return position;
    }

    public long getItemId(int position) {
      return position;
    }

    /**
     * Uses the view-holder pattern: a row is inflated and tagged once, then reused through its
     * tag. The label font is reloaded from assets on each call for the active language. The
     * English branch applies whatever font the shared typeface field holds at that moment.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
      PeriodViewHolder holder;

      if (convertView == null) {

        convertView = inflater.inflate(R.layout.my_spinner_style, null);
        holder = new PeriodViewHolder();
        holder.label = (TextView) convertView.findViewById(R.id.textView1);

        convertView.setTag(holder);

      } else {

        holder = (PeriodViewHolder) convertView.getTag();
      }

		if ( AppSettings.languageName.equalsIgnoreCase("Hindi") ) {
			typeface = Typeface
					.createFromAsset(getAssets(), "fonts/Devanagari.ttf");
			holder.label.setTypeface(typeface);
			holder.label.setText(""+ periodLabelsHindi[position]);
		} else if (AppSettings.languageName.equalsIgnoreCase("Kannada")) {
			typeface = Typeface.createFromAsset(getAssets(), "fonts/Kannada.ttf");
			holder.label.setTypeface(typeface);
			holder.label.setText("" + periodLabelsKannada[position]);
		} else if (AppSettings.languageName.equalsIgnoreCase("Tamil")) {
			typeface = Typeface.createFromAsset(getAssets(), "fonts/Tamil.ttf");
			holder.label.setTypeface(typeface);
			holder.label.setText("" + periodLabelsTamil[position]);
		} else if (AppSettings.languageName.equalsIgnoreCase("Telugu")) {
			typeface = Typeface.createFromAsset(getAssets(),"fonts/Telugu.ttf");
			holder.label.setTypeface(typeface);
			holder.label.setText("" + periodLabelsTelugu[position]);
		} else if (AppSettings.languageName.equalsIgnoreCase("Marathi")) {
			typeface = Typeface.createFromAsset(getAssets(),"fonts/Marathi.ttf");
			holder.label.setTypeface(typeface);
			holder.label.setText("" + periodLabelsMarathi[position]);
		} else if (AppSettings.languageName.equalsIgnoreCase("Malayalam")) {
			typeface = Typeface.createFromAsset(getAssets(), "fonts/Malayalam.ttf");
			holder.label.setTypeface(typeface);
			holder.label.setText("" + periodLabelsMalayalam[position]);
		} else if (AppSettings.languageName.equalsIgnoreCase("Assamese")) {
			typeface = Typeface.createFromAsset(getAssets(), "fonts/Assamese.ttf");
			holder.label.setTypeface(typeface);
			holder.label.setText("" + periodLabelsAssamese[position]);
		} else if (AppSettings.languageName.equalsIgnoreCase("Bengali")) {
			typeface = Typeface.createFromAsset(getAssets(), "fonts/Bengali.ttf");
			holder.label.setTypeface(typeface);
			holder.label.setText("" + periodLabelsBengali[position]);
		} else if (AppSettings.languageName.equalsIgnoreCase("Gujarati")) {
			typeface = Typeface.createFromAsset(getAssets(), "fonts/Gujarati.ttf");
			holder.label.setTypeface(typeface);
			holder.label.setText("" + periodLabelsGujarati[position]);
		} else if (AppSettings.languageName.equalsIgnoreCase("Oriya")) {
			typeface = Typeface.createFromAsset(getAssets(), "fonts/Oriya.ttf");
			holder.label.setTypeface(typeface);
			holder.label.setText("" + periodLabelsOriya[position]);
		} else if (AppSettings.languageName.equalsIgnoreCase("Punjabi")) {
			typeface = Typeface.createFromAsset(getAssets(), "fonts/Punjabi.ttf");
			holder.label.setTypeface(typeface);
			holder.label.setText("" + periodLabelsPunjabi[position]);
		} else {

			holder.label.setTypeface(typeface);
			holder.label.setText("" + periodLabelsEnglish[position]);
		}

        return convertView;
      }
    }

  /**
   * Caches the row's label so a recycled row does not need findViewById again.
   */
  static class PeriodViewHolder {
    TextView label;
  }

  //===============================
  private class TranTypeAdapter extends BaseAdapter {
		/**
		 * Fills the debit/credit spinner in the same way as PeriodAdapter, with three rows. It
		 * also loads a font for English and fixes the text size.
		 */
		private LayoutInflater inflater;

		public TranTypeAdapter(PassbookFilter activity) {

			inflater = LayoutInflater.from(activity);
		}

		/**
		 * Always three, from the English array: both, debit, credit.
		 */
		public int getCount() {

			return tranTypeLabelsEnglish.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Picks the label and font by AppSettings.languageName. Every branch writes the shared
		 * typeface field, so the font loaded here is also what PeriodAdapter's English rows get if
		 * they are drawn afterward.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TranTypeViewHolder holder;

			if (convertView == null) {

				convertView = inflater.inflate(R.layout.my_spinner_style, null);
				holder = new TranTypeViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.textView1);

				convertView.setTag(holder);

			} else {

				holder = (TranTypeViewHolder) convertView.getTag();
			}

			if (AppSettings.languageName.equalsIgnoreCase("Hindi")) {
				typeface = Typeface.createFromAsset(getAssets(),
						"fonts/Devanagari.ttf");
				holder.label.setTypeface(typeface);
				holder.label.setText("" + tranTypeLabelsHindi[position]);
			} else if (AppSettings.languageName.equalsIgnoreCase("Kannada")) {
				typeface = Typeface.createFromAsset(getAssets(),
						"fonts/Kannada.ttf");
				holder.label.setTypeface(typeface);
				holder.label.setText("" + tranTypeLabelsKannada[position]);
			} else if (AppSettings.languageName.equalsIgnoreCase("Tamil")) {
				typeface = Typeface.createFromAsset(getAssets(),
						"fonts/Tamil.ttf");
				holder.label.setTypeface(typeface);
				holder.label.setText("" + tranTypeLabelsTamil[position]);
			} else if (AppSettings.languageName.equalsIgnoreCase("Telugu")) {
				typeface = Typeface.createFromAsset(getAssets(),
						"fonts/Telugu.ttf");
				holder.label.setTypeface(typeface);
				holder.label.setText("" + tranTypeLabelsTelugu[position]);
			} else if (AppSettings.languageName.equalsIgnoreCase("Marathi")) {
				typeface = Typeface.createFromAsset(getAssets(),
						"fonts/Marathi.ttf");
				holder.label.setTypeface(typeface);
				holder.label.setText("" + tranTypeLabelsMarathi[position]);
			} else if (AppSettings.languageName.equalsIgnoreCase("Malayalam")) {
				typeface = Typeface.createFromAsset(getAssets(),
						"fonts/Malayalam.ttf");
				holder.label.setTypeface(typeface);
				holder.label.setText("" + tranTypeLabelsMalayalam[position]);
			} else if (AppSettings.languageName.equalsIgnoreCase("Assamese")) {
				typeface = Typeface.createFromAsset(getAssets(),
						"fonts/Assamese.ttf");
				holder.label.setTypeface(typeface);
				holder.label.setText("" + tranTypeLabelsAssamese[position]);
			} else if (AppSettings.languageName.equalsIgnoreCase("Bengali")) {
				typeface = Typeface.createFromAsset(getAssets(),
						"fonts/Bengali.ttf");
				holder.label.setTypeface(typeface);
				holder.label.setText("" + tranTypeLabelsBengali[position]);
			} else if (AppSettings.languageName.equalsIgnoreCase("Gujarati")) {
				typeface = Typeface.createFromAsset(getAssets(),
						"fonts/Gujarati.ttf");
				holder.label.setTypeface(typeface);
				holder.label.setText("" + tranTypeLabelsGujarati[position]);
			} else if (AppSettings.languageName.equalsIgnoreCase("Oriya")) {
				typeface = Typeface.createFromAsset(getAssets(), "fonts/Oriya.ttf");
				holder.label.setTypeface(typeface);
				holder.label.setText("" + tranTypeLabelsOriya[position]);
			} else if (AppSettings.languageName.equalsIgnoreCase("Punjabi")) {
				typeface = Typeface.createFromAsset(getAssets(), "fonts/Punjabi.ttf");
				holder.label.setTypeface(typeface);
				holder.label.setText("" + tranTypeLabelsPunjabi[position]);
			} else {

				// English is the only case that loads a named Latin font here; PeriodAdapter has
				// no English font load of its own.
				typeface = Typeface.createFromAsset(getAssets(),"fonts/Sansation-Regular.ttf");
				holder.label.setTypeface(typeface);
				holder.label.setText("" + tranTypeLabelsEnglish[position]);
			}

			// The size is applied after the language branch, so rows in every language use the
			// same text size.
			holder.label.setTextSize(16);

			return convertView;
		}
	}

		/**
		 * Caches the row's label so a recycled transaction-type row can skip findViewById.
		 */
		static class TranTypeViewHolder {
			TextView label;
		}
	
}
