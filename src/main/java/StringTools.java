/**
 * String helpers.
 */
public final class StringTools {

    private StringTools() {
    }

    /**
     * @return the value cut to at most maxLength characters; null stays null
     */
    public static String truncate(String value, int maxLength) {
        if (value == null || value.length() <= maxLength) {
            return value;
        }
        // Cuts by UTF-16 units, so a surrogate pair can be split. A negative maxLength throws.
        return value.substring(0, maxLength);
    }
}
