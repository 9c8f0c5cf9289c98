package com.ralneria.coolplay.task;

/**
 * Result of a StarHttpUtil request.
 */
public interface ICallback {
    /**
     * @param success     false when the request failed on the way (no answer, bad status)
     * @param code        the "status" of the answer
     * @param responseStr the "data" of the answer, or the error text
     */
    void callback(boolean success, String code, String responseStr);
}
