package com.selrobex.starrtcsdk.apiInterface;

/**
 * Process-wide error callback handed to the SDK at init (SelroBexCore.gloableErrorCallback).
 */
public interface IXHErrorCallback {

    void error(String errMsg, Object data);
}
