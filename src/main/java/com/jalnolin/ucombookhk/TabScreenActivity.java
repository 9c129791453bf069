/*
 * Hosts four activities as tabs in a TabHost, each with an icon that changes when its tab is
 * selected. onCreate sets the layout and calls setupTabs, which finds the TabHost, binds it to
 * this group's local activity manager and adds the tabs through addTab. Each tab's indicator view
 * comes from createTabIndicator, and its icon from createTabIcon, which builds two state images
 * with ShadowBitmapHelper.
 */
package com.jalnolin.ucombookhk;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyrefen.mobilebank.account.Feedback;
import com.cyrefen.mobilebank.account.Offers;
import com.cyrefen.mobilebank.account.SettingMain;

public class TabScreenActivity extends ActivityGroup {
	/**
	 * Set in setupTabs; createTabIndicator and addTab read it, so they rely on setupTabs having
	 * assigned it first.
	 */
	TabHost tabHost;


	/**
	 * Decodes the resource as ARGB_8888, builds the selected and normal images from it, then
	 * recycles the decoded icon, so both images must be made before that recycle.
	 * StateListDrawable uses the first state set that matches, so selected tabs show the selected
	 * image and other enabled tabs the normal one.
	 */
	public Drawable createTabIcon(final int icon) {
		Resources res = getResources();

		StateListDrawable states = new StateListDrawable();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap iconBitmap = BitmapFactory.decodeResource(res, icon, options);
		Bitmap normalShadow = ShadowBitmapHelper.createNormalShadow(res, iconBitmap);
		Bitmap selectedShadow = ShadowBitmapHelper.createSelectedShadow(res, iconBitmap);
		iconBitmap.recycle();
		states.addState(new int[] { android.R.attr.state_selected },
				new BitmapDrawable(res, selectedShadow));
		states.addState(new int[] { android.R.attr.state_enabled },
				new BitmapDrawable(res, normalShadow));
		return states;
	}

	public View createTabIndicator(final String title, final Drawable icon) {
		// The tab widget is passed only for layout parameters; attachToRoot is false because the
		// TabHost adds the view itself.
		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, tabHost.getTabWidget(), false);
		TextView titleTextView = (TextView) tabIndicator
				.findViewById(R.id.text_view_tab_title);
		titleTextView.setText(title);
		LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) titleTextView
				.getLayoutParams();
		titleTextView.setLayoutParams(titleLayoutParams);
		ImageView iconImageView = (ImageView) tabIndicator
				.findViewById(R.id.image_view_tab_icon);
		iconImageView.setImageDrawable(icon);
		return tabIndicator;
	}

	public void setupTabs() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost needs this setup with the local activity manager before tabs whose content is
		// an Intent can be added.
		tabHost.setup(getLocalActivityManager());

		addTab("Settings", "tab1", createTabIcon(R.drawable.ic_action_settings), SettingMain.class);
		addTab("ChangeMpin", "tab2", createTabIcon(R.drawable.ic_action_accounts),
				ChangeMpin.class);
		addTab("Offers", "tab4", createTabIcon(R.drawable.ic_action_offer), Offers.class);
		addTab("FeedBack", "tab5", createTabIcon(R.drawable.ic_action_feedback), Feedback.class);
		
		

		// Index 2 is the third tab added, Offers, so that tab is shown first.
		tabHost.setCurrentTab(2);
	}

	public void addTab(final String title, final String tag, final Drawable icon,
			final Class<?> activityToBeStarted) {
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(createTabIndicator(title, icon));
		// The tab's content is the activity launched from this Intent inside this group.
		tabSpec.setContent(new Intent(this, activityToBeStarted));
		tabHost.addTab(tabSpec);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);
		setupTabs();
	}
}
