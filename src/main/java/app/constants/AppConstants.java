/*
 * Holds one shared public constant, unsetValue, which is fixed at null.
 */
package app.constants;

public class AppConstants {
    public static final String unsetValue = null;
}
