package com.ralneria.coolplay.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Ids made on the phone: file names, message ids and order numbers.
 */
public class IDUtils {

    private static final Random RANDOM = new Random();

    /**
     * @return a file name without extension: time to the millisecond plus 4 random digits
     */
    public static String genImageName() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date())
                + String.format(Locale.CHINA, "%04d", RANDOM.nextInt(10000));
    }

    /**
     * @return an order number: time to the millisecond plus 3 random digits
     */
    public static String genOrderId() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date())
                + String.format(Locale.CHINA, "%03d", RANDOM.nextInt(1000));
    }

    /**
     * @return a unique id of a message or an item (32 hex digits)
     */
    public static String genOrderItemId() {
        return genUUID();
    }

    /**
     * @return a random UUID without dashes
     */
    public static String genUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
