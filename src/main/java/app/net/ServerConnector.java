package app.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import app.data.StringMap;
import app.settings.AppSettings;

/**
 * Sends one request to the bank's server and keeps its reply.
 *
 * The request is an HTTP POST of form fields to AppSettings.mainServerUrl: EXECUTOR (the executor
 * token), USER_ID, MOBILE_NO and DEVICE_NAME of the customer's device, then the given parameters.
 * A reply with status 200 is the answer (XML of values and tables, or JSON text); any other status
 * is an error whose plain text is the message for the user.
 */
public class ServerConnector {

	private String executorToken = "";

	/**
	 * Starts as true, so a connector that was never sent reports an error.
	 */
	private boolean error = true;

	private String errorMessage = "";

	private String responseXml = "";

	private Document document;

	public void setExecutorToken(String token) {
		executorToken = token;
	}

	/**
	 * Sends the parameters and waits for the reply, within the AppSettings timeouts.
	 */
	public void send(StringMap params) {
		// Every send starts in the error state and drops the reply and parsed document of the
		// previous send.
		error = true;
		errorMessage = "";
		responseXml = "";
		document = null;
		HttpURLConnection connection = null;
		try {
			StringBuilder body = new StringBuilder();
			// The four fixed fields always come first. A parameter with one of their names is sent
			// again after them; it does not replace them.
			append(body, "EXECUTOR", executorToken);
			append(body, "USER_ID", AppSettings.loggedUserId);
			append(body, "MOBILE_NO", AppSettings.userMobileNumber);
			append(body, "DEVICE_NAME", AppSettings.userImeiNumber);
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					append(body, entry.getKey(), entry.getValue());
				}
			}
			// Encoded once, so the length given to the fixed-length mode matches the bytes
			// written.
			byte[] bytes = body.toString().getBytes("UTF-8");

			connection = (HttpURLConnection) new URL(AppSettings.mainServerUrl).openConnection();
			connection.setConnectTimeout(AppSettings.connectTimeoutMs);
			connection.setReadTimeout(AppSettings.readTimeoutMs);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Sends a Content-Length of exactly bytes.length instead of buffering or chunking the
			// body.
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.close();

			int status = connection.getResponseCode();
			// A non-200 reply is read from the error stream, which can be null when the server
			// sent no body.
			InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
			String reply = in == null ? "" : read(in);
			if (status == HttpURLConnection.HTTP_OK) {
				responseXml = reply;
				error = false;
			} else {
				String type = connection.getContentType();
				// Only a non-empty text/plain body is shown to the user. Any other error gives the
				// status, e.g. "Server error 500".
				errorMessage = type != null && type.startsWith("text/plain") && reply.length() > 0 ? reply
						: "Server error " + status;
			}
		} catch (Exception e) {
			// Covers timeouts, unknown hosts and other I/O failures. The exception's class name
			// and any message are appended in brackets.
			errorMessage = "Unable to reach the server, please try again later (" + e.getClass().getSimpleName()
					+ (e.getMessage() == null ? "" : ": " + e.getMessage()) + ")";
		} finally {
			// Runs on success and failure alike.
			if (connection != null) connection.disconnect();
		}
	}

	private static void append(StringBuilder body, String name, String value) throws Exception {
		// Fields are joined with &. Names and values are form-encoded in UTF-8, and a null value
		// is sent as empty.
		if (body.length() > 0) body.append('&');
		body.append(URLEncoder.encode(name, "UTF-8")).append('=')
				.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 at the end of the stream, which ends the loop.
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	public boolean hasError() {
		return error;
	}

	/**
	 * The message to show when hasError() is true: the server's reason, or why it could not be
	 * reached.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * A value of the XML reply: the text of a plain element, or the XML of an element holding a
	 * table (for XmlTableParser); null when the reply has no such element or is not XML.
	 */
	public String selectXmlValue(String name) {
		try {
			// The reply is parsed on the first lookup only and kept for later names.
			if (document == null) {
				// An error, or a reply not starting with "<" (such as JSON), gives null without
				// parsing.
				if (error || !responseXml.trim().startsWith("<")) return null;
				document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new StringReader(responseXml)));
			}
			// Only direct children of the root are searched, and the first one with the name wins.
			for (Node node = document.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() != Node.ELEMENT_NODE || !node.getNodeName().equals(name)) continue;
				for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
					// An element with any child element comes back whole as XML, its own tag
					// included. That is the shape XmlTableParser reads.
					if (child.getNodeType() == Node.ELEMENT_NODE) return toXml((Element) node);
				}
				return node.getTextContent();
			}
		} catch (Exception e) {
		}
		return null;
	}

	private static String toXml(Element element) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// Without the declaration, the text is just the element.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(element), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * The raw reply text; the door-step screens parse it as JSON.
	 */
	public String getResponseXml() {
		return responseXml;
	}

}
