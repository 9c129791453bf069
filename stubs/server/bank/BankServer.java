/*
 * A stand-in for the bank's server, written from the app's callers (ServerConnector and the screens
 * that use it); the real server is outside code that cannot be had here. Plain JDK, one file:
 *
 *     java stubs/server/bank/BankServer.java [port] [data file]
 *
 * starts it on its own (port 8085, data stubs/server/bank/bank-data.xml by default); tests start it
 * in-process through start(0) and reload() (see src/test/java/testsupport/StandIn.java).
 *
 * Protocol: every request is an HTTP POST of form fields (UTF-8): EXECUTOR (the executor token),
 * USER_ID, MOBILE_NO, DEVICE_NAME and the screen's own parameters. A reply with status 200 is the
 * answer: XML <response> whose child elements are values (<result>1</result>) or tables
 * (<NAME><row><COLUMN>..</COLUMN></row></NAME>), or JSON text for DSB_REQUEST. A refused request
 * gets status 400 and the message for the user as plain text.
 *
 * The data (customers, accounts, transactions, branches, ...) is loaded from the data file at start
 * and on reload(); OTPs, MPINs and the recorded requests live in memory. The "SMS" carrying an OTP
 * is a line on standard output, and lastOtp(mobile) gives it to tests.
 */
package bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class BankServer {

	public static final String DEFAULT_DATA = "stubs/server/bank/bank-data.xml";

	private final HttpServer http;
	private final File dataFile;
	private final SecureRandom random = new SecureRandom();

	// loaded from the data file: one map of attributes per element
	private List<Map<String, String>> branches, acTypes, customers, accounts, trans, notices, offers, states, holidays;

	// made while running
	private final Map<String, String> otpByCustomer = new HashMap<>();
	private final Map<String, String> lastOtpByMobile = new HashMap<>();
	private final Map<String, String> mpinByCustomer = new HashMap<>();
	private final List<Map<String, String>> dsbRequests = new ArrayList<>();
	private final List<Map<String, String>> feedbacks = new ArrayList<>();
	private final List<Map<String, String>> statements = new ArrayList<>();

	/** A request the bank refuses; its message goes to the user. */
	static class Refusal extends Exception {
		Refusal(String message) {
			super(message);
		}
	}

	private BankServer(int port, File dataFile) throws Exception {
		this.dataFile = dataFile;
		reload();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::exchange);
		http.start();
	}

	public static BankServer start(int port) throws Exception {
		return new BankServer(port, new File(System.getProperty("bank.data", DEFAULT_DATA)));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
		BankServer server = new BankServer(port, new File(args.length > 1 ? args[1] : DEFAULT_DATA));
		System.out.println("Bank server stand-in listening on " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/mPassbook/";
	}

	public void stop() {
		http.stop(0);
	}

	/** Loads the data file afresh and forgets OTPs, MPINs and recorded requests. */
	public synchronized void reload() throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
		branches = elements(root, "branch");
		acTypes = elements(root, "actype");
		customers = elements(root, "customer");
		accounts = elements(root, "account");
		trans = elements(root, "tran");
		notices = elements(root, "notify");
		offers = elements(root, "offer");
		states = elements(root, "state");
		holidays = elements(root, "holiday");
		otpByCustomer.clear();
		lastOtpByMobile.clear();
		mpinByCustomer.clear();
		dsbRequests.clear();
		feedbacks.clear();
		statements.clear();
	}

	public synchronized String lastOtp(String mobile) {
		return lastOtpByMobile.get(mobile);
	}

	/** Sets a customer's MPIN (the cipher text the app sends), as a finished registration leaves it. */
	public synchronized void setMpin(String customerId, String mpin) {
		mpinByCustomer.put(customerId, mpin);
	}

	public synchronized List<Map<String, String>> dsbRequests() {
		return new ArrayList<>(dsbRequests);
	}

	public synchronized List<Map<String, String>> feedbacks() {
		return new ArrayList<>(feedbacks);
	}

	public synchronized List<Map<String, String>> statements() {
		return new ArrayList<>(statements);
	}

	private static List<Map<String, String>> elements(Element root, String name) {
		List<Map<String, String>> list = new ArrayList<>();
		NodeList nodes = root.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++) {
			NamedNodeMap attributes = nodes.item(i).getAttributes();
			Map<String, String> map = new LinkedHashMap<>();
			for (int j = 0; j < attributes.getLength(); j++) {
				Node a = attributes.item(j);
				map.put(a.getNodeName(), a.getNodeValue());
			}
			list.add(map);
		}
		return list;
	}

	// ---------------------------------------------------------------- HTTP

	private void exchange(HttpExchange ex) {
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> p = form(query == null ? body : query + "&" + body);
			int status = 200;
			String reply, type;
			try {
				reply = handle(p);
				type = reply.startsWith("{") ? "application/json" : "text/xml";
			} catch (Refusal r) {
				status = 400;
				reply = r.getMessage();
				type = "text/plain";
			}
			System.out.println("[bank] " + p.get("EXECUTOR") + " user=" + p.get("USER_ID") + " -> " + status);
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
			ex.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			p.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	// ---------------------------------------------------------------- tokens

	synchronized String handle(Map<String, String> p) throws Refusal {
		String token = p.getOrDefault("EXECUTOR", "");
		switch (token) {
			case "CUST_INFO": return custInfo(p);
			case "GEN_INFO": return genInfo(p);
			case "VALIDATE_INFO": return validateInfo(p);
			case "VALIDATE_MPIN": return validateMpin(p);
			case "SYNC_MASTER": return syncMaster(p);
			case "SYNC_TRAN": return syncTran(p);
			case "DSB_REQUEST": return dsbRequest(p);
			case "FEEDBACK": return feedback(p);
			case "STATEMENT_REQUEST": return statement(p);
			default: throw new Refusal("Unknown request " + token);
		}
	}

	private String custInfo(Map<String, String> p) throws Refusal {
		Map<String, String> account = find(accounts, "fullacnum", p.getOrDefault("AC_NO", "").trim());
		if (account == null) throw new Refusal("Account number not found");
		Xml x = new Xml().value("result", "1").open("LCODEPB_CUSTID");
		int sl = 1;
		for (String id : account.get("holders").split(",")) {
			Map<String, String> c = find(customers, "userid", id.trim());
			x.open("row").value("SL", String.valueOf(sl++)).value("ID", c.get("userid")).value("NAME", c.get("clientname")).close("row");
		}
		return x.close("LCODEPB_CUSTID").done();
	}

	private String genInfo(Map<String, String> p) throws Refusal {
		sendOtp(customer(p));
		return new Xml().value("result", "1").value("DISPLAY_MSG", "OTP sent to your registered mobile number").done();
	}

	private String validateInfo(Map<String, String> p) throws Refusal {
		Map<String, String> c = customer(p);
		String id = c.get("userid");
		switch (p.getOrDefault("METHOD_NAME", "")) {
			case "SUB":
				String otp = otpByCustomer.get(id);
				if (otp == null) throw new Refusal("No OTP pending, please regenerate the OTP");
				if (!otp.equals(p.getOrDefault("USER_OTP", "").trim())) throw new Refusal("Invalid OTP");
				otpByCustomer.remove(id);
				return new Xml().value("result", "1").done();
			case "REGEN":
				sendOtp(c);
				return new Xml().value("result", "1").value("DISPLAY_MSG", "OTP sent to your registered mobile number").done();
			case "LOGIN":
				String mpin = mpinByCustomer.get(id);
				if (mpin == null) {
					return new Xml().value("result", "0").value("DISPLAY_MSG", "MPIN is not set for this customer, please register again")
							.value("DSB_ENABLED", c.getOrDefault("dsb", "N")).done();
				}
				if (!mpin.equals(p.get("MPIN_NO"))) throw new Refusal("Invalid MPIN");
				return new Xml().value("result", "1").value("DISPLAY_MSG", "Welcome " + c.get("clientname"))
						.value("DSB_ENABLED", c.getOrDefault("dsb", "N")).done();
			default:
				throw new Refusal("Unknown method " + p.get("METHOD_NAME"));
		}
	}

	private String validateMpin(Map<String, String> p) throws Refusal {
		String id = customer(p).get("userid");
		String newMpin = p.getOrDefault("NEW_MPIN", "");
		if (newMpin.isEmpty() || !newMpin.equals(p.get("CONF_MPIN"))) throw new Refusal("New MPIN and confirm MPIN do not match");
		if (p.containsKey("OLD_MPIN") && !p.get("OLD_MPIN").equals(mpinByCustomer.get(id))) throw new Refusal("Old MPIN is wrong");
		mpinByCustomer.put(id, newMpin);
		return new Xml().value("result", "1").done();
	}

	private String syncMaster(Map<String, String> p) throws Refusal {
		Map<String, String> c = customer(p);
		String id = c.get("userid");
		Xml x = new Xml().value("result", "1");
		x.open("LCODEPB_PARTYMASTER");
		x.row("PARTYMAST_", c, "dsb");
		x.close("LCODEPB_PARTYMASTER").open("LCODEPB_USERACS");
		int run = 1;
		for (Map<String, String> a : accountsOf(id)) {
			Map<String, String> extra = new LinkedHashMap<>();
			extra.put("USERACS_USERID", id);
			extra.put("RUN_NO", String.valueOf(run++));
			x.row("USERACS_", a, "holders", extra);
		}
		x.close("LCODEPB_USERACS").table("G_LCODEPB_ACTYPE", "ACTYPE_", acTypes).table("LCODEPB_MBRN", "MBRN_", branches);
		x.open("MNOTIFY");
		for (Map<String, String> n : notices) {
			if (!n.getOrDefault("user_id", "").isEmpty() && !n.get("user_id").equals(id)) continue;
			Map<String, String> extra = new LinkedHashMap<>();
			extra.put("MNOT_USER_ID", id);
			extra.put("MNOT_DELETE", "0");
			x.row("MNOT_", n, "user_id", extra);
		}
		x.close("MNOTIFY").table("OFFER", "OFFER_", offers).table("STATE", "HOLSTAT_", states);
		x.open("HOLIDAY");
		for (Map<String, String> h : holidays) x.row("HOLSTATD_", h, "states");
		x.close("HOLIDAY").open("HOLIDAY_STATE");
		for (Map<String, String> h : holidays) {
			int dtl = 1;
			for (String state : h.getOrDefault("states", "").trim().split("\\s+")) {
				if (state.isEmpty()) continue;
				x.open("row").value("HOLSTATDS_SL", h.get("sl")).value("HOLSTATDS_DTL_SL", String.valueOf(dtl++))
						.value("HOLSTATDS_CODE", state).close("row");
			}
		}
		return x.close("HOLIDAY_STATE").done();
	}

	/** The transactions of the customer's accounts, each with the account's balance after it. */
	private String syncTran(Map<String, String> p) throws Refusal {
		String id = customer(p).get("userid");
		String from = p.getOrDefault("FROM_DATE", "");
		Xml x = new Xml().value("result", "1").open("LCODEPB_TRAN");
		int run = 1;
		for (Map<String, String> a : accountsOf(id)) {
			List<Map<String, String>> list = transactionsOf(a.get("fullacnum"));
			BigDecimal balance = new BigDecimal(a.get("bal"));
			// a credit raises a deposit's balance and lowers a loan's outstanding balance
			boolean loan = "L".equals(find(acTypes, "code", a.get("actype")).get("class"));
			String[] after = new String[list.size()];
			for (int i = list.size() - 1; i >= 0; i--) {
				after[i] = balance.setScale(2).toPlainString();
				BigDecimal amount = new BigDecimal(list.get(i).get("amount"));
				balance = "C".equals(list.get(i).get("drcr")) != loan ? balance.subtract(amount) : balance.add(amount);
			}
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> t = list.get(i);
				if (t.get("date").compareTo(from) < 0) continue;
				Map<String, String> extra = new LinkedHashMap<>();
				extra.put("RUN_NO", String.valueOf(run));
				extra.put("REF_NUM", String.valueOf(run++));
				extra.put("TRAN_ACBRN_CODE", a.get("brncode"));
				extra.put("TRAN_VALUEDATE", t.get("date"));
				extra.put("TRAN_CURR", a.get("currcode"));
				extra.put("TRAN_ACBAL", after[i]);
				extra.put("TRAN_UDA_ACNUM_FLG", "0");
				extra.put("TRAN_NOTE_FLG", "0");
				x.row("TRAN_", t, "", extra);
			}
		}
		return x.close("LCODEPB_TRAN").done();
	}

	private static final Map<String, String> SERVICES = new LinkedHashMap<>();
	static {
		SERVICES.put("CD", "Cash Deposit");
		SERVICES.put("CW", "Cash Withdrawal");
		SERVICES.put("CQBR", "Cheque Book Request");
		SERVICES.put("DDR", "Demand Draft Request");
		SERVICES.put("KYC", "KYC Update");
		SERVICES.put("LCS", "Life Certificate Submission");
	}

	private String dsbRequest(Map<String, String> p) throws Refusal {
		Map<String, String> c = customer(p);
		if (!"Y".equals(c.get("dsb"))) throw new Refusal("Door step banking is not enabled for this customer");
		String type = p.getOrDefault("SERVICE_TYPE", "");
		if (type.equals("DSB_HIST")) {
			StringBuilder array = new StringBuilder("[");
			for (Map<String, String> r : dsbRequests) {
				if (!r.get("customer").equals(c.get("userid"))) continue;
				if (array.length() > 1) array.append(',');
				array.append("{\"Service_Description\":").append(json(r.get("Service_Description")))
						.append(",\"Request_Date\":").append(json(r.get("Request_Date")))
						.append(",\"Account_Number\":").append(json(r.get("Account_Number")))
						.append(",\"Amount\":").append(json(r.get("Amount")))
						.append(",\"No_Of_Leaves\":").append(json(r.get("No_Of_Leaves"))).append('}');
			}
			return "{\"record\":{\"JSON\":" + json(array.append(']').toString()) + "}}";
		}
		if (!SERVICES.containsKey(type)) throw new Refusal("Unknown service " + type);
		Map<String, String> account = ownAccount(c, p.get("ACCOUNT_NUMBER"));
		Map<String, String> r = new LinkedHashMap<>();
		r.put("customer", c.get("userid"));
		r.put("Service_Description", SERVICES.get(type));
		r.put("Request_Date", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
		r.put("Account_Number", account.get("fullacnum"));
		r.put("Amount", "");
		r.put("No_Of_Leaves", "");
		String amount = p.getOrDefault("TRAN_AMOUNT", "").trim();
		if (type.equals("CD") || type.equals("CW") || type.equals("DDR")) {
			BigDecimal value;
			try {
				value = new BigDecimal(amount);
			} catch (NumberFormatException e) {
				throw new Refusal("Invalid amount");
			}
			if (value.signum() <= 0) throw new Refusal("Invalid amount");
			// a deposit brings cash in; a withdrawal and a draft are paid from the account
			if (!type.equals("CD") && value.compareTo(new BigDecimal(account.get("bal"))) > 0) throw new Refusal("Insufficient balance");
			r.put("Amount", amount);
		}
		if (type.equals("CQBR")) {
			if (!amount.equals("10") && !amount.equals("20")) throw new Refusal("A cheque book has 10 or 20 leaves");
			r.put("No_Of_Leaves", amount);
		}
		if (type.equals("DDR") && (p.getOrDefault("PAYEE_NAME", "").trim().isEmpty() || p.getOrDefault("PAYEE_CITY", "").trim().isEmpty()))
			throw new Refusal("Payee name and city are needed for a demand draft");
		if ((type.equals("KYC") || type.equals("LCS")) && p.getOrDefault("REMARKS", "").trim().isEmpty())
			throw new Refusal("Please enter the remarks");
		r.put("PAYEE_NAME", p.getOrDefault("PAYEE_NAME", ""));
		r.put("PAYEE_CITY", p.getOrDefault("PAYEE_CITY", ""));
		r.put("REMARKS", p.getOrDefault("REMARKS", ""));
		dsbRequests.add(r);
		String ref = "DSB" + (1000 + dsbRequests.size());
		r.put("ref", ref);
		return "{\"record\":{\"DISPLAY_MSG\":" + json(SERVICES.get(type) + " registered with reference " + ref
				+ ". Our executive will contact you.") + "}}";
	}

	private String feedback(Map<String, String> p) throws Refusal {
		Map<String, String> c = customer(p);
		String subject = p.getOrDefault("SUBJECT", "");
		if (!subject.matches("[123]")) throw new Refusal("Unknown feedback subject");
		if (p.getOrDefault("MESSAGE", "").trim().isEmpty()) throw new Refusal("Please enter the message");
		Map<String, String> f = new LinkedHashMap<>();
		f.put("customer", c.get("userid"));
		f.put("SUBJECT", subject);
		f.put("MESSAGE", p.get("MESSAGE"));
		feedbacks.add(f);
		return new Xml().value("result", "1").value("DISPLAY_MSG", "Thank you for your feedback").done();
	}

	private String statement(Map<String, String> p) throws Refusal {
		Map<String, String> c = customer(p);
		Map<String, String> account = ownAccount(c, p.get("ACNUM"));
		String from = p.getOrDefault("FROM_DATE", ""), upto = p.getOrDefault("UPTO_DATE", "");
		if (!from.matches("\\d{8}") || !upto.matches("\\d{8}") || from.compareTo(upto) > 0) throw new Refusal("Invalid statement period");
		String email = p.getOrDefault("EMAIL", "").trim();
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refusal("Invalid e-mail address");
		int count = 0;
		for (Map<String, String> t : transactionsOf(account.get("fullacnum")))
			if (t.get("date").compareTo(from) >= 0 && t.get("date").compareTo(upto) <= 0) count++;
		Map<String, String> s = new LinkedHashMap<>(p);
		s.put("customer", c.get("userid"));
		statements.add(s);
		String format = "Excel".equalsIgnoreCase(p.get("FORMAT")) ? "Excel" : "PDF";
		String message = "Statement of account " + account.get("fullacnum") + " from " + show(from) + " to " + show(upto) + " ("
				+ count + " transactions) will be sent to " + email + " as " + format + ".";
		return new Xml().value("result", "1").value("DISPLAY_MSG", message).done();
	}

	// ---------------------------------------------------------------- data helpers

	/** The customer of the request; the mobile number must be the one on record. */
	private Map<String, String> customer(Map<String, String> p) throws Refusal {
		Map<String, String> c = find(customers, "userid", p.getOrDefault("USER_ID", ""));
		if (c == null) throw new Refusal("Customer not found");
		if (!c.get("tel_mob").equals(p.getOrDefault("MOBILE_NO", "").trim())) throw new Refusal("Mobile number is not registered for this customer");
		return c;
	}

	private Map<String, String> ownAccount(Map<String, String> c, String number) throws Refusal {
		for (Map<String, String> a : accountsOf(c.get("userid")))
			if (a.get("fullacnum").equals(number == null ? null : number.trim())) return a;
		throw new Refusal("Account " + number + " is not an account of this customer");
	}

	private void sendOtp(Map<String, String> c) {
		String otp = String.format("%06d", random.nextInt(1000000));
		otpByCustomer.put(c.get("userid"), otp);
		lastOtpByMobile.put(c.get("tel_mob"), otp);
		System.out.println("[bank] SMS to " + c.get("tel_mob") + ": Your OTP is " + otp);
	}

	private List<Map<String, String>> accountsOf(String id) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> a : accounts)
			for (String holder : a.get("holders").split(","))
				if (holder.trim().equals(id)) list.add(a);
		return list;
	}

	/** The account's transactions in date order. */
	private List<Map<String, String>> transactionsOf(String account) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> t : trans)
			if (t.get("acnum").equals(account)) list.add(t);
		list.sort((a, b) -> a.get("date").compareTo(b.get("date")));
		return list;
	}

	private static Map<String, String> find(List<Map<String, String>> list, String key, String value) {
		for (Map<String, String> m : list)
			if (m.get(key).equals(value)) return m;
		return null;
	}

	private static String show(String yyyyMMdd) {
		return yyyyMMdd.substring(6) + "/" + yyyyMMdd.substring(4, 6) + "/" + yyyyMMdd.substring(0, 4);
	}

	private static String json(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char ch : (s == null ? "" : s).toCharArray()) {
			if (ch == '"' || ch == '\\') b.append('\\').append(ch);
			else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
			else b.append(ch);
		}
		return b.append('"').toString();
	}

	/** Builds an XML reply: values and tables under <response>. */
	static class Xml {
		private final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");

		Xml open(String name) {
			b.append('<').append(name).append('>');
			return this;
		}

		Xml close(String name) {
			b.append("</").append(name).append('>');
			return this;
		}

		Xml value(String name, String value) {
			open(name);
			for (char ch : (value == null ? "" : value).toCharArray()) {
				if (ch == '<') b.append("&lt;");
				else if (ch == '>') b.append("&gt;");
				else if (ch == '&') b.append("&amp;");
				else b.append(ch);
			}
			return close(name);
		}

		/** One row: each data attribute as the column prefix+NAME, except the skipped one, then the extra columns. */
		Xml row(String prefix, Map<String, String> data, String skip, Map<String, String> extra) {
			open("row");
			for (Map.Entry<String, String> e : data.entrySet())
				if (!e.getKey().equals(skip)) value(prefix + e.getKey().toUpperCase(), e.getValue());
			for (Map.Entry<String, String> e : extra.entrySet()) value(e.getKey(), e.getValue());
			return close("row");
		}

		Xml row(String prefix, Map<String, String> data, String skip) {
			return row(prefix, data, skip, new LinkedHashMap<>());
		}

		Xml table(String name, String prefix, List<Map<String, String>> rows) {
			open(name);
			for (Map<String, String> r : rows) row(prefix, r, "");
			return close(name);
		}

		String done() {
			return b.append("</response>").toString();
		}
	}
}
