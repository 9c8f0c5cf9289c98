package com.selrobex.starrtcsdk.api;

import com.selrobex.starrtcsdk.core.SelroBexCore;

/**
 * Entry point of the SDK's API: hands out the managers, which all work on the one SelroBexCore.
 */
public class XHClient {

    private static XHClient instance;

    private XHVoipManager voipManager;

    private XHClient() {
    }

    public static synchronized XHClient getInstance() {
        if (instance == null) {
            instance = new XHClient();
        }
        return instance;
    }

    public synchronized XHVoipManager getVoipManager() {
        if (voipManager == null) {
            voipManager = new XHVoipManager(SelroBexCore.getInstance());
        }
        return voipManager;
    }
}
