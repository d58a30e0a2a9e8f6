package com.util.categories;

public final class ValidatorUtil {
    protected ValidatorUtil() {
    }

    /**
     * True for null or "" only; blank text and the text "null" are not empty.
     */
    public static boolean isEmptyOrNull(CharSequence text) {
        // Only the length is checked, so callers that must reject blank text trim first.
        return text == null || text.length() == 0;
    }
}
