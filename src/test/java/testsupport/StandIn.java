package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;

import com.cyrefen.mobilebank.common.BaseSyncActivity;
import com.cyrefen.mobilebank.common.DefaultActivity;
import com.cyrefen.mobilebank.database.DatabaseAccess;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.ThreadPoolExecutor;

import app.settings.AppSettings;
import bank.BankServer;

/**
 * The bank server stand-in (stubs/server/bank) for tests: start() it, then registerAndSync() to be
 * where the app is after registration, MPIN and first login. Data: stubs/server/bank/bank-data.xml.
 */
public final class StandIn {

	/** The main customer: four accounts (SB HKD default with 34 transactions, joint CA USD, FD INR, home loan HKD). */
	public static final String CUSTOMER_ID = "100234";
	public static final String CUSTOMER_NAME = "CHAN TAI MAN";
	public static final String MOBILE = "9876543210";
	public static final String MPIN = "1234";
	public static final String DEVICE = "ROBODEVICE0001";
	public static final String DEFAULT_ACCOUNT = "101001000123";
	/** Held by the main customer and by JOINT_HOLDER_ID (whose own account is JOINT_HOLDER_ACCOUNT). */
	public static final String JOINT_ACCOUNT = "101002000456";
	public static final String JOINT_HOLDER_ID = "100567";
	public static final String JOINT_HOLDER_MOBILE = "9123456780";
	public static final String JOINT_HOLDER_ACCOUNT = "101001000555";
	public static final String WRONG_ACCOUNT = "999999999999";
	public static final int DEFAULT_ACCOUNT_TRANSACTIONS = 34;

	private static BankServer server;

	private StandIn() {
	}

	/** Starts the stand-in (once per JVM), reloads its data fresh and points every AppSettings server URL at it. */
	public static synchronized BankServer start() {
		try {
			// One server serves the whole JVM; later calls reload it instead, so each test starts
			// from the data file.
			if (server == null) server = BankServer.start(0);
			else server.reload();
		} catch (Exception e) {
			throw new IllegalStateException("bank stand-in: " + e, e);
		}
		String url = server.url();
		AppSettings.mainServerUrl = url;
		AppSettings.loginUrl = url;
		AppSettings.transactionUrl = url;
		AppSettings.statementUrl = url;
		AppSettings.fallbackUrl = url;
		return server;
	}

	public static BankServer server() {
		return server;
	}

	/** The last OTP the stand-in "sent by SMS" to the mobile number, or null. */
	public static String lastOtp(String mobile) {
		return server.lastOtp(mobile);
	}

	/** Waits (at most 15 s) until no AsyncTask runs and the main looper is idle, idling it meanwhile. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 15000;
		int quiet = 0;
		// Three quiet rounds in a row are needed because a finished task can post to the main
		// looper, which can start another task. Once quiet, this takes about 90 ms (3 × 30 ms). On
		// the 15 s timeout it gives up without throwing.
		while (quiet < 3 && System.currentTimeMillis() < deadline) {
			main.idle();
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !main.isIdle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(busy ? 10 : 30);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag for the caller.
				Thread.currentThread().interrupt();
				return;
			}
		}
		// Runs anything posted after the last check, and also runs after a timeout.
		main.idle();
	}

	/** registerAndSync for the main customer with MPIN. */
	public static void registerAndSync() {
		registerAndSync(CUSTOMER_ID, MOBILE, MPIN);
	}

	/**
	 * Leaves the app as its screens do after registration, MPIN and first login: the LCODEPB_USERS
	 * row, the AppSettings user fields, the MPIN on the stand-in, then the sync through
	 * new DefaultActivity() and loadAccountsFromDb (settings row, default account). Starts the
	 * stand-in if needed; throws when the sync fails.
	 */
	public static void registerAndSync(String customerId, String mobile, String pin) {
		if (server == null) start();
		Context context = RuntimeEnvironment.getApplication();
		// none yet, or a screen left over from an earlier test (another application, another database)
		if (BaseSyncActivity.activeContext == null || BaseSyncActivity.activeContext.getApplicationContext() != context) {
			BaseSyncActivity.activeContext = context;
		}
		DefaultActivity helper = new DefaultActivity();
		String cipher = helper.encryptAes(pin, AppSettings.keySeed.getBytes());
		AppSettings.loggedUserId = customerId;
		AppSettings.userMobileNumber = mobile;
		AppSettings.emailAddress = mobile;
		AppSettings.userImeiNumber = DEVICE;
		AppSettings.encryptedMpin = cipher;
		// Cleared so an earlier test's account is not kept; loadAccountsFromDb sets it.
		AppSettings.defaultAccountNumber = "";
		AppSettings.offlineMode = false;

		DatabaseAccess database = new DatabaseAccess(context);
		SQLiteDatabase db = database.openWritableDatabase().getDatabase();
		// Deleting first keeps a single row when a test registers the same customer again.
		db.delete("LCODEPB_USERS", "USER_ID = ?", new String[] { customerId });
		ContentValues user = new ContentValues();
		user.put("USER_ID", customerId);
		user.put("USER_MOBILE_NO", mobile);
		user.put("USER_IMEI_NO", DEVICE);
		user.put("USER_MOBILE_PIN", cipher);
		user.put("USER_NEWOTP_FLG", "0");
		db.insert("LCODEPB_USERS", null, user);
		database.close();
		server.setMpin(customerId, cipher);

		// The flag is static and may still be false from an earlier test. Transactions sync only
		// after master data succeeded.
		BaseSyncActivity.success = true;
		helper.syncMasterData(context);
		if (BaseSyncActivity.success) helper.syncTransactions(context);
		if (!BaseSyncActivity.success) throw new IllegalStateException("sync failed: " + BaseSyncActivity.errorMessage);
		helper.loadAccountsFromDb();
	}
}
