/*
 * Creates or replaces one user-defined ledger account row in the LCODEPB_UDA table for the
 * logged-in user. As the account head is typed, a text watcher looks up a matching row: a match
 * fills the form and locks the currency spinner, and no match resets the form to defaults. The
 * save button checks the head and date, deletes any row with the same user and account number,
 * then inserts a new row built from the form. The static currentRecord carries the lookup result
 * from the watcher to the save handler, so save depends on the last lookup that ran.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import androidx.fragment.app.FragmentTransaction;

import app.settings.AppSettings;
import com.util.DateFormatter;
import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.common.DatePickerFragment;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class UserDefAddAcc extends AppCompatActivity {
	public Activity activity;
	public Context context;
	
	/**
	 * Maps a stored debit/credit code to the balance-type spinner position as a string, so "D"
	 * gives "0" and "C" gives "1"; the lookup parses this value with Integer.parseInt before
	 * calling setSelection.
	 */
	HashMap<String, String> drcrCodes = new HashMap<String, String>();
	/**
	 * INR is position 0, HKD 1 and USD 2, matching the order of ledger_currency_codes.
	 */
	HashMap<String, String> currencyCodes = new HashMap<String, String>();
	
	
	/**
	 * Year, month and day are read once when the activity object is built and are what seed every
	 * date picker; month comes from Calendar.MONTH and is zero-based.
	 */
	final Calendar calendar = Calendar.getInstance();
	int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH);
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    //For Spinner
    static class ViewHolder {
        TextView labelView;
        }
    
    private Typeface typeface;
    /**
     * Each language array must keep two entries in the order debit then credit, because getCount
     * uses the English length and position 0 is saved as "D" and position 1 as "C".
     */
    private static final String[] englishBalTypes = new String[] {"D - Debit", "C - Credit"};
    private static final String[] hindiBalTypes = new String[] {"D - \u0928\u093e\u092e\u0947", "C - \u091c\u092e\u093e"};
    private static final String[] kannadaBalTypes = new String[] {"D - \u0ca1\u0cc6\u0cac\u0cbf\u0c9f\u0ccd", "C - \u0c95\u0ccd\u0cb0\u0cc6\u0ca1\u0cbf\u0c9f\u0ccd"};
    private static final String[] tamilBalTypes = new String[] {"D - \u0b9f\u0bc6\u0baa\u0bbf\u0b9f\u0bcd", "C - \u0b95\u0b9f\u0ba9\u0bcd"};
    private static final String[] teluguBalTypes = new String[] {"D - \u0c21\u0c46\u0c2c\u0c3f\u0c1f\u0c4d", "C - \u0c15\u0c4d\u0c30\u0c46\u0c21\u0c3f\u0c1f\u0c4d"};
    private static final String[] marathiBalTypes = new String[] {"D - \u0921\u0947\u092c\u093f\u091f", "C - \u0915\u094d\u0930\u0947\u0921\u093f\u091f"};
    private static final String[] malayalamBalTypes = new String[] {"D - \u0d21\u0d46\u0d2c\u0d3f\u0d31\u0d4d\u0d31\u0d4d", "C - \u0d15\u0d4d\u0d30\u0d46\u0d21\u0d3f\u0d31\u0d4d\u0d31\u0d4d\u200c"};
    private static final String[] assameseBalTypes = new String[] {"D - \u09a1\u09c7\u09ac\u09bf\u099f","C - \u0995\u09cd\u09f0\u09c7\u09a1\u09bf\u099f"};
    private static final String[] bengaliBalTypes = new String[] {"D - \u09a1\u09c7\u09ac\u09bf\u099f","C - \u0995\u09cd\u09b0\u09c7\u09a1\u09bf\u099f"};
    private static final String[] gujaratiBalTypes = new String[] {"D - \u0a89\u0aa7\u0abe\u0ab0","C - \u0a9c\u0aae\u0abe"};
    private static final String[] oriyaBalTypes = new String[] {"D - \u0b21\u0b47\u0b2c\u0b3f\u0b1f\u0b4d\u200d","C - \u0b15\u0b4d\u0b30\u0b47\u0b21\u0b3f\u0b1f\u0b4d\u200d"};
    private static final String[] punjabiBalTypes = new String[] {"D - \u0a21\u0a47\u0a2c\u0a3f\u0a1f ","C - \u0a15\u0a4d\u0a30\u0a47\u0a21\u0a3f\u0a1f"};

    private Spinner balanceTypeView;
    /**
     * Supplies the balance-type spinner rows; BaseAdapter's default getDropDownView calls getView,
     * so dropdown rows get the same layout, font and label as the closed spinner.
     */
    private class BalanceTypeAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public BalanceTypeAdapter(UserDefAddAcc activity) {
                inflater = LayoutInflater.from(activity);
                }

                public int getCount() {
                return englishBalTypes.length;
                }

                /**
                 * The item is the position itself, so getSelectedItem on this spinner returns an
                 * index, not a label; save reads getSelectedItemPosition instead.
                 */
                public Object getItem(int position) {
                return position;
                }

                public long getItemId(int position) {
                return position;
                }

                /**
                 * Reuses a recycled row through its ViewHolder tag and inflates my_spinner_style
                 * only when no row is passed in.
                 */
                public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;

                if (convertView == null) {
                convertView = inflater.inflate(R.layout.my_spinner_style, null);

                holder = new ViewHolder();
                holder.labelView = (TextView) convertView.findViewById(R.id.textView1);

                convertView.setTag(holder);
                } else {
                holder = (ViewHolder) convertView.getTag();
                }

                // AppSettings.languageName picks both the asset font and the label array, compared
                // case-insensitively.
                if (AppSettings.languageName.equalsIgnoreCase("Hindi")) {
				typeface =Typeface.createFromAsset(getAssets(), "fonts/Devanagari.ttf");
				holder.labelView.setTypeface(typeface);
				holder.labelView.setText("" + hindiBalTypes[position]);
				} else if (AppSettings.languageName.equalsIgnoreCase("Kannada")) {
				typeface =Typeface.createFromAsset(getAssets(), "fonts/Kannada.ttf");
				holder.labelView.setTypeface(typeface);
				holder.labelView.setText("" + kannadaBalTypes[position]);
				} else if (AppSettings.languageName.equalsIgnoreCase("Tamil")) {
				typeface =Typeface.createFromAsset(getAssets(), "fonts/Tamil.ttf");
				holder.labelView.setTypeface(typeface);
				holder.labelView.setText("" + tamilBalTypes[position]);
				} else if (AppSettings.languageName.equalsIgnoreCase("Telugu")) {
				typeface =Typeface.createFromAsset(getAssets(), "fonts/Telugu.ttf");
				holder.labelView.setTypeface(typeface);
				holder.labelView.setText("" + teluguBalTypes[position]);
				} else if (AppSettings.languageName.equalsIgnoreCase("Marathi")) {
				typeface =Typeface.createFromAsset(getAssets(), "fonts/Marathi.ttf");
				holder.labelView.setTypeface(typeface);
				holder.labelView.setText("" + marathiBalTypes[position]);
				} else if (AppSettings.languageName.equalsIgnoreCase("Malayalam")) {
				typeface =Typeface.createFromAsset(getAssets(), "fonts/Malayalam.ttf");
				holder.labelView.setTypeface(typeface);
				holder.labelView.setText("" + malayalamBalTypes[position]);
				} else if (AppSettings.languageName.equalsIgnoreCase("Assamese")) {
				typeface =Typeface.createFromAsset(getAssets(), "fonts/Assamese.ttf");
				holder.labelView.setTypeface(typeface);
				holder.labelView.setText("" + assameseBalTypes[position]);
				}else if (AppSettings.languageName.equalsIgnoreCase("Bengali")) {
				typeface =Typeface.createFromAsset(getAssets(), "fonts/Bengali.ttf");
				holder.labelView.setTypeface(typeface);
				holder.labelView.setText("" + bengaliBalTypes[position]);
				} else if (AppSettings.languageName.equalsIgnoreCase("Gujarati")) {
				typeface =Typeface.createFromAsset(getAssets(), "fonts/Gujarati.ttf");
				holder.labelView.setTypeface(typeface);
				holder.labelView.setText("" + gujaratiBalTypes[position]);
				} else if (AppSettings.languageName.equalsIgnoreCase("Oriya")) {
				typeface =Typeface.createFromAsset(getAssets(), "fonts/Oriya.ttf");
				holder.labelView.setTypeface(typeface);
				holder.labelView.setText("" + oriyaBalTypes[position]);
				} else if (AppSettings.languageName.equalsIgnoreCase("Punjabi")) {
				typeface =Typeface.createFromAsset(getAssets(), "fonts/Punjabi.ttf");
				holder.labelView.setTypeface(typeface);
				holder.labelView.setText("" + punjabiBalTypes[position]);
				} else {
				typeface =Typeface.createFromAsset(getAssets(), "fonts/Sansation-Regular.ttf");
				holder.labelView.setTypeface(typeface);
				holder.labelView.setText("" + englishBalTypes[position]);
				}
				holder.labelView.setTextSize(16);

                return convertView;
                }
	}


	/**
	 * These static fields are shared by all instances: ledgerDb is replaced on each keystroke, and
	 * currentRecord holds the row found by the most recent lookup, or nothing.
	 */
	private static DatabaseAccess ledgerDb;
	static ArrayList<ContentValues> ledgerRecords;
	static ContentValues currentRecord = new ContentValues();
	
	EditText accountHead;
	EditText openDate;
	EditText openBalance;
	EditText remarks;
	Spinner balanceTypeSpinner;
	Spinner currencySpinner;
	ImageButton changeDateButton;
	
	/**
	 * Clearing the head first fires the text watcher, which resets the form and currentRecord; the
	 * lines after it then run, so the date field ends empty rather than showing today's date.
	 */
	public void clearFields() {
		accountHead.setText("");
		openDate.setText("");
		balanceTypeSpinner.setSelection(0);
	    openBalance.setText("");
	    remarks.setText("");
	}
	
	/**
	 * Back opens the Ledger screen and closes this one, while Cancel only closes this one.
	 */
	@Override
    public void onBackPressed() {
		Intent home = new Intent(context,Ledger.class);
    	startActivity(home);
    	finish();
     }
    
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	try {
        	super.onCreate(savedInstanceState);
            setContentView(R.layout.userdef_add_acc);
            
            // The application context is kept for building DatabaseAccess instances and the Ledger
            // intent.
            context = getApplicationContext();
            ledgerDb = new DatabaseAccess(context);
            activity = this;

            // This is the same view as balanceTypeSpinner, since both are found by
            // R.id.txtBalType, so the adapter set here serves the spinner the lookup and save use.
            balanceTypeView=(Spinner)findViewById(R.id.txtBalType);
            BalanceTypeAdapter balTypeAdapter = new BalanceTypeAdapter(this);
            balanceTypeView.setAdapter(balTypeAdapter);

            //ActionBar
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bankcolor4))); 
            getSupportActionBar().setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM ); 
            getSupportActionBar().setCustomView(R.layout.header_layout); 
            TextView actionBarTitleView = (TextView) findViewById(R.id.actionBarTitleId);
            if(actionBarTitleView !=null) {
            	    actionBarTitleView.setTextColor(getResources().getColor(R.color.bankcolor5));
            		actionBarTitleView.setText("CREATE LEDGER");	
            } 
	        
            accountHead = (EditText) findViewById(R.id.txtAccountHead);
            openDate = (EditText) findViewById(R.id.txtOpenDate);
            openBalance = (EditText) findViewById(R.id.txtOpenBal);
            balanceTypeSpinner = (Spinner) findViewById(R.id.txtBalType);
            remarks = (EditText) findViewById(R.id.txtRemarks);
        	currencySpinner  = (Spinner) findViewById(R.id.txtCurrCode);  
        	
              
        	// A new account defaults to today's date in dd-MM-yyyy, the format the save handler
        	// splits on dashes.
        	openDate.setText(DateFormatter.currentDate("dd-MM-yyyy"));
        	
            drcrCodes.put("D", "0");
    		drcrCodes.put("C", "1");
    		// Positions follow the entry order of the currency spinner, so a stored code selects
    		// its entry by index.
    		currencyCodes.put("INR", "0");
    		currencyCodes.put("HKD", "1");
    		currencyCodes.put("USD", "2");

            TextView accountHeadLabel = (TextView) findViewById(R.id.TextView01);
    		TextView openDateLabel = (TextView) findViewById(R.id.TextView02);
    		TextView openBalanceLabel = (TextView) findViewById(R.id.TextView03);
    		TextView balanceTypeLabel = (TextView) findViewById(R.id.TextView04);
    		TextView remarksLabel = (TextView) findViewById(R.id.TextView05);
    		TextView currencyLabel = (TextView) findViewById(R.id.TextView08);
    		Button btnSave = (Button) findViewById(R.id.btnSave);
    		Button btnCancel = (Button) findViewById(R.id.btnCancel);
    		
    		accountHeadLabel.setTypeface(AppSettings.appTypeface); 
    		openDateLabel.setTypeface(AppSettings.appTypeface); 
    		openBalanceLabel.setTypeface(AppSettings.appTypeface); 
    		balanceTypeLabel.setTypeface(AppSettings.appTypeface); 
    		remarksLabel.setTypeface(AppSettings.appTypeface); 
    		currencyLabel.setTypeface(AppSettings.appTypeface);  
    		btnSave.setTypeface(AppSettings.appTypeface);
    		btnCancel.setTypeface(AppSettings.appTypeface); 
        	
        	// All lookup work runs in afterTextChanged, once per edit of the head, including edits
        	// made by setText in clearFields.
        	accountHead.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
            	ledgerDb = new DatabaseAccess(context);
            	ledgerDb.openReadableDatabase();
            	// Quotes are doubled so the typed head stays inside the SQL literal. A head is
            	// stored with its currency in square brackets, so it is found typed either way.
            	String typedHead = String.valueOf(accountHead.getText()).trim().replace("'", "''");
            	// For example, a typed head of Cash matches a stored row Cash[HKD] whose currency
            	// column is HKD, as well as a row stored as plain Cash; ordering by account number
            	// makes the first row returned the one used.
            	ledgerRecords = ledgerDb.queryRows("SELECT UDA_UDA_ACNUM,UDA_ACOPDT,UDA_OPBAL,UDA_DRCR,UDA_REMARKS,UDA_CURRCODE FROM LCODEPB_UDA  WHERE UDA_USERID='" + AppSettings.loggedUserId + "'  AND UDA_UDA_ACNUM IN ('" + typedHead + "', '" + typedHead + "[' || UDA_CURRCODE || ']')" + "  ORDER BY UDA_UDA_ACNUM");
            	ledgerDb.close();
            	
        		// Clearing first means an edit with no match leaves save with an empty
        		// currentRecord, so save builds a new account number from the head and currency.
        		currentRecord.clear();
        		if (ledgerRecords.size()>0) {
          			// For example, a stored debit/credit value of "C " is trimmed to "C", mapped
          			// to "1", and selects the credit entry.
          			currentRecord = ledgerRecords.get(0);
        			openDate.setText(DateFormatter.formatDate(currentRecord.getAsString("UDA_ACOPDT")));
        			balanceTypeSpinner.setSelection(Integer.parseInt(drcrCodes.get(currentRecord.getAsString("UDA_DRCR").trim())));
        			openBalance.setText(currentRecord.getAsString("UDA_OPBAL"));
        			remarks.setText(currentRecord.getAsString("UDA_REMARKS"));
        			currencySpinner.setSelection(Integer.parseInt(currencyCodes.get(currentRecord.getAsString("UDA_CURRCODE").trim())));
        			// The currency is locked because save reuses the found account number, whose
        			// bracketed currency must agree with the currency column written from this
        			// spinner.
        			currencySpinner.setEnabled(false);
        			currencySpinner.setClickable(false);
        		} else {
        			openDate.setText(DateFormatter.currentDate("dd-MM-yyyy"));
        			balanceTypeSpinner.setSelection(0);
        			openBalance.setText("");
        			remarks.setText("");
        			currencySpinner.setSelection(0);
        			currencySpinner.setEnabled(true);
        			currencySpinner.setClickable(true);
        		} 
        		
            }

            public void  beforeTextChanged(CharSequence s, int start, int count, int after){
    		}
	
            public void  onTextChanged(CharSequence s, int start, int before, int count){
    		}
            });  
        	
        	// The picker is seeded with the date captured when the activity was built, not with
        	// the date currently shown in the field.
        	openDate.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    				Bundle bun = new Bundle();
    				bun.putInt("set_day", day);
    				bun.putInt("set_month", month);
    				bun.putInt("set_year", year);
    				DatePickerFragment newFragment = new DatePickerFragment(openDate);
    				newFragment.setArguments(bun);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    				ft.add(newFragment, "date_picker");
    				ft.commit();
    			}
    		});
        	
            changeDateButton = (ImageButton) findViewById(R.id.btnChangeDate);
        	// Does the same as tapping the date field itself.
        	changeDateButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View arg0) {
    				Bundle bun = new Bundle();
    				bun.putInt("set_day", day);
    				bun.putInt("set_month", month);
    				bun.putInt("set_year", year);
    				DatePickerFragment newFragment = new DatePickerFragment(openDate);
    				newFragment.setArguments(bun);
    				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    				ft.add(newFragment, "date_picker");
    				ft.commit();
    			}
    		});
        	
            
    		
    		Button saveButton = (Button) findViewById(R.id.btnSave);
    		saveButton.setOnClickListener(new View.OnClickListener() {
    			public void onClick (View arg0) {
    				// Only the head and the date are required; an empty balance is saved as zero.
    				if (String.valueOf(accountHead.getText()).trim().equalsIgnoreCase("")) {
    					Toast toast = Toast.makeText(activity, "Please Enter the Account Head", 1000);
    					toast.show();
    					accountHead.requestFocus();
    				} else if  (String.valueOf(openDate.getText()).trim().equalsIgnoreCase("")) {
    					Toast toast = Toast.makeText(activity, "Please Enter the Opening Date", 1000);
    					toast.show();
    					openDate.requestFocus();
    				} else {
    					UserDefAddAcc.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    					ledgerDb.openReadableDatabase();
    					// The delete followed by the insert acts as a replace: any earlier row for
    					// this user and head is removed first. The stored account number is the
    					// one the lookup found, else the trimmed head followed by the selected
    					// currency in square brackets.
    					String accountNumber = currentRecord.size() > 0 ? currentRecord.getAsString("UDA_UDA_ACNUM") : String.valueOf(accountHead.getText()).trim() + "[" + currencySpinner.getSelectedItem() + "]";
    					String updPredicate=" UDA_USERID = '" +AppSettings.loggedUserId+"' AND UDA_UDA_ACNUM = '"+accountNumber.replace("'", "''") + "' ";
	    				ledgerDb.deleteRows("LCODEPB_UDA", updPredicate);
	    				
	    				ContentValues cv = new ContentValues();
	    				cv.put("TNAME","LCODEPB_UDA");
	        			cv.put("UDA_USERID", AppSettings.loggedUserId);
	        			cv.put("UDA_UDA_ACNUM", accountNumber);
	        			cv.put("UDA_CURRCODE", String.valueOf(currencySpinner.getSelectedItem()));
	        			// The date is expected as dd-MM-yyyy; the three dash-separated parts are
	        			// joined in reverse order to form yyyyMMdd.
	        			String[] opDate = String.valueOf(openDate.getText()).split("-");
	                    cv.put("UDA_ACOPDT", String.valueOf(opDate[2]+opDate[1]+opDate[0]));
	                    
	        			// The parsed value is written back through String.valueOf, so an entry of
	        			// 1500 is stored as "1500.0" and an empty field as "0.0".
	        			Double openingBal = 0.0;
	        			if (!String.valueOf(openBalance.getText()).trim().equalsIgnoreCase("")) {
		        			openingBal = Double.parseDouble(String.valueOf(openBalance.getText()).trim());
	        			}
	        			cv.put("UDA_OPBAL", String.valueOf(openingBal));
	        			// A new or replaced account starts with its closing balance equal to its
	        			// opening balance.
	        			cv.put("UDA_CLSBAL", String.valueOf(openingBal));
	        			String drcr="D";
	        			// Position 0 is saved as "D" and any other position as "C", matching the
	        			// order of the label arrays.
	        			if (balanceTypeSpinner.getSelectedItemPosition()==0) {
	        				drcr = "D";
	        			} else {
	        				drcr = "C";
	        			}
	        			cv.put("UDA_DRCR", drcr);
	        			cv.put("UDA_REMARKS", String.valueOf(remarks.getText()).trim());
	        			ledgerDb.insertRow(cv);
	        			ledgerDb.close();
	        			Toast toast = Toast.makeText(activity, "Record Saved", 1000);
	        			toast.show();
	        			// Resetting the form also clears currentRecord through the text watcher,
	        			// so the next save starts a new lookup.
	        			clearFields();
	        			accountHead.requestFocus();
	            	}
    			}
    		});
    		
    		// Cancel closes this screen without opening the Ledger screen, unlike Back.
    		Button cancelButton = (Button) findViewById(R.id.btnCancel);
    		cancelButton.setOnClickListener(new View.OnClickListener() {
    			public void onClick (View arg0) {
    				finish();
    			}
    		});
	    			
    		UserDefAddAcc.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	}catch (Exception e) {
		}
    }
    
    @Override
	protected void onResume(){
		super.onResume();	
		// The screen closes only when the user id, session token, device id and encrypted MPIN are
		// all null or empty; any one being set keeps it open.
		if ((AppSettings.loggedUserId==null || AppSettings.loggedUserId.equalsIgnoreCase("")) && (AppSettings.sessionToken==null || AppSettings.sessionToken.equalsIgnoreCase("")) && (AppSettings.deviceId==null || AppSettings.deviceId.equalsIgnoreCase("")) && (AppSettings.encryptedMpin==null || AppSettings.encryptedMpin.equalsIgnoreCase(""))) {
			this.finish();	
		}
	}

}
