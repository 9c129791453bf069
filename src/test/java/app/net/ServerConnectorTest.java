/*
 * Exercises ServerConnector against the StandIn server, which is started before each test. The
 * user id, mobile number and device number are set in AppSettings as for a logged-in customer. The
 * tests cover three cases: reading single reply values, reading a table embedded in a reply value,
 * and three kinds of error (a refused account, an unregistered mobile number, and a port with
 * nothing listening).
 */
package app.net;

import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.StringMap;
import app.data.XmlTableParser;
import app.settings.AppSettings;
import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectorTest {

	@Before
	public void startBank() {
		StandIn.start();
		AppSettings.loggedUserId = StandIn.CUSTOMER_ID;
		AppSettings.userMobileNumber = StandIn.MOBILE;
		AppSettings.userImeiNumber = StandIn.DEVICE;
	}

	private static ServerConnector send(String token, String... params) {
		StringMap map = new StringMap();
		// The parameters alternate key and value, so the count must be even; an odd count fails
		// when it reads params[i + 1].
		for (int i = 0; i < params.length; i += 2) map.put(params[i], params[i + 1]);
		ServerConnector connector = new ServerConnector();
		connector.setExecutorToken(token);
		connector.send(map);
		return connector;
	}

	@Test
	public void replyValueSentOtpAndMissingValue() {
		ServerConnector connector = send("GEN_INFO", "SYSC_PM_REQ", "0");
		assertFalse(connector.getErrorMessage(), connector.hasError());
		assertEquals("1", connector.selectXmlValue("result"));
		// A key that is absent from the reply reads as null rather than as an empty string.
		assertNull(connector.selectXmlValue("DSB_ENABLED"));
		// This request also makes the server generate a six-digit OTP for the mobile number, which
		// StandIn records and this line reads back.
		assertTrue(StandIn.lastOtp(StandIn.MOBILE).matches("\\d{6}"));
	}

	@Test
	public void embeddedTableReadsThroughXmlTableParser() {
		ServerConnector connector = send("CUST_INFO", "AC_NO", StandIn.JOINT_ACCOUNT);
		XmlTableParser table = new XmlTableParser();
		table.addHeader(0, "SL");
		table.addHeader(1, "ID");
		table.addHeader(2, "NAME");
		// The reply value is itself a table, which XmlTableParser reads into columns named by
		// index; the joint account yields two rows, the customer first.
		table.parse(connector.selectXmlValue("LCODEPB_CUSTID"));
		assertEquals(2, table.rowCount());
		assertEquals(StandIn.CUSTOMER_ID, table.getCell(0, 1));
		assertEquals(StandIn.CUSTOMER_NAME, table.getCell(0, 2));
		assertEquals(StandIn.JOINT_HOLDER_ID, table.getCell(1, 1));
	}

	@Test
	public void serverRefusalAndUnreachableServerAreErrorsWithMessages() throws Exception {
		ServerConnector refused = send("CUST_INFO", "AC_NO", StandIn.WRONG_ACCOUNT);
		assertTrue(refused.hasError());
		assertEquals("Account number not found", refused.getErrorMessage());
		assertNull(refused.selectXmlValue("LCODEPB_CUSTID"));

		// Switching to the joint holder's mobile number makes the server refuse the request; the
		// refusal text becomes the error message.
		AppSettings.userMobileNumber = StandIn.JOINT_HOLDER_MOBILE;
		assertEquals("Mobile number is not registered for this customer", send("GEN_INFO").getErrorMessage());

		int port;
		// Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
		// so the request fails to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		AppSettings.mainServerUrl = "http://127.0.0.1:" + port + "/mPassbook/";
		ServerConnector down = send("GEN_INFO");
		assertTrue(down.hasError());
		assertTrue(down.getErrorMessage(), down.getErrorMessage().startsWith("Unable to reach the server"));
	}
}
