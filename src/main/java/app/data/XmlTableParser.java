package app.data;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads a table of rows out of the XML text that ServerConnector.selectXmlValue returns:
 * <TABLE><row><COLUMN>value</COLUMN>...</row>...</TABLE>. The columns are named with addHeader;
 * a cell the row does not have is null.
 */
public class XmlTableParser {

	/**
	 * Column index to element name. getCell looks a cell up by the name set here, so an index
	 * never added gives null.
	 */
	private final Map<Integer, String> headers = new HashMap<Integer, String>();

	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	public void addHeader(int column, String name) {
		headers.put(column, name);
	}

	/**
	 * Reads the rows of the table; no text gives no rows, text that is not XML throws.
	 */
	public void parse(String xml) {
		// Cleared first, so blank text never leaves the rows of an earlier parse behind.
		rows.clear();
		if (xml == null || xml.trim().length() == 0) return;
		try {
			Node table = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			for (Node row = table.getFirstChild(); row != null; row = row.getNextSibling()) {
				// Whitespace text between rows is skipped; only elements count as rows.
				if (row.getNodeType() != Node.ELEMENT_NODE) continue;
				Map<String, String> cells = new HashMap<String, String>();
				for (Node cell = row.getFirstChild(); cell != null; cell = cell.getNextSibling()) {
					// A column element that repeats in one row keeps its last value. The root
					// element's own name is not checked.
					if (cell.getNodeType() == Node.ELEMENT_NODE) cells.put(cell.getNodeName(), cell.getTextContent());
				}
				rows.add(cells);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Not a table: " + e.getMessage(), e);
		}
	}

	public int rowCount() {
		return rows.size();
	}

	public String getCell(int row, int column) {
		// A row index outside 0 to rowCount() - 1 throws IndexOutOfBoundsException.
		return rows.get(row).get(headers.get(column));
	}

}
