package app.data;

import java.util.LinkedHashMap;

/**
 * The named parameters of one server request, kept in the order they were put.
 */
public class StringMap extends LinkedHashMap<String, String> {

	/**
	 * LinkedHashMap is Serializable, so this class keeps its own fixed version id.
	 */
	private static final long serialVersionUID = 1L;

}
