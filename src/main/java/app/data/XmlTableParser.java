package app.data;

/**
 * Reads a table of rows out of the XML text that ServerConnector.selectXmlValue returns.
 * TODO(server work): real parsing.
 */
public class XmlTableParser {

	public void addHeader(int column, String name) {
	}

	public void parse(String xml) {
	}

	public int rowCount() {
		return 0;
	}

	public String getCell(int row, int column) {
		return null;
	}

}
