package com.ralneria.coolplay.task;

import java.util.LinkedHashSet;

/**
 * Ids of the contacts that asked for the login user's location, in the order they asked. An id
 * is kept once; clear() empties the queue on logout.
 */
public class RequestLocationQueue {

    private static RequestLocationQueue instance;
    private final LinkedHashSet<String> contactIds = new LinkedHashSet<>();

    public static synchronized RequestLocationQueue getInstance() {
        if (instance == null) {
            instance = new RequestLocationQueue();
        }
        return instance;
    }

    private RequestLocationQueue() {
    }

    /**
     * 加入定位队列
     */
    public synchronized void andContact(String userId) {
        if (userId != null) {
            contactIds.add(userId);
        }
    }

    public synchronized void clear() {
        contactIds.clear();
    }
}
