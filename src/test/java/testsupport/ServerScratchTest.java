package testsupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalnolin.ucombookhk.LoginMain;
import com.jalnolin.ucombookhk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerScratchTest {
	@Test
	public void loginFlow() {
		StandIn.start();
		StandIn.registerAndSync();
		LoginMain login = Robolectric.buildActivity(LoginMain.class).setup().get();
		((EditText) login.findViewById(R.id.mpin_edittext)).setText(StandIn.MPIN);
		login.findViewById(R.id.btnLogin).performClick();
		StandIn.settle();
		Intent next = shadowOf(login).getNextStartedActivity();
		System.out.println("NEXT " + next + " dialog " + (ShadowAlertDialog.getLatestAlertDialog()));
		assertNotNull(next);
	}
}
