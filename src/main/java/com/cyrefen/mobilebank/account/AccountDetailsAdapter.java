/*
 * Turns a list of string maps into rows for a list view. A map whose KEY is SEP becomes a section
 * header, and any other map becomes an account row showing a name and a balance. Display names are
 * stored as string-resource names and looked up when a row is drawn. Each row's colour comes from
 * its unformatted balance, and a row directly before a header hides its own separator.
 */
package com.cyrefen.mobilebank.account;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import app.settings.AppSettings;
import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountDetailsAdapter extends BaseAdapter {
    ContentValues values = new ContentValues();
    String label = "", subtitle = "", value = "";
    Boolean selected = false;
    private Activity activity;
    private ArrayList<HashMap<String, String>> items;
    private static LayoutInflater inflater = null;
    private Context context;
    private DatabaseAccess dbHelper;

    public AccountDetailsAdapter(Activity activity, ArrayList<HashMap<String, String>> items, Context context) {
        this.context = context;
        this.activity = activity;
        this.items = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Looks up a string resource by its entry name in the app's own package. getIdentifier returns
     * 0 when no such name exists, and getString then throws, which the catch in getView absorbs.
     */
    private String resolveString(String name) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(name, "string", packageName);
        return context.getString(resId);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's map, so callers needing the data must index
        // the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        try {
            HashMap<String, String> map = items.get(position);

            // Every map must carry KEY. A map without it throws here, and the catch returns the
            // recycled view, which may be null.
            if (map.get("KEY").equals("SEP")) {
                vi = LayoutInflater.from(context).inflate(R.layout.lv_header_layout, parent, false);
                vi.setTag(0);
                TextView text = (TextView) vi.findViewById(R.id.lv_list_hdr);
                text.setText(resolveString(map.get("NAME")));
            } else {
                // Account rows are inflated fresh each time, so convertView is never reused for
                // them.
                vi = inflater.inflate(R.layout.account_details_lv_layout, null);

                (vi.findViewById(R.id.butRightNav)).setVisibility(View.VISIBLE);

                // A SUBDTLFLG entry hides the right-hand navigation arrow, whatever its value.
                if(map.containsKey("SUBDTLFLG")){
                    ((ImageButton)vi.findViewById(R.id.butRightNav)).setVisibility(View.GONE);
                }


                vi.findViewById(R.id.belowline).setVisibility(View.GONE);

                TextView header = (TextView) vi.findViewById(R.id.lv_item_header);

                header.setTypeface(AppSettings.appTypeface);
                header.setText(resolveString(map.get("NAME")));

                TextView subtext = (TextView) vi.findViewById(R.id.lv_item_subtext);
                subtext.setText(map.get("BALANCE"));

                // Blue is given only to non-negative balances on rows carrying both MAIN and
                // ACTYPE_CLASS. The later check still turns any negative balance red, so -12.5 is
                // red on every row. A missing or non-numeric UNFORMAT_BAL throws, and the row is
                // returned as filled so far.
                if (map.containsKey("MAIN")) {
                    if (map.containsKey("ACTYPE_CLASS")) {
                        if (Double.parseDouble(map.get("UNFORMAT_BAL")) >= 0.0) {
                            subtext.setTextColor(Color.BLUE);
                        } else {
                            subtext.setTextColor(Color.RED);
                        }
                    }
                }
                if (!(Double.parseDouble(map.get("UNFORMAT_BAL")) >= 0.0)) {
                    subtext.setTextColor(Color.RED);
                }

                TextView txt_set_key = (TextView) vi.findViewById(R.id.txt_set_key);
                txt_set_key.setText(map.get("KEY"));
                // The bounds check keeps the last row from reading past the list. When the
                // following item is a header, this row's separator is made invisible but keeps its
                // space, so no line is drawn above the header.
                if (position + 1 < items.size()) {
                    if (items.get(position + 1).get("KEY").equals("SEP")) {
                        vi.findViewById(R.id.item_separator).setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception ex) {
            return vi;
        } finally {
            // Closing sits in its own try, so a failure there is discarded and never replaces the
            // returned view.
            try {
                dbHelper.close();
            } catch (Exception ex) {
            }
        }
        return vi;
    }
}
