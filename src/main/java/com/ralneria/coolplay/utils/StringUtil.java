package com.ralneria.coolplay.utils;

/**
 * String checks of the input forms.
 */
public class StringUtil {

    private static final int USER_NAME_MAX_LENGTH = 16;

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * @return true if both are null or both hold the same text
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Filters a user name as it is typed: keeps Chinese characters, letters, digits and '_', and at
     * most 16 of them. Filtering a filtered name returns it unchanged.
     */
    public static String checkUserName(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < name.length() && builder.length() < USER_NAME_MAX_LENGTH; i++) {
            char c = name.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_'
                    || (c >= '\u4e00' && c <= '\u9fa5')) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * @return the strength of a password: "弱" for one kind of character (digits, letters or
     * others), "中" for two, "强" for three
     */
    public static String validatePassWord(String password) {
        if (password == null) {
            return "弱";
        }
        boolean digit = false;
        boolean letter = false;
        boolean other = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else {
                other = true;
            }
        }
        int kinds = (digit ? 1 : 0) + (letter ? 1 : 0) + (other ? 1 : 0);
        if (kinds >= 3) {
            return "强";
        }
        if (kinds == 2) {
            return "中";
        }
        return "弱";
    }
}
