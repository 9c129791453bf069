/*
 * Shows ProfileItem entries as rows of the user_profile_sub layout, each a title and a
 * description. getView reuses a recycled row through the ViewHolder kept in its tag, or inflates a
 * new one, then fills it one of two ways depending on whether the item's value is "TITLE".
 * getCount, getItemAt and getView all read the list given to the constructor, so changes to that
 * list show up on the next redraw.
 */
package com.cyrefen.mobilebank.account;

import android.content.Context;
import android.graphics.Typeface;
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
 * Adapter Class to fill User Details Page Items  
 * 
 ***************************************************/

public class ProfileAdapter extends ArrayAdapter {

	public ArrayList<ProfileItem> items;
	Context context;
	public static int pageIndex;
	/**
	 * Caches the row's two TextViews so a recycled row skips findViewById; it is stored in the
	 * row's tag when the row is first inflated.
	 */
	private class ViewHolder {
		TextView titleView;
		TextView descriptionView;
	}

	private LayoutInflater inflater = null;
	static String blank = "";

	public ProfileAdapter(Context context, int resourceId,
						  ArrayList<ProfileItem> items) {
		super(context, resourceId, items);
		this.context = context;
		this.items = items;
	}

	/**
	 * Resolves a string resource by name in the app's own package. An unknown name gives id 0,
	 * getString then throws Resources.NotFoundException, and getView's catch returns the row
	 * without new text.
	 */
	private String getStringResource(String name) {

		String packageName = context.getPackageName();
		int resId = context.getResources().getIdentifier(name, "string",
				packageName);

		return context.getString(resId);
	}

	public ProfileItem getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ProfileItem item = null;
		try {

			ViewHolder viewHolder;

			if (rowView != null) {
				viewHolder = (ViewHolder) rowView.getTag();
			} else {

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.user_profile_sub, null);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) rowView
						.findViewById(R.id.title);
				viewHolder.descriptionView = (TextView) rowView
						.findViewById(R.id.description);
				// The app font is set once, at inflation; a recycled heading row keeps its bold
				// face until the else branch sets the font again.
				viewHolder.titleView.setTypeface(AppSettings.appTypeface);
				rowView.setTag(viewHolder);

			}

			// A position outside the list throws here, and the catch below returns the row as it
			// stands.
			item = items.get(position);
			// "TITLE" rows show a bold heading from the resource named by getLabelKey and clear
			// the description; the other branch sets the app font back on a recycled row.
			if ("TITLE".equalsIgnoreCase(item.getValue())) {

				viewHolder.titleView.setText("" + getStringResource(item.getLabelKey()));
				viewHolder.descriptionView.setText("");
				viewHolder.titleView.setTypeface(null, Typeface.BOLD);

			} else {

				// The title is the resource named by getLabelKey, as in the branch above, and
				// getValue is shown as literal text.
				viewHolder.titleView.setText(""+ getStringResource(item.getLabelKey()));
				viewHolder.titleView.setTypeface(AppSettings.appTypeface);

			// A null value skips the "TITLE" branch, because equalsIgnoreCase(null) is false, and
			// the concatenation then shows the text "null".
			viewHolder.descriptionView.setText(""+ item.getValue());

			}
		} catch (Exception e) {
		}
		return rowView;
	}

}
