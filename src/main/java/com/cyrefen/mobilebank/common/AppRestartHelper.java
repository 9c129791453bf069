/*
 * Detects that the logged-in session values in AppSettings have all been lost, and restarts the
 * app from SplashActivity. checkConfigAndRestart shows a non-cancellable dialog whose only button
 * schedules the splash screen through AlarmManager about 100 ms ahead and then ends the process.
 * After show(), the dialog's title and message are switched to the app typeface. Any exception is
 * swallowed and no dialog appears.
 */
package com.cyrefen.mobilebank.common;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import app.settings.AppSettings;

import com.jalnolin.ucombookhk.R;
import com.jalnolin.ucombookhk.SplashActivity;

public class AppRestartHelper {

/***************************************************************************
 *
 *			Check the consistancy of application configuration and auto restart 
 *			the application if required configuration is missing.
 ***************************************************************************/
	

	public static void checkConfigAndRestart(final Context context) {

		try {
			// The dialog shows only when all four values (user id, IMEI, mobile number, encrypted
			// MPIN) are null or empty; if any one of them is set, nothing happens.
			if (((AppSettings.loggedUserId == null || AppSettings.loggedUserId
					.equalsIgnoreCase("")))
					&& ((AppSettings.userImeiNumber == null || AppSettings.userImeiNumber
							.equalsIgnoreCase("")))
					&& ((AppSettings.userMobileNumber == null || AppSettings.userMobileNumber
							.equalsIgnoreCase("")))
					&& ((AppSettings.encryptedMpin == null || AppSettings.encryptedMpin
							.equalsIgnoreCase("")))) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(context.getString(R.string.message13))
						.setTitle(context.getString(R.string.message))
						.setCancelable(false)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {

										// Schedule a relaunch of the splash screen, then exit.

										Intent mStartActivity = new Intent(
												context, SplashActivity.class);
										// The request code and FLAG_CANCEL_CURRENT make a repeat
										// tap replace any pending restart intent with the same
										// code, rather than add a second one.
										int mPendingIntentId = 123456;
										PendingIntent mPendingIntent = PendingIntent
												.getActivity(
														context,
														mPendingIntentId,
														mStartActivity,
														PendingIntent.FLAG_CANCEL_CURRENT);
										AlarmManager mgr = (AlarmManager) context
												.getSystemService(Context.ALARM_SERVICE);
										mgr.set(AlarmManager.RTC,
												System.currentTimeMillis() + 100L,
												mPendingIntent);
										// The exit must come after mgr.set so the alarm is
										// registered before the process dies; the system then
										// launches the splash screen on a fresh process.
										System.exit(0);

									}

								});
				AlertDialog alert = builder.create();
				// The dialog's views exist only once it is shown, so the typeface lookups below
				// must follow show().
				alert.show();

				// Dialog title and message
				TextView textView = (TextView) alert.findViewById(context
						.getResources().getIdentifier("alertTitle", "id",
								"android"));
				textView.setTypeface(AppSettings.appTypeface);
				TextView msgText = (TextView) alert
						.findViewById(android.R.id.message);
				msgText.setTypeface(AppSettings.appTypeface);

			}

		} catch (Exception e) {
		}

	}

}
