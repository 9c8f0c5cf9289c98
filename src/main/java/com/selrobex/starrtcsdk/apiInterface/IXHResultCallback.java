package com.selrobex.starrtcsdk.apiInterface;

/**
 * Result of one SDK request. Exactly one of the two methods is called for a request.
 */
public interface IXHResultCallback {

    /**
     * @param data the request's result; its type depends on the request (for example a String[]
     *             for a chatroom list query), and it may be null
     */
    void success(Object data);

    void failed(String errMsg);
}
