/*
 * Turns a statement, held as maps of string keys to values, into rows of the userdef_view_tran_sub
 * layout. getView inflates a new row for every position and picks its content by which key the map
 * holds: OPENBAL gives an opening balance, CLOSEBAL a closing balance, HEADER the column headings,
 * and anything else a transaction line. Amounts are coloured by a debit/credit flag, with "Dr"
 * (any case) taking alertColors[0] and every other value alertColors[1]. getItem returns the
 * position rather than the map.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings.AppSettings;

import com.jalnolin.ucombookhk.R;

import java.util.ArrayList;
import java.util.HashMap;

/***************************************************
 *
 * Adapter Class to fill Transaction Items  
 * 
 ***************************************************/

public class TransactionAdapter extends BaseAdapter {
	 static String blank = "";
	public static int pageIndex;
	ContentValues values = new ContentValues();
	private LayoutInflater inflater = null;
	private Activity activity;
	/**
	 * One map per displayed row, in display order; the list passed in is kept as-is, not copied.
	 */
	private ArrayList<HashMap<String, String>> rows;
	private Context context;


	public TransactionAdapter(Activity activity,
			ArrayList<HashMap<String, String>> tranRows, Context appContext) {
		context = appContext;
		this.activity = activity;
		rows = tranRows;  
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, so callers must index rows themselves to get the map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, String> row = null;
		View vwUserTranItem = null;
		try {
			// A bad position or a failed inflate returns the recycled view unchanged, which may be
			// null.
			row = rows.get(position);
			vwUserTranItem = inflater.inflate(R.layout.userdef_view_tran_sub,
					null);
		} catch (Exception e) {
			return convertView;
		}
		try {
			// Keys are tested in this order, so a map holding both OPENBAL and CLOSEBAL renders as
			// an opening balance.
			if (row.containsKey("OPENBAL")) {//Display Opening Balance

				LinearLayout linearDesc = (LinearLayout) vwUserTranItem
						.findViewById(R.id.linear2); 
				// Balance rows hide the second line and blank the two middle columns, leaving the
				// label in description1 and the amount in description5.
				linearDesc.setVisibility(View.GONE);
				
				TextView txtOpenBal = (TextView) vwUserTranItem
						.findViewById(R.id.description1);
				txtOpenBal.setText(row.get("OPENBAL"));
				txtOpenBal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	
				TextView txtBlank2 = (TextView) vwUserTranItem
						.findViewById(R.id.description3);
				 
				txtBlank2.setText("");

				TextView txtBlank3 = (TextView) vwUserTranItem
						.findViewById(R.id.description4);
			 
				txtBlank3.setText("");

				TextView txtOpenBalValue = (TextView) vwUserTranItem
						.findViewById(R.id.description5);
				txtOpenBalValue.setText(row.get("OPENBAL_VALUE"));
				txtOpenBalValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				int lineColor = -1;

				// The flag decides the amount colour: "DR" or "dr" gives alertColors[0], while
				// "Cr" or "" gives alertColors[1]. A missing OPENBAL_DBCR makes get return null,
				// and the call throws. The catch at the end then returns the row with its text set
				// but its colour left at the default.
				if (row.get("OPENBAL_DBCR").equalsIgnoreCase("Dr"))

				{

					lineColor = AppSettings.alertColors[0];

				} else

				{

					lineColor = AppSettings.alertColors[1];

				}
				
				txtOpenBalValue.setTextColor(lineColor);
			} else if (row.containsKey("CLOSEBAL")) {//Display Closing Balance
				
				LinearLayout linearDesc = (LinearLayout) vwUserTranItem
						.findViewById(R.id.linear2); 
				linearDesc.setVisibility(View.GONE);
				
				TextView txtCloseBal = (TextView) vwUserTranItem
						.findViewById(R.id.description1);
				txtCloseBal.setText(row.get("CLOSEBAL")); 
				txtCloseBal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				TextView txtBlank2 = (TextView) vwUserTranItem
						.findViewById(R.id.description3);
					
				txtBlank2.setText("");
			
				TextView txtBlank3 = (TextView) vwUserTranItem
						.findViewById(R.id.description4);
				 
				txtBlank3.setText("");

				TextView txtCloseBalValue = (TextView) vwUserTranItem
						.findViewById(R.id.description5);
				txtCloseBalValue.setText(row
						.get("CLOSEBAL_VALUE")); 
				txtCloseBalValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				int lineColor = -1;

				// Same rule as for the opening balance: a missing CLOSEBAL_DBCR leaves the amount
				// in its default colour.
				if (row.get("CLOSEBAL_DBCR").equalsIgnoreCase("Dr"))

				{

					lineColor = AppSettings.alertColors[0];

				} else

				{

					lineColor = AppSettings.alertColors[1];

				}
				txtCloseBalValue.setTextColor(lineColor);

			} else if (row.containsKey("HEADER")){

				// Header rows put white bold labels on a dark grey band and hide the second line;
				// description3 gets no label.
				LinearLayout linearTitle = (LinearLayout) vwUserTranItem
						.findViewById(R.id.linear1); 
				
				linearTitle.setBackgroundColor(vwUserTranItem.getResources().getColor(R.color.darkgrey));
				
				LinearLayout linearDesc = (LinearLayout) vwUserTranItem
						.findViewById(R.id.linear2); 
				linearDesc.setVisibility(View.GONE);

				TextView tranDate = (TextView) vwUserTranItem
						.findViewById(R.id.description1);
				// appTypeface is set, then a bold style on the default face, then appTypeface in
				// bold, so the header shows the app face in bold.
				tranDate.setTypeface(AppSettings.appTypeface); 
				tranDate.setText(R.string.lblcoldate);
				tranDate.setTypeface(null, Typeface.BOLD);
				tranDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tranDate.setTextColor(vwUserTranItem.getResources().getColor(R.color.white));
				tranDate.setTypeface(AppSettings.appTypeface, Typeface.BOLD); 

				TextView txtDBCR = (TextView) vwUserTranItem
						.findViewById(R.id.description4);
				
				txtDBCR.setTypeface(AppSettings.appTypeface); 
				txtDBCR.setText(R.string.lbldbcr);
				txtDBCR.setTypeface(null, Typeface.BOLD);
				txtDBCR.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtDBCR.setTextColor(vwUserTranItem.getResources().getColor(R.color.white));
				txtDBCR.setTypeface(AppSettings.appTypeface, Typeface.BOLD); 
				
				TextView txtTranAmt = (TextView) vwUserTranItem
						.findViewById(R.id.description5);
				txtTranAmt.setTypeface(AppSettings.appTypeface); 
				txtTranAmt.setText(R.string.lbltranAmt);
				txtTranAmt.setTypeface(null, Typeface.BOLD);
				txtTranAmt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				txtTranAmt.setTextColor(vwUserTranItem.getResources().getColor(R.color.white));
				txtTranAmt.setTypeface(AppSettings.appTypeface, Typeface.BOLD); 

				// Returns here, after the same outcome as falling through to the final return.
				return vwUserTranItem;
				
			}else{ 
				
				// A transaction line fills date, remarks, the Dr/Cr flag and the amount into
				// description1, 3, 4 and 5, and keeps the second line visible.
				TextView tranDate = (TextView) vwUserTranItem
						.findViewById(R.id.description1);
				tranDate.setText(row.get("UDAT_TRANDT"));
				tranDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				TextView txtRemarks = (TextView) vwUserTranItem
						.findViewById(R.id.description3);
				
				txtRemarks.setText(row.get("UDAT_REMARKS"));
				txtRemarks.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				TextView txtDBCR = (TextView) vwUserTranItem
						.findViewById(R.id.description4);
				 
				txtDBCR.setText(row.get("UDAT_DRCR"));
				txtDBCR.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				TextView txtTranAmt = (TextView) vwUserTranItem
						.findViewById(R.id.description5);
				txtTranAmt.setText(row.get("UDAT_TRANAMT"));
				txtTranAmt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

				int lineColor = -1;

				// If UDAT_DRCR is absent this throws after the texts are set, so the row shows
				// with the amount in its default colour.
				if (row.get("UDAT_DRCR").equalsIgnoreCase("Dr"))

				{

					lineColor = AppSettings.alertColors[0];

				} else

				{

					lineColor = AppSettings.alertColors[1];

				}
				txtTranAmt.setTextColor(lineColor);

			}
		} catch (Exception e) {
		}
		return vwUserTranItem;
	}

}
