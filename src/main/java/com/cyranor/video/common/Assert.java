/*
 * Static checks that throw IllegalStateException, with both values in the message, when an integer
 * condition fails.
 */
package com.cyranor.video.common;

/**
 * 断言工具，引用计数出错时抛出异常
 */
public class Assert {

    public static void assertEquals(int expected, int actual) {
        if (expected != actual) {
            throw new IllegalStateException("expected " + expected + " but was " + actual);
        }
    }

    /**
     * Fails unless value is strictly greater than bound.
     */
    public static void assertGreaterThan(int value, int bound) {
        // Equal values fail too, so assertGreaterThan(1, 1) throws.
        if (value <= bound) {
            throw new IllegalStateException(value + " is not greater than " + bound);
        }
    }
}
