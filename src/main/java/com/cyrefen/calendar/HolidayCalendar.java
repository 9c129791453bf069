/*
 * Shows a month grid of dates with the selected state's holidays highlighted, and a list of those
 * holidays below it. onCreate reads the state table into lookup maps and attaches a state picker
 * to the state button. The picker's OK handler stores the chosen name in AppSettings.selectedState
 * and builds the header, day and event adapters. Each HolidayDayAdapter lays out one month's cells
 * and, while it is being built, queries the holiday tables and refills the activity's shared
 * holidayItems list, so it must be created before the HolidayEventAdapter that displays that list.
 * The prev and next arrows move the 1-based month and year fields and rebuild the grid and the
 * list through showMonth.
 */
package com.cyrefen.calendar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.settings.AppSettings;

import com.util.DateFormatter;
import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Handles its own prev and next arrow clicks through onClick; the state button and the dialogs use
 * separate anonymous listeners.
 */
@TargetApi(3)
public class HolidayCalendar extends AppCompatActivity
		implements View.OnClickListener {
	public Activity activity;			
	public Context context;	
	
	private ImageView prevButton;
	private ImageView nextButton;
	private TextView monthTitle;
	private GridView headerGrid;
	private GridView calendarGrid;
	private Button stateButton;
	private LinearLayout buttonLayout;
	
	/**
	 * Used only to format the month title; showMonth moves it to the first day of each month that
	 * is shown.
	 */
	private Calendar calendar;
	
	/**
	 * Displayed month, 1-based (1 = January), kept in step with year by onClick. HolidayDayAdapter
	 * and the "00" case in loadHolidays read these two fields.
	 */
	@SuppressLint("NewApi")
	private int month;
	
	@SuppressLint("NewApi")
	private int year;
	
	/**
	 * Holds seven one-entry maps keyed "DAY", Sunday first to match the grid's Sunday-first
	 * columns. The list is static, so initDayHeaders clears it before refilling.
	 */
	private static ArrayList<HashMap<String,String>> dayHeaders = new ArrayList<HashMap<String,String>>();
	private HolidayHeaderAdapter headerAdapter;
	private HolidayDayAdapter dayAdapter;
	
	@SuppressLint("NewApi")
	private final DateFormat dateFormat = new android.text.format.DateFormat();
	private static DatabaseAccess dbHelper;   
	/**
	 * Both maps are filled from the STATE table by loadStates with trimmed values; stateCodeByName
	 * turns AppSettings.selectedState into the code that loadHolidays filters on.
	 */
	HashMap<String,String> stateNameByCode = new HashMap<String,String>();
	HashMap<String,String> stateCodeByName = new HashMap<String,String>();
	static ContentValues row = new ContentValues();
	
	/**
	 * Shared with HolidayEventAdapter; each HolidayDayAdapter clears and refills it from the
	 * database when it is constructed.
	 */
	private ArrayList<HashMap<String,String>> holidayItems = new ArrayList<HashMap<String,String>>();
	HolidayEventAdapter eventAdapter;
	ListView holidayList;
	/**
	 * Rows from the last STATE query and their count; a count of zero makes onCreate show the sync
	 * dialog instead of the state picker.
	 */
	static ArrayList<ContentValues> states;
	public static int stateCount;

	@Override
	public void onDestroy() {
	    super.onDestroy();
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;	
		context =getApplicationContext();
		setContentView(R.layout.holidaycalendar_view);
		
		ColorDrawable actionBarBackground = new ColorDrawable(this.getResources().getColor(R.color.bankcolor4));
		getSupportActionBar().setBackgroundDrawable(actionBarBackground);
    	// Makes the custom view set on the next line visible.
    	getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    	getSupportActionBar().setCustomView(R.layout.header_layout);
    	
		TextView actionBarTitleTv = (TextView) findViewById(R.id.actionBarTitleId);
		if(actionBarTitleTv != null){
			actionBarTitleTv.setTextColor(this.getResources().getColor(R.color.bankcolor5));
			actionBarTitleTv.setText("HOLIDAY LIST");
		}
		
		// Needs the context field set above. Forcing en-US makes the "MMMM yyyy" titles use
		// English month names.
		setLocale();
		
	    calendar = Calendar.getInstance(Locale.getDefault());

	    // Calendar.MONTH is 0-based, so 1 is added; for example, March gives 2 and month becomes
	    // 3.
	    month = calendar.get(Calendar.MONTH) + 1;
	    year = calendar.get(Calendar.YEAR);
	   
	    stateButton = (Button) findViewById(R.id.selectedDayMonthYear);
	    stateButton.setText("Select: State");
	    prevButton = (ImageView) findViewById(R.id.prevMonth);
	    prevButton.setOnClickListener(this);
		
	    monthTitle = (TextView) findViewById(R.id.currentMonth);
	    monthTitle.setText(android.text.format.DateFormat.format("MMMM yyyy", calendar.getTime()));
		
	    nextButton = (ImageView) findViewById(R.id.nextMonth);
	    nextButton.setOnClickListener(this);
		
	    headerGrid = (GridView) findViewById(R.id.calendarheader);
	    calendarGrid = (GridView) findViewById(R.id.calendar);
	    
	    buttonLayout = (LinearLayout)findViewById(R.id.buttonlayout);
		
	    holidayList = (ListView)findViewById(R.id.list_holiday);
	    
	    // Order matters here. The headers must exist before the picker builds its header adapter,
	    // and loadStates attaches the picker listener to stateButton, which performClick below
	    // relies on.
	    initDayHeaders();
		
		loadStates();
		
		// An empty STATE table leaves nothing to pick from, so the user is told to sync and the
		// activity closes on OK; otherwise the picker opens at once.
		if(stateCount == 0){
			activity.runOnUiThread(new Runnable() {
				public void run() {
					showSyncMessage();
				}
			});
		}else{
			stateButton.performClick();
		}
		
	}
	
	public void setLocale() {
		Locale locale = new Locale("en", "US");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getApplicationContext().getResources().updateConfiguration(config,	null);
	}
	
	/**
	 * Non-cancelable dialog whose OK button finishes the activity. Text sizes are set after show()
	 * because the dialog's message view and buttons exist only once it has been shown.
	 */
	public void showSyncMessage(){
    	try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("Please Connect to Internet and Sync your Data.")
                    .setTitle(context.getString(R.string.message))
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                	finish();
                                	dialog.dismiss();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            
            TextView msg = (TextView) alert.findViewById(android.R.id.message);                    
        	msg.setTextSize(14);
        	
			Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setTextSize(14);
			
			Button negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
			negativeButton.setTextSize(14);
			
        } catch (Exception et) {}
    }

	
	@Override
	public void onClick(View v) {
		// Wraps across year ends: going back from month 1 gives 12 of year-1, and going forward
		// from 12 gives 1 of year+1; for example, January 2024 back gives December 2023.
		if (v == prevButton) {
	      if (month <= 1) {
	        month = 12;
	        year--;
	      }
	      else {
	        month--;
	      }
	      showMonth(month, year);
	    }  if (v == nextButton) {
	      if (month > 11) {
		        month = 1;
		        year++;
		      }
		      else {
		        month++;
		      }
		      showMonth(month, year);
	    }
	}
	
	private void initDayHeaders(){
		dayHeaders.clear();
		
		// A fresh map for each day keeps every list entry distinct.
		HashMap<String,String> dayHeaderMap = new HashMap<String,String>();
		dayHeaderMap.clear();
		dayHeaderMap.put("DAY", "Sun");
		dayHeaders.add(dayHeaderMap);
		
		dayHeaderMap = new HashMap<String,String>();
		dayHeaderMap.clear();
		dayHeaderMap.put("DAY", "Mon");
		dayHeaders.add(dayHeaderMap);
		
		dayHeaderMap = new HashMap<String,String>();
		dayHeaderMap.clear();
		dayHeaderMap.put("DAY", "Tue");
		dayHeaders.add(dayHeaderMap);
		
		dayHeaderMap = new HashMap<String,String>();
		dayHeaderMap.clear();
		dayHeaderMap.put("DAY", "Wed");
		dayHeaders.add(dayHeaderMap);
		
		dayHeaderMap = new HashMap<String,String>();
		dayHeaderMap.clear();
		dayHeaderMap.put("DAY", "Thu");
		dayHeaders.add(dayHeaderMap);
		
		dayHeaderMap = new HashMap<String,String>();
		dayHeaderMap.clear();
		dayHeaderMap.put("DAY", "Fri");
		dayHeaders.add(dayHeaderMap);
		
		dayHeaderMap = new HashMap<String,String>();
		dayHeaderMap.clear();
		dayHeaderMap.put("DAY", "Sat");
		dayHeaders.add(dayHeaderMap);
	}
	
	/**
	 * Reads all states sorted by name, fills both lookup maps and the names array, then installs
	 * the picker listener, which closes over names, so picker index i matches states row i.
	 */
	private void loadStates(){
		
		dbHelper = new DatabaseAccess(context);
		dbHelper.openReadableDatabase();
		String query = "SELECT HOLSTAT_CODE,HOLSTAT_NAME,HOLSTAT_UT_FLG FROM STATE ORDER BY HOLSTAT_NAME";
		states = dbHelper.queryRows(query);
		dbHelper.close();
		
		stateCodeByName.clear();
		// Final so the picker listener below can read it after this method returns.
		final CharSequence names[] = new CharSequence[states.size()];
		stateCount = states.size();
		for (int i = 0; i < states.size(); i++) {
				row = states.get(i);
				stateCodeByName.put(row.getAsString("HOLSTAT_NAME").trim(),row.getAsString("HOLSTAT_CODE").trim());
				stateNameByCode.put(row.getAsString("HOLSTAT_CODE").trim(),row.getAsString("HOLSTAT_NAME").trim());
				names[i] = row.getAsString("HOLSTAT_NAME").trim();
		}
		
		stateButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
            	int selectedItemPos = -1;
				for (int i = 0; i < stateCount; i++) {
					// selectedState holds the chosen state's name. If it matches several entries the
					// last one wins; if it matches none, the first state is preselected.
					if (AppSettings.selectedState.trim().equalsIgnoreCase(names[i].toString())) {
						selectedItemPos = i;
					}
				}
				if(selectedItemPos==-1){
					selectedItemPos = 0;
				}
				new AlertDialog.Builder(activity)
	            .setCancelable(false)
	            .setSingleChoiceItems(names, selectedItemPos, null)
	            .setTitle(R.string.selectState)
	            .setPositiveButton("Ok",
	                    new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog,
	                                int which) {
	                                ListView lv = ((AlertDialog) dialog)
	                                        .getListView();
	                                // Stores the name, not the code; loadHolidays maps it back
	                                // through stateCodeByName.
	                                AppSettings.selectedState = names[lv
	                                        .getCheckedItemPosition()]
	                                        .toString();
	                                stateButton.setText(names[lv
	                                        .getCheckedItemPosition()]);
	                                buttonLayout.setVisibility(LinearLayout.VISIBLE);
	                                
	                                // Cleared before the day adapter is built, so the list shows
	                                // only rows loaded for this state and month.
	                                holidayItems.clear();
	                                headerAdapter = new HolidayHeaderAdapter(activity, dayHeaders,context);
	                                headerAdapter.notifyDataSetChanged();
	                        		headerGrid.setAdapter(headerAdapter);
	                        		
	                        		// Building the day adapter runs the holiday query for the
	                        		// selected state and the current month and year fields, which
	                        		// refills holidayItems.
	                        		dayAdapter = new HolidayDayAdapter(getApplicationContext(), R.id.calendar_day_gridcell, month, year);
	                        		dayAdapter.notifyDataSetChanged();
	                        		calendarGrid.setAdapter(dayAdapter);
	                        		
	                        		eventAdapter = new HolidayEventAdapter(activity,holidayItems,context);
	                				holidayList.setTag(1);
	                				holidayList.setItemsCanFocus(false);
	                				holidayList.setAdapter(eventAdapter);
	                				// Called after setAdapter because it measures rows through the
	                				// list's adapter.
	                				setListViewHeight(holidayList);
	                				if(holidayItems.size() > 0){
	                					holidayList.setVisibility(ListView.VISIBLE);
	                				}
	                        }
	                    }).show();
           }
		});
	}

	/**
	 * Takes a 1-based month. It rebuilds the grid adapter first, so holidayItems is reloaded
	 * before the event list is rebound and resized.
	 */
	private void showMonth(int month, int year){
		dayAdapter = new HolidayDayAdapter(getApplicationContext(), R.id.calendar_day_gridcell, month, year);
		// The month is passed 0-based, on its first day, so a day 29-31 cannot roll the title
		// into the month after.
		calendar.set(year, month - 1, 1);
		monthTitle.setText(android.text.format.DateFormat.format("MMMM yyyy", calendar.getTime()));
		dayAdapter.notifyDataSetChanged();
		calendarGrid.setAdapter(dayAdapter);
		
		eventAdapter = new HolidayEventAdapter(activity,holidayItems,context);
		holidayList.setTag(1);
		holidayList.setItemsCanFocus(false);
		holidayList.setAdapter(eventAdapter);
		setListViewHeight(holidayList);
		if(holidayItems.size() > 0){
			holidayList.setVisibility(ListView.VISIBLE);
		}
	}
	
	/**
	 * Sets the list height to fit every row. Each row view is built and measured unconstrained
	 * (measure(0,0)), the heights are summed, and 66 pixels are added for each gap between rows;
	 * for example, three rows of 50 px give 150 + 2*66 = 282. A list with no adapter is left
	 * unchanged.
	 */
	public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter(); 
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight(); 
        }
        ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
        layoutParams.height = totalHeight + (Math.max(adapter.getCount() - 1, 0) * 66);

        listView.setLayoutParams(layoutParams);
    }
	
	/**
	 * Feeds the seven weekday labels to the header grid; getView inflates a fresh cell on every
	 * call.
	 */
	public class HolidayHeaderAdapter extends BaseAdapter {
		private Context context;
		private Activity activity;
		private ArrayList<HashMap<String,String>> days;

		public HolidayHeaderAdapter(Activity activity,ArrayList<HashMap<String,String>> days,Context context) {
			this.context = context;
			this.activity = activity;
			this.days = days;
		}

		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// create a new view for each day
		@Override
		public View getView(int position, View cell, ViewGroup parent) {
			HashMap<String,String> headerItem = days.get(position);
			
			LayoutInflater inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.holidaycalendar_headcell, null);
			
			TextView eventCountTv = (TextView)view.findViewById(R.id.num_events_per_day);
			
			Button dayViewBtn = (Button) view.findViewById(R.id.calendar_day_gridcell);
			dayViewBtn.setText(headerItem.get("DAY"));
			
			// Sunday's label is orange and every other label is blue.
			if(headerItem.get("DAY").equalsIgnoreCase("Sun")){
			    dayViewBtn.setTextColor(getResources().getColor(R.color.orrange));
			}else{
				dayViewBtn.setTextColor(getResources().getColor(R.color.blue));
			}
			
			return view;
		}
	}
	
	/**
	 * Builds the cells for one month and the holiday day numbers for that month at construction.
	 * The cell list is not changed afterwards, so a new adapter is made for each month or state
	 * change.
	 */
	public class HolidayDayAdapter extends BaseAdapter implements	View.OnClickListener {
		
		private final List<String> cells;
		private final List<String> holidayDays;
		private final HashMap<String, Integer> eventCounts;

		private final Context context;
		private final String[] weekdayNames = new String[] { "Sun", "Mon","Tue", "Wed", "Thu", "Fri", "Sat" };
		private final String[] monthNames = new String[] { "January","February", "March", "April", "May", "June", "July","August", "September", "October", "November", "December" };
		 
		/**
		 * February's 28 is raised to 29 in fillGrid for leap years.
		 */
		private final int[] daysPerMonth = new int[] { 31, 28, 31, 30, 31,30, 31, 31, 30, 31, 30, 31 };
		private final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"dd-MMM-yyyy");
		
		private int daysInMonth;
		private int firstDayOfWeek;
		private int day;
		private ContentValues row = new ContentValues();
		private Button dayButton;
		private TextView eventCountView;
		private DatabaseAccess dbHelper;
		private ArrayList<ContentValues> holidayRows;
		
		/**
		 * month is 1-based. fillGrid runs before buildEventCounts and triggers the holiday query.
		 */
		public HolidayDayAdapter(Context context, int cell, int month,int year) {
			this.context = context;
			this.cells = new ArrayList<String>();
			this.holidayDays = new ArrayList<String>();
	    	Calendar today = Calendar.getInstance();
			setDayOfMonth(today.get(Calendar.DAY_OF_MONTH));
			setFirstDayOfWeek(today.get(Calendar.DAY_OF_WEEK));
			fillGrid(month, year);
			this.eventCounts = buildEventCounts(year, month);
		}

		
		// Each cell is stored as "day-COLOR-monthName-year"
		private void fillGrid(int month, int year) {
			   int prev, next;
			   int pYear = year, nYear = year;
			   
			    int firstDay;
			    int prevMonthDays;
			    
			    // Converted to 0-based here to index monthNames and daysPerMonth; prev and next
			    // are 0-based too.
			    month = month - 1;
			    
				String monthName = getMonthName(month);
				daysInMonth = getDaysInMonth(month);
				GregorianCalendar gregcal = new GregorianCalendar(year, month, 1);
				
			    // Neighbouring months wrap across the year: for December, next is January of
			    // year+1; for January, prev is December of year-1.
			    if (month == 11) {
			        prev = month - 1;
			        prevMonthDays = getDaysInMonth(prev);
			        next = 0;
			        nYear += 1;
			      } else if (month == 0) {
			        prev = 11;
			        prevMonthDays = getDaysInMonth(prev);
			        next = 1;
			        pYear -= 1;
			      } else {
			        prev = month - 1;
			        prevMonthDays = getDaysInMonth(prev);
			        next = month + 1;
			      }
			    
			    // DAY_OF_WEEK is 1 for Sunday, so firstDay is the number of leading cells in a
			    // Sunday-first week; for example, March 2024 starts on a Friday, giving 5.
			    firstDay = gregcal.get(Calendar.DAY_OF_WEEK) - 1;
			    // A leap year lengthens February itself, or the previous-month tail when March is
			    // shown.
			    if (gregcal.isLeapYear(gregcal.get(Calendar.YEAR))) {
			        if (month == 1) {
			          ++daysInMonth;
			        } else if (month == 2) {
			          ++prevMonthDays;
			        }
			      }

			    // Previous month days
			    for (int i = 0; i < firstDay; i++) {
			        // Fills the leading cells with the last firstDay days of the previous month;
			        // for March 2024, prevMonthDays is 29, so the cells are 25 to 29 February.
			        cells.add(String.valueOf((prevMonthDays - firstDay + 1) + i)+ "-" + "GREY" + "-" + getMonthName(prev) + "-" + pYear);
			    }

			    for (int i = 1; i <= daysInMonth; i++) {
			        cells.add(String.valueOf(i) + "-" + "WHITE" + "-" + getMonthName(month) + "-" + year);
			    }

			    for (int i = 0; i < cells.size() % 7; i++) {
			        cells.add(String.valueOf(i + 1) + "-" + "GREY" + "-"+ getMonthName(next) + "-" + nYear);
			    }
			    
			    // Because next is 0-based, it equals the shown month's 1-based number; for
			    // example, March (index 2) gives "03" of year. For December, next is 0 and gives
			    // "00", which loadHolidays turns into the activity's own month and year.
			    if(next < 10){
			    	loadHolidays(String.valueOf(nYear),"0" + String.valueOf(next));
			    }else{
			    	loadHolidays(String.valueOf(nYear),String.valueOf(next));
			    }
		}
		
		/**
		 * Returns an empty map, so getView's event-count branch finds no keys.
		 */
		private HashMap<String, Integer> buildEventCounts(
				int year,
				int month) {
			return new HashMap<String, Integer>();
		}
		
		private String getMonthName(int month) {
			return monthNames[month];
		}

		private int getDaysInMonth(int month) {
			return daysPerMonth[month];
		}

		private void setDayOfMonth(int day) {
			this.day = day;
		}

		public String getCellText(int position) {
			return cells.get(position);
		}

		/**
		 * Filters by year and month and, when the selected state has a code, by that state or
		 * global holidays. Dates are read as text positions: 1-4 for the year, 5-6 for the month
		 * and 7-8 for the day. Each result adds its day to holidayDays and a formatted line to
		 * holidayItems, with one "Holiday Details" header row placed before the first.
		 */
		public void loadHolidays(String year,String month) {
			try {
				holidayItems.clear();
				// Null when no state is selected or the name is unknown; the state filter is then
				// left off and all holidays of the month are returned.
				String selStateCode = stateCodeByName.get(AppSettings.selectedState);
				
				// The LEFT JOIN keeps holidays that have no state link, so global ones still match
				// when HOLSTATDS_CODE is null.
				String query ="SELECT  substr(HOLSTATD_DATE,7,2) DAY,HOLSTATD_GLOBHOL,HOLSTATD_DATE,HOLSTATD_SL,HOLSTATDS_CODE,HOLSTATD_HOLIDTLS FROM HOLIDAY" + 
							  " LEFT JOIN HOLIDAY_STATE ON HOLSTATD_SL = HOLSTATDS_SL"+
			  				  " WHERE 1 = 1 ";
				
				if(year != null && !year.trim().equalsIgnoreCase("")){
					
					// "00" stands for the displayed month and year
					if(month.equalsIgnoreCase("00")){
						year = String.valueOf(HolidayCalendar.this.year);
					}
					query += " AND substr(HOLSTATD_DATE,1,4) = '" + year + "'";
				}
				
				if(month != null && !month.trim().equalsIgnoreCase("")){
				    
					if(month.equalsIgnoreCase("00")){
						if(HolidayCalendar.this.month < 10){
							month = "0" + HolidayCalendar.this.month;
						}else{
							month = String.valueOf(HolidayCalendar.this.month);
						}
					}
					query += " AND substr(HOLSTATD_DATE,5,2) = '" + month + "'";
				}
				
				if(selStateCode != null && !selStateCode.trim().equalsIgnoreCase("")){
					query += " AND (HOLSTATD_GLOBHOL = '1' OR HOLSTATDS_CODE = '"+selStateCode +"') ";
				}
				
				query += " ORDER BY HOLSTATD_DATE ";
				
				dbHelper = new DatabaseAccess(HolidayCalendar.this.context);
				dbHelper.openReadableDatabase();
				holidayRows = dbHelper.queryRows(query);
				dbHelper.close();
				
				row.clear();
				
				for (int i = 0; i < holidayRows.size(); i++) {
					row = holidayRows.get(i);
					// DAY keeps its leading zero, for example "05"; getView strips it before
					// comparing.
					holidayDays.add(row.get("DAY").toString());
					
					if(i == 0){
						HashMap<String,String> headerMap = new HashMap<String,String>();
						headerMap.put("KEY", "HEADER");
						headerMap.put("NAME", "Holiday Details");
						holidayItems.add(headerMap);
					}
					String event = DateFormatter.formatDate(row.get("HOLSTATD_DATE").toString());
					HashMap<String,String> holidayMap = new HashMap<String,String>();
					holidayMap.put("NAME", event + " (" + row.get("HOLSTATD_HOLIDTLS").toString() +" )");
					holidayItems.add(holidayMap);
				}
			} catch (Exception e) {}
		}
		

		public void setFirstDayOfWeek(int dayOfWeek) {
			firstDayOfWeek = dayOfWeek;
		}

		@Override
		public int getCount() {
			return cells.size();
		}

		@Override
		public Object getItem(int position) {
			return getCellText(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// create a new view for each day
		@Override
		public View getView(int position, View cell, ViewGroup parent) {
			// Reuses the cell if the grid passes one back; inflating against parent without
			// attaching keeps the grid's layout params.
			if (cell == null) {
			    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    cell = inflater.inflate(R.layout.holidaycalendar_gridcell, parent, false);
			}

			dayButton = (Button) cell.findViewById(R.id.calendar_day_gridcell);
			dayButton.setOnClickListener(this);

			// Indexes 0 to 3 are the day, the color marker, the month name and the year.
			String[] cellText = cells.get(position).split("-");
			String day = cellText[0];
			String month = cellText[2];
			String year = cellText[3];

			if ((!eventCounts.isEmpty()) && (eventCounts != null)&& 
				eventCounts.containsKey(day)) 
			{
				eventCountView = (TextView) cell.findViewById(R.id.num_events_per_day);
				Integer numEvents = eventCounts.get(day);
				eventCountView.setText(numEvents.toString());
			}

			dayButton.setText(day);
			dayButton.setTag(day + "-" + month + "-" + year);
			
			if (cellText[1].equals("GREY")) {
				dayButton.setTextColor(getResources().getColor(R.color.lightgray));
		    }
				
			// Only current-month cells are checked against holidays, so a grey neighbouring day
			// with the same number is never highlighted. parseInt turns "05" into "5" to match the
			// cell text.
			if (cellText[1].equals("WHITE")) {
				dayButton.setTextColor(getResources().getColor(R.color.lightgray02));
				for (int i = 0;i < holidayDays.size(); i++) {
					String holiday = String.valueOf(Integer.parseInt(holidayDays.get(i)));
					if(day.equalsIgnoreCase(holiday)){
						dayButton.setTextColor(getResources().getColor(R.color.white));
						dayButton.setBackgroundColor(getResources().getColor(R.color.orrange));
						
					}	
				}
		      	
			}
			
			return cell;
		}

		/**
		 * Day buttons are given this listener, but a click does nothing.
		 */
		@Override
		public void onClick(View view) {
		}
	}
}
