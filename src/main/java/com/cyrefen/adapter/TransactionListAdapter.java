/*
 * Binds a list of string maps to row views for an Android list, choosing the row type from each
 * map's "KEY" entry: "SEP" rows become section headers, "TRAN" rows become passbook lines, and any
 * other key becomes an account summary row. Passbook lines take their layout and visible columns
 * from the static AppSettings.balanceColumnMode (5 or 6). Rows flagged "HDR" get header styling,
 * and rows flagged "OPCLGFLG" are handled as opening or closing balance lines. Each ordinary
 * passbook line opens the database and looks up stored notes for the default account, its date and
 * its reference number. Every call inflates a fresh view, and convertView is only returned
 * unchanged when an exception is thrown before any inflation.
 */
package com.cyrefen.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.settings.AppSettings;
import com.util.AmountFormatter;
import com.jalnolin.ucombookhk.R;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class TransactionListAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * One map per row, read directly by list position; the "KEY" entry of every map must be
	 * present or binding that row fails.
	 */
	private ArrayList<HashMap<String, String>> items;
	/**
	 * The inflater of this adapter's own activity.
	 */
	private LayoutInflater inflater;
	/**
	 * Result of the most recent notes lookup; each ordinary passbook row overwrites it.
	 */
	ArrayList<ContentValues> notes;
	/**
	 * Stays null until the first ordinary passbook row is bound; the close call in getView's
	 * finally block sits in its own try so this case does not escape.
	 */
	private DatabaseAccess database;
	private Context context;
	ContentValues cachedValues = new ContentValues();
	String headerText = "", footerText = "", subText = "";
	Boolean hasNotes = false;

	public TransactionListAdapter(Activity activity,
			ArrayList<HashMap<String, String>> itms, Context applicationContext) {

		// Used to inflate separator rows and to construct the database helper.
		this.context = applicationContext;
		this.activity = activity;
		items = itms;
		// This inflater builds the passbook and summary rows, always with a null parent.
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position itself rather than the row map, so callers needing the data must index
	 * the list they passed in.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// String.valueOf makes a null value become the text "null" instead of throwing; for
		// example "O'Neil" becomes "O''Neil".
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		try {
			HashMap<String, String> map = items.get(position);

			// A map without "KEY" throws here, is caught below, and the method then returns
			// convertView.
			if (map.get("KEY").equals("SEP")) {
				vi = LayoutInflater.from(context).inflate(
                        R.layout.lv_header_layout, parent, false);
				// Separator rows are inflated against the parent's layout parameters and tagged 0.
				vi.setTag(0);
				((TextView) vi.findViewById(R.id.lv_list_hdr)).setText(map
						.get("NAME"));
			} else if (map.get("KEY").equals("TRAN")) {

				// balanceColumnMode 6 picks the passbook layout with a running balance column; any
				// other value uses the layout without it.
				if (AppSettings.balanceColumnMode == 6) {
					vi = inflater.inflate(R.layout.passbook_page2, null);
				} else {
					vi = inflater.inflate(R.layout.passbook_page1, null);
				}

				TextView txt_date = ((TextView) vi
						.findViewById(R.id.lv_tran_date));
				// The literal "Date" column title is swapped for the localized label; any other
				// value is shown as given.
				if (map.containsKey("COLDATE")) {
					if (map.get("COLDATE").equalsIgnoreCase("Date")) {
						txt_date.setText(R.string.lblcoldate);
					} else {
						txt_date.setText(map.get("COLDATE"));
					}
				}
				if (map.containsKey("HDR")) {
					txt_date.setTypeface(null, Typeface.BOLD);
					txt_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					txt_date.setTextColor(vi.getResources().getColor(
							R.color.white));
					// The app typeface is applied last, so it is the one in effect on header
					// cells.
					txt_date.setTypeface(AppSettings.appTypeface);
				}

				// Only real transaction lines carry a reference number and unformatted date; these
				// fill hidden fields and also key the notes lookup.
				if (!(map.containsKey("HDR") || map.containsKey("OPCLGFLG"))) {
                    ((TextView) vi.findViewById(R.id.lv_tran_cbsrefno))
                            .setText(map.get("TRAN_CBSREFNUM"));
                    ((TextView) vi.findViewById(R.id.lv_tran_dateunfrmt)).setText(map.get("COLDATEUNFRMT"));

                    //check for transaction notes in database
                    database = new DatabaseAccess(context);
                    // The database is opened and closed around each lookup, so every bind of an
                    // ordinary row costs one query on the calling thread.
                    database.openReadableDatabase();
                    notes = database.queryRows("SELECT TRAN_UDAN_HEAD_CODE,TRAN_UDAN_NOTE FROM LCODEPB_TRAN_UDANOTE " +
                                                       "WHERE TRAN_UDAN_ACNUM='" +
                                                       escapeSql(AppSettings.defaultAccountNumber) +
                                                       "' AND TRAN_UDAN_DATE = '" +
                                                       escapeSql(map.get(
                                            "COLDATEUNFRMT")) +
                                                       "' AND TRAN_UDAN_CBSREFNUM = '" +
                                                       escapeSql(map.get(
                                            "TRAN_CBSREFNUM")) +
                                                       "'");
                    database.close();

                    cachedValues.clear();
                    // The notes button is only ever made visible; because the view is freshly
                    // inflated, rows without notes keep the layout's default visibility.
                    if (notes.size() > 0) {
                        ((ImageButton) vi.findViewById(R.id.lv_tran_notes)).setVisibility(View.VISIBLE);
                    }
				}

				LinearLayout layout1 = (LinearLayout) vi
						.findViewById(R.id.layout1);
				LinearLayout layout2 = (LinearLayout) vi
						.findViewById(R.id.layout2);

				// A missing "COLPART" throws here and the whole row is abandoned through the catch
				// below.
				if (map.get("COLPART").equalsIgnoreCase("Particulars")
						|| map.get("COLPART").equalsIgnoreCase(
								"Opening Balance")
						|| map.get("COLPART").equalsIgnoreCase(
								"Closing Balance")) {

					if (map.get("COLPART").equalsIgnoreCase("Particulars")) {
						layout1.setBackgroundColor(vi.getResources().getColor(R.color.darkgrey));
						TextView txt_particular = ((TextView) vi
								.findViewById(R.id.lv_tran_part));

						if (map.containsKey("COLPART")) {
							if (map.get("COLPART").equalsIgnoreCase(
									"Particulars")) {
								txt_particular.setText(R.string.lblparticular);
							} else {
								txt_particular.setText(map
										.get("COLPART"));
							}

						}
						if (map.containsKey("HDR")) {
							txt_particular.setTypeface(null, Typeface.BOLD);
							txt_particular.setTextSize(
									TypedValue.COMPLEX_UNIT_SP, 15);
							txt_particular.setTextColor(vi.getResources()
									.getColor(R.color.white));
							txt_particular.setTypeface(AppSettings.appTypeface);

						}
					}
					// Column-title and opening/closing rows never show the second layout; in mode
					// 5 the opening/closing rows also hide the first layout.
					layout2.setVisibility(View.GONE);
					if (AppSettings.balanceColumnMode == 5
							&& (map.get("COLPART").equalsIgnoreCase(
									"Opening Balance")
									|| map.get("COLPART").equalsIgnoreCase(
											"Closing Balance")

							)) {
						layout1.setVisibility(View.GONE);
					}

				} else {
					// Ordinary transaction lines show the second layout with their description
					// text.
					layout2.setVisibility(View.VISIBLE);
					TextView txt_particular = ((TextView) vi
							.findViewById(R.id.lv_tran_part));

					txt_particular.setText(map.get("COLPART"));

					if (map.containsKey("HDR")) {
						txt_particular.setTypeface(null, Typeface.BOLD);
						txt_particular.setTextSize(
								TypedValue.COMPLEX_UNIT_SP, 15);
						txt_particular.setTextColor(vi.getResources()
								.getColor(R.color.white));
						txt_particular.setTypeface(AppSettings.appTypeface);
					}
				}

				// Header and opening/closing rows store the text HDR in the reference field
				// instead of a reference number.
				if (map.containsKey("HDR")
						|| map.containsKey("OPCLGFLG")) {
                    ((TextView) vi.findViewById(R.id.lv_tran_cbsrefno))
                            .setText("HDR");
				}

				TextView txt_dr = ((TextView) vi
						.findViewById(R.id.lv_tran_drbal));

				if (map.containsKey("COLDR")) {
					// The literal "Withdrawal" column title is swapped for the localized label.
					if (map.get("COLDR").equalsIgnoreCase("Withdrawal")) {
						txt_dr.setText(R.string.lblcoldr);
					} else {
						txt_dr.setText(map.get("COLDR"));
					}
				}

				if (map.containsKey("HDR")) {
					txt_dr.setTypeface(null, Typeface.BOLD);
					txt_dr.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					txt_dr.setTextColor(vi.getResources().getColor(
							R.color.white));
					txt_dr.setTypeface(AppSettings.appTypeface);
				} else if (!map.containsKey("OPCLGFLG")) {
					if (map.get("TRAN_DRCR").trim().toString()
							.equalsIgnoreCase("D")) {
						txt_dr.setTextColor(Color.RED);
					} else {
						txt_dr.setText("");
					}
				}

				TextView txt_cr = ((TextView) vi
						.findViewById(R.id.lv_tran_crbal));


				if (map.containsKey("COLCR")) {
					if (map.get("COLCR").equalsIgnoreCase("Deposit")) {
						txt_cr.setText(R.string.lblcolcr);
					} else {
						txt_cr.setText(map.get("COLCR"));
					}
				}
				if (map.containsKey("HDR")) {
					txt_cr.setTypeface(null, Typeface.BOLD);
					txt_cr.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					txt_cr.setTextColor(vi.getResources().getColor(
							R.color.white));
					txt_cr.setTypeface(AppSettings.appTypeface);
				} else if (!map.containsKey("OPCLGFLG")) {
					if (map.get("TRAN_DRCR").trim().toString()
							.equalsIgnoreCase("C")) {
						txt_cr.setTextColor(Color.BLUE);
					} else {
						txt_cr.setText("");
					}
				}

				((TextView) vi.findViewById(R.id.lv_tran_currcode))
						.setText(map.get("TRAN_CURR"));

				if (AppSettings.balanceColumnMode == 6) {
					TextView txt_bal = ((TextView) vi
							.findViewById(R.id.lv_tran_acbal));

					if (map.containsKey("HDR")) {

						if (map.containsKey("COLBAL")) {
							if (map.get("COLBAL").equalsIgnoreCase(
									"Balance")) {
								// The header's balance title appends the currency of the second
								// row, assuming that row carries TRAN_CURR; with items [header,
								// row with TRAN_CURR "USD"] the text becomes the balance label
								// followed by " (USD)", and with one row or none the plain label
								// is used.
								if (items.size() <= 1) {
									txt_bal.setText(R.string.lblbalance3);
								} else {
									HashMap<String, String> map1 = items.get(1);
									String bal_text = activity
											.getResources()
											.getString(
													R.string.lblbalance3)
											+ " (" + map1.get("TRAN_CURR").toString() + ")";
									txt_bal.setText(bal_text);
								}
							} else {
								String text = map.get("COLBAL");
								txt_bal.setText(text);
							}
						}

						txt_bal.setTypeface(null, Typeface.BOLD);
						txt_bal.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						txt_bal.setTextColor(vi.getResources().getColor(
								R.color.white));
						txt_bal.setTypeface(AppSettings.appTypeface);
					} else if (!map.get("COLBAL").trim()
							.equalsIgnoreCase("")) {
						txt_bal.setText(Double
								.parseDouble(map.get("COLBAL")) >= 0 ? AmountFormatter
								.formatAmount(
										map.get("COLBAL"),
										map.get("TRAN_CURR").trim()
												.toString())
								: (AmountFormatter
										.formatAmount(
                                                String.valueOf(new BigDecimal(
                                                        map.get(
                                                                "COLBAL"))
                                                        .multiply(
                                                                new BigDecimal(
                                                                        "-1"))),
                                                map.get(
                                                        "TRAN_CURR").trim()
                                                        .toString())));

						if (Double.parseDouble(map.get("COLBAL").trim()) >= 0) {
							txt_bal.setTextColor(Color.BLUE);
						} else {
							txt_bal.setTextColor(Color.RED);
						}
					} else {
						txt_bal.setText("");
					}
				}

				// This runs after the credit cell was filled above, so for opening/closing rows
				// the formatted amount replaces that text, and a blank COLCR clears it.
				if (AppSettings.balanceColumnMode == 5) {
					TextView txt_bal = ((TextView) vi
							.findViewById(R.id.lv_tran_crbal));
					// In mode 5 the opening/closing amount sits in the credit column. A negative
					// amount is shown as its absolute value, with the sign carried by color.
					if (map.containsKey("OPCLGFLG")) {

						if (!map.get("COLCR").trim().equalsIgnoreCase("")) {
							txt_bal.setText(Double.parseDouble(map
									.get("COLCR")) >= 0 ? AmountFormatter
									.formatAmount(
											map.get("COLCR"),
											map.get("TRAN_CURR").trim()
													.toString())
									: (AmountFormatter
											.formatAmount(
                                                    String.valueOf(new BigDecimal(
                                                            map.get(
                                                                    "COLCR"))
                                                            .multiply(
                                                                    new BigDecimal(
                                                                            "-1"))),
                                                    map.get(
                                                            "TRAN_CURR")
                                                            .trim()
                                                            .toString())));
							if (Double.parseDouble(map.get("COLCR").trim()) >= 0) {
								txt_bal.setTextColor(Color.BLUE);
							} else {
								txt_bal.setTextColor(Color.RED);
							}
						} else {
							txt_bal.setText("");
						}
					}
				}

				// In mode 6 opening and closing rows show their description in a dedicated cell
				// and hide the date, debit and credit cells.
				if (AppSettings.balanceColumnMode == 6) {
					TextView txt_desc = ((TextView) vi
							.findViewById(R.id.lv_openclose_desc));
					if (map.get("COLPART").equalsIgnoreCase(
							"Opening Balance")
							|| map.get("COLPART").equalsIgnoreCase(
									"Closing Balance")

					) {

						txt_desc.setVisibility(View.VISIBLE);
						txt_desc.setText(map.get("COLPART"));
						txt_date.setVisibility(View.GONE);
						txt_dr.setVisibility(View.GONE);
						txt_cr.setVisibility(View.GONE);
					} else {
						txt_desc.setVisibility(View.GONE);
					}
				}

			} else {
				// Summary rows show the forward navigation button unless the map carries
				// "SUBDTLFLG".
				vi = inflater.inflate(R.layout.lv_layout, null);

				((ImageButton) vi.findViewById(R.id.butRightNav))
						.setVisibility(View.VISIBLE);

				if (map.containsKey("SUBDTLFLG")) {
					((ImageButton) vi.findViewById(R.id.butRightNav))
							.setVisibility(View.GONE);
				}

				vi.findViewById(R.id.belowline).setVisibility(View.GONE);
				((TextView) vi.findViewById(R.id.lv_item_header)).setText(map
						.get("NAME"));

				TextView txt_bal = ((TextView) vi
						.findViewById(R.id.lv_item_subtext));

				txt_bal.setText(map.get("BALANCE"));

				// Rows with both "MAIN" and "ACTYPE_CLASS" get blue for non-negative and red for
				// negative balances.
				if (map.containsKey("MAIN")) {

					if (map.containsKey("ACTYPE_CLASS")) {

						if (Double
								.parseDouble(map.get("UNFORMAT_BAL")) >= 0) {

							txt_bal.setTextColor(Color.BLUE);
						} else {

							txt_bal.setTextColor(Color.RED);
						}
					}
				}

				// Independently of the flags above, any negative balance is turned red, so other
				// rows keep the layout's default color only when non-negative; "UNFORMAT_BAL" must
				// parse as a number for every summary row.
				if (!(Double
						.parseDouble(map.get("UNFORMAT_BAL")) >= 0)) {

					txt_bal.setTextColor(Color.RED);
				}
				((TextView) vi.findViewById(R.id.txt_set_key)).setText(map
						.get("KEY"));
				// The divider under a row is hidden when the next row starts a new section; the
				// last row has no next row and keeps its divider.
				int next = position + 1;
				if (next < items.size()) {
					if (items.get(next).get("KEY").equals("SEP")) {
						vi.findViewById(R.id.item_separator).setVisibility(
								View.INVISIBLE);
					}
				}
			}
		} catch (Exception ex) {
		} finally {
            try {
                // Rows that queried notes already closed the database above, so this is a second
                // close wrapped in its own try.
                database.close();
            } catch (Exception ex) {

            }
		}

		return vi;
	}
}
