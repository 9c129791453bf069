package com.cyrefen.mobilebank.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.data.StringMap;
import app.net.ServerConnector;
import app.settings.AppSettings;

/***************************************************************************
 *
 *	Requests from screens that are not sync screens: checks the connection and sends the
 *	account statement request to the bank's server.
 *
 ************************************************************************************/

public class ServiceHelper {

	/** Set when a statement request has been sent in this process. */
	public static boolean requestStarted = false;

	/**
	 * Whether a network connection is up; asks through the screen created last, as the sync
	 * screens do.
	 */
	public boolean isNetworkAvailable() {
		// With no screen created yet, the answer is false rather than an exception.
		Context context = BaseSyncActivity.activeContext;
		if (context == null) return false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either lookup can yield null, for example with no default network; both count as not
		// connected.
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Asks the server to mail the statement of the account for the period (yyyyMMdd dates) in
	 * the format to the e-mail address. Returns the server's message, or the error text when the
	 * request fails; never null.
	 */
	public String requestStatement(Context context, String acctNum, String fromDate, String uptoDate, Boolean includeRemarks, String format, String email) {
		try {
			AppSettings.isLocationEnabled = true;
			StringMap params = new StringMap();
			ServerConnector connector = new ServerConnector();
			connector.setExecutorToken("STATEMENT_REQUEST");
			// A null account number, e-mail or remarks flag throws here and ends in the generic
			// error below.
			params.put("ACNUM", acctNum.trim());
			params.put("FROM_DATE", fromDate);
			params.put("UPTO_DATE", uptoDate);
			params.put("REMARKS", includeRemarks.booleanValue() ? "1" : "0");
			params.put("FORMAT", format);
			params.put("EMAIL", email.trim());
			connector.send(params);

			// On failure, the connector's own message is returned instead of the reply value.
			if (connector.hasError()) {
				return connector.getErrorMessage();
			}
			return connector.selectXmlValue("DISPLAY_MSG");
		} catch (Exception e) {
			return "Device Access Error";
		}
	}

}
