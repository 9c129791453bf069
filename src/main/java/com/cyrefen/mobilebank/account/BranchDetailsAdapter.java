package com.cyrefen.mobilebank.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.settings.AppSettings;

import com.jalnolin.ucombookhk.R;

import java.util.ArrayList;

/***************************************************
 *
 * Adapter Class to fill Branch Details Page Items  
 * 
 ***************************************************/

public class BranchDetailsAdapter extends ArrayAdapter<ProfileItem> {

	public ArrayList<ProfileItem> items;
	Context context;
	int resourceId;

	private class ViewHolder {
		TextView titleView;
		TextView descriptionView;
	}

	public BranchDetailsAdapter(Context context, int resourceId,
						  ArrayList<ProfileItem> items) {
		super(context, resourceId, items);
		this.context = context;
		this.resourceId = resourceId;
		this.items = items;
	}

	/**
	 * Looks up a string resource by name at run time; an unknown name gives id 0, and getString
	 * then throws into the caller's catch.
	 */
	private String getStringResource(String sKey) {

		String PkgName = context.getPackageName();
		int iResourceId = context.getResources().getIdentifier(sKey, "string",
				PkgName);

		return context.getString(iResourceId);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		try {

			ViewHolder viewHolder;

			// A recycled row reuses the holder stored in its tag; a new row is inflated and tagged
			// once.
			if (rowView != null) {
				viewHolder = (ViewHolder) rowView.getTag();
			} else {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(resourceId, null);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) rowView
						.findViewById(R.id.title);
				viewHolder.descriptionView = (TextView) rowView
						.findViewById(R.id.description);
				viewHolder.titleView.setTypeface(AppSettings.appTypeface);
				viewHolder.descriptionView.setTypeface(AppSettings.appTypeface);
				rowView.setTag(viewHolder);

			}

			// The label key names the title resource; the value is shown as it is.
			ProfileItem item = items.get(position);
			viewHolder.titleView.setText("" + getStringResource(item.getLabelKey()));
			viewHolder.descriptionView.setText("" + item.getValue());
		} catch (Exception e) {
		}
		return rowView;
	}

}
