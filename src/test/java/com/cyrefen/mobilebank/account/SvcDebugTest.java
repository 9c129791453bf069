package com.cyrefen.mobilebank.account;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testsupport.StandIn;
@RunWith(RobolectricTestRunner.class)
public class SvcDebugTest {
	@Test
	public void dbg() {
		StandIn.start();
		StandIn.registerAndSync();
		SettingMain s = Robolectric.buildActivity(SettingMain.class).setup().get();
		System.out.println("SEL " + SettingMain.accountSpinner.getSelectedItemPosition());
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("SEL2 " + SettingMain.accountSpinner.getSelectedItemPosition()+ " " + s.isFinishing() + " " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
	}
}
