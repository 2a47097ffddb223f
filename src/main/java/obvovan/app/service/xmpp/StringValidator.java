package obvovan.app.service.xmpp;

public final class StringValidator {

    private StringValidator() {
    }

    /**
     * True for null and for a string of whitespace only.
     */
    public static boolean isEmpty(String value) {
        // trim strips every character up to U+0020, so tabs and newlines count as empty; a
        // no-break space does not.
        return value == null || value.trim().length() == 0;
    }
}
