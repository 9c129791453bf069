package com.jalnolin.chart;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import app.settings.AppSettings;
import com.cyrefen.mobilebank.account.LedgerTest;
import com.cyrefen.mobilebank.account.Ledger;
import com.cyrefen.mobilebank.account.UserDefViewTran;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import java.io.FileOutputStream;
import java.time.Duration;
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LedgerShotTmpTest {
  static void shot(android.app.Activity a, String f) throws Exception {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    View root = a.getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
  }
  @Test public void shot() throws Exception {
    AppSettings.loggedUserId = "CUST01"; AppSettings.languageName = "English";
    LedgerTest.addHead("Food", "100", true);
    LedgerTest.addHead("Rent", "0", false);
    LedgerTest.addHead("Salary", "0", true);
    LedgerTest.addTran("Food[INR]", "01-03-2024", "20", false, "lunch");
    LedgerTest.addTran("Food[INR]", "03-03-2024", "5", true, "refund");
    LedgerTest.addTran("Rent[INR]", "15-03-2024", "90", false, "");
    LedgerTest.addTran("Salary[INR]", "02-03-2024", "100", true, "");
    Intent i = new Intent(RuntimeEnvironment.getApplication(), PieChartActivityListView.class).putExtra("MONTH", "2").putExtra("YEAR", "2024");
    shot(Robolectric.buildActivity(PieChartActivityListView.class, i).setup().get(), "/tmp/ledger-pie.png");
    shot(Robolectric.buildActivity(Ledger.class).setup().get(), "/tmp/ledger-main.png");
    Intent v = new Intent(RuntimeEnvironment.getApplication(), UserDefViewTran.class).putExtra("HEAD_CODE", "Food[INR]");
    shot(Robolectric.buildActivity(UserDefViewTran.class, v).setup().get(), "/tmp/ledger-view.png");
  }
}
