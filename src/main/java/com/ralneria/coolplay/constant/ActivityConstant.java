/*
 * Integer status codes for topics, with 5 and 8 unassigned; 7, 9 and 10 also appear in
 * TopicConstant with other meanings, so codes from the two classes cannot be compared.
 */
package com.ralneria.coolplay.constant;

public class ActivityConstant {
    public static final int TOPIC_STATUS_PENDING = 1;
    public static final int TOPIC_STATUS_PASS = 2;
    public static final int TOPIC_STATUS_REJECT = 3;
    public static final int TOPIC_STATUS_CANCEL = 4;
    public static final int TOPIC_STATUS_VIEW_BY_SELF = 6;
    public static final int TOPIC_STATUS_DELETE_BY_ADMIN = 7;
    public static final int TOPIC_STATUS_CONFIRMING = 9;
    public static final int TOPIC_STATUS_FINISHED = 10;
    public static final int TOPIC_STATUS_EXPIRED = 11;
}
