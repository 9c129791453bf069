package com.cyrefen.mobilebank.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.settings.AppSettings;

import com.jalnolin.ucombookhk.R;
import com.util.DateFormatter;

import java.util.ArrayList;

/***************************************************
 *
 * Adapter Class to fill the Alerts Page Items: the date and message of each notification
 * 
 ***************************************************/

public class AlertListAdapter extends ArrayAdapter<AccountInfo> {

	/**
	 * The same list given to ArrayAdapter; rows are read from it directly.
	 */
	private ArrayList<AccountInfo> items;
	private int resourceId;
	Context context;

	public AlertListAdapter(Context context, int resourceId, ArrayList<AccountInfo> items) {
		super(context, resourceId, items);
		this.context = context;
		this.resourceId = resourceId;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A recycled row is refilled. Both texts are set on every call, so no value from an
		// earlier row stays.
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(resourceId, parent, false);
		}
		AccountInfo item = items.get(position);

		TextView dateView = (TextView) rowView.findViewById(R.id.alert_date);
		TextView messageView = (TextView) rowView.findViewById(R.id.alert_message);
		// A null app typeface leaves the default typeface.
		dateView.setTypeface(AppSettings.appTypeface);
		messageView.setTypeface(AppSettings.appTypeface);
		// Dates kept as yyyyMMdd are shown as dd-MM-yyyy; other text is shown as it is.
		dateView.setText(DateFormatter.formatDate(item.getDate()));
		messageView.setText(item.getMessage());
		return rowView;
	}

}
