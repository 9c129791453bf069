/*
 * Lets the user submit a one-time password or ask for a new one. Either request goes to the server
 * under the "VALIDATE_INFO" token, with METHOD_NAME set to "SUB" or "REGEN". Each button sets
 * pendingAction and starts the base class's task, and runBackgroundTask builds the request from
 * otpField and pendingAction. A successful submit opens MpinScreen and finishes this screen, while
 * a successful regenerate only shows a message. onCreate also shifts the layout up while the soft
 * keyboard is open.
 */
package com.jalnolin.ucombookhk;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.StringMap;
import app.net.ServerConnector;
import app.settings.AppSettings;
import com.cyrefen.mobilebank.common.BaseSyncActivity;

public class OtpScreen extends BaseSyncActivity {
    /**
     * Declared as a TextView; only its text is read and reset.
     */
    private TextView otpField;
    private LinearLayout mainLayout;
    private TextView appTitleView;
    /**
     * Holds "1" for submit or "2" for regenerate. The click handlers set it before startBackgroundTask, and
     * runBackgroundTask reads it.
     */
    private String pendingAction = "";

    /**
     * Empties the OTP field and focuses it. The work is posted with runOnUiThread so that
     * runBackgroundTask can call this.
     */
    public void clearOtp() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        otpField.setText("");
                        otpField.requestFocus();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Server errors go to showUpdateRequired in debug builds and otherwise to a dialog followed by
     * clearOtp. A missing network shows message6 and keeps the field. Any exception shows a
     * generic error and clears the field.
     */
    @Override
    public void runBackgroundTask() {
        try {
            if (isNetworkConnected()) {
                AppSettings.isLocationEnabled = true;
                final StringMap request = new StringMap();
                ServerConnector connector = new ServerConnector();
                connector.setExecutorToken("VALIDATE_INFO");
                request.put("SYSC_PM_REQ", "0");
                // The OTP is sent exactly as typed; nothing here checks that it is non-empty or
                // checks its length.
                request.put("USER_OTP", otpField.getText().toString());
                // Any value other than "1" gives REGEN, so the initial "" would also send a
                // regenerate request.
                String method = pendingAction.equalsIgnoreCase("1") ? "SUB"
                        : "REGEN";
                request.put("METHOD_NAME", method);
                connector.send(request);
                if (connector.hasError()) {
                    if (AppSettings.isDebugBuild) {
                        showUpdateRequired(connector.getErrorMessage());
                    } else {
                        showMessageDialog(9, "Error", connector.getErrorMessage());
                        clearOtp();
                    }
                    return;
                }
                // Reads pendingAction again to pick the outcome, matching the METHOD_NAME sent
                // above.
                if (pendingAction.equalsIgnoreCase("1")) {
                    startActivity(new Intent(OtpScreen.this, MpinScreen.class));
                    // finish removes the OTP screen from the back stack, so pressing back in
                    // MpinScreen does not return here.
                    finish();
                } else {
                    showMessageDialog(
                            9,
                            activeContext.getString(R.string.message),
                            activeContext.getString(R.string.message10));
                }
            } else {
                showMessageDialog(9,
                        activeContext.getString(R.string.message),
                        activeContext.getString(R.string.message6));
            }
        } catch (Exception e) {
            showMessageDialog(9, "Error", "Device Access Error");
            clearOtp();
        }
    }

    @Override
    protected void onCreate(Bundle b) {
        // Unlike MpinScreen.onCreate, this has no try block, so a missing view or font asset
        // throws out of onCreate.
        super.onCreate(b);
        setContentView(R.layout.otp_main);
        getSupportActionBar().hide();
        TextView appNameView = (TextView) findViewById(R.id.txtappName);
        appNameView.setText("Sample mPassbook Hong Kong");
        appNameView.setTextColor(getResources().getColor(R.color.bankcolor5));
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "OpenSans-ExtraBold.ttf");
        appNameView.setTypeface(typeface);

        appTitleView = (TextView) findViewById(R.id.apptitle);
        Typeface typeface1 = Typeface.createFromAsset(getAssets(),
                "fonts/Sansation-Bold.ttf");
        appTitleView.setTypeface(typeface1);
        Button submitBtn = (Button) findViewById(R.id.btnSubmit);
        Button regenBtn = (Button) findViewById(R.id.btnRegenerate);
        otpField = (TextView) findViewById(R.id.txtotp);
        otpField.setTypeface(AppSettings.appTypeface);
        regenBtn.setTypeface(AppSettings.appTypeface);
        submitBtn.setTypeface(AppSettings.appTypeface);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Must be set before startBackgroundTask so the background task picks the right method.
                pendingAction = "1";
                startBackgroundTask(v);
            }
        });
        // Regenerate sets "2", which runBackgroundTask maps to REGEN and answers with message10 on
        // success.
        regenBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pendingAction = "2";
                startBackgroundTask(v);
            }
        });

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        final View rootView = findViewById(R.id.activityRoot);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        // With a root height of 1600 and a visible bottom of 1000, heightDiff is
                        // 600, which is above the 240 threshold, so the top margin becomes -100
                        // pixels. With the keyboard closed, heightDiff is 0 and the margin returns
                        // to 0.
                        int heightDiff = rootView.getRootView().getHeight()
                                - r.bottom;
                        // shift the layout up while the keyboard covers more than 15% of the screen
                        if (heightDiff > 0.15 * rootView.getRootView()
                                .getHeight()) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            params.setMargins(0, -100, 0, 0);
                            // Setting equal params again asks for another layout, and so for this listener again,
                            // on every frame; only a change of the margin is set.
                            if (((LinearLayout.LayoutParams) mainLayout.getLayoutParams()).topMargin != params.topMargin)
                                mainLayout.setLayoutParams(params);
                        } else {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT);
                            params.setMargins(0, 0, 0, 0);
                            if (((LinearLayout.LayoutParams) mainLayout.getLayoutParams()).topMargin != params.topMargin)
                                mainLayout.setLayoutParams(params);
                        }
                    }
                });
    }
}
