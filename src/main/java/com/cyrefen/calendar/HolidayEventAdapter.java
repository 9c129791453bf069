/*
 * Shows the holiday rows built by HolidayCalendar.loadHolidays in a list. It keeps the list it is
 * given by reference and reads it on each getCount and getView call. Rows with a "KEY" entry are
 * drawn as a purple, bold white header and all other rows as plain black text on white. A
 * ViewHolder stored in each view's tag saves repeated view lookups when rows are recycled.
 */
package com.cyrefen.calendar;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.util.ArrayList;
import java.util.HashMap;

public class HolidayEventAdapter extends BaseAdapter
{
    private Activity activity;
    private ArrayList<HashMap<String,String>> items;
    private LayoutInflater inflater;
    private Context context;
    private DatabaseAccess dbHelper;
    ContentValues row = new ContentValues();
     
    /**
     * items is stored by reference; HolidayCalendar clears and refills that same list.
     */
    public HolidayEventAdapter(Activity activity,ArrayList<HashMap<String,String>> items,Context context) {
    	this.context = context;
        this.activity = activity;
        this.items = items;
        inflater = ( LayoutInflater )this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View cell, ViewGroup parent) 
    {
    	View vi = cell;
    	
    	try{
			final ViewHolder holder;
		   
			// A recycled view already carries its holder in its tag; a new view is inflated and
			// given a holder for its description view.
			if(cell != null){
		        holder = (ViewHolder) cell.getTag();
			}
			else{
		    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.holiday_sub, null);
				
				holder = new ViewHolder();
				holder.description =  (TextView)vi.findViewById(R.id.description);
				
		        vi.setTag(holder);
			}
			
			HashMap<String,String> item = items.get(position);
			
			// Header rows carry a "KEY" entry
			if(item.containsKey("KEY")){
				// Both branches set the background, typeface and text color, so a recycled view
				// never keeps the other row style.
				vi.setBackgroundColor(Color.parseColor("#7F2891"));
				holder.description.setText(item.get("NAME"));
				holder.description.setTypeface(null, Typeface.BOLD);
				holder.description.setTextColor(Color.parseColor("#ffffff"));
			}else{
				vi.setBackgroundColor(Color.parseColor("#ffffff"));
				holder.description.setText(item.get("NAME"));
				holder.description.setTypeface(null, Typeface.NORMAL);
				holder.description.setTextColor(Color.parseColor("#000000"));
			}
    	}catch(Exception et){	      
        } finally {
        	try { dbHelper.close(); } catch (Exception e) {}
        }
        return vi;
    }
    
    /**
     * Caches the row's description TextView so findViewById runs only when a view is first
     * inflated.
     */
    private class ViewHolder 
    {		        
        TextView description;
    }
}
