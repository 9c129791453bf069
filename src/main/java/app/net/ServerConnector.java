package app.net;

import app.data.StringMap;

/**
 * Sends one request to the bank's server and keeps its reply.
 * TODO(server work): real transport.
 */
public class ServerConnector {

	public void setExecutorToken(String token) {
	}

	public void send(StringMap params) {
	}

	public boolean hasError() {
		return true;
	}

	public String getResultCode() {
		return "";
	}

	public String selectXmlValue(String name) {
		return null;
	}

	public String getResponseXml() {
		return "";
	}

}
