/*
 * Holds one eagerly created instance behind a private constructor; it has no state or behaviour.
 */
package com.ralneria.coolplay.widget.chatRow;

public class SingLetonText {
    private static final SingLetonText ourInstance = new SingLetonText();

    public static SingLetonText getInstance() {
        return ourInstance;
    }

    private SingLetonText() {
    }
}
