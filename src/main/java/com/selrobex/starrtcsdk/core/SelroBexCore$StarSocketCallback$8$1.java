package com.selrobex.starrtcsdk.core;

import org.json.JSONObject;

/**
 * Creates the call on the media server with the schedule result, off the dispatching thread so
 * the native call does not hold it. Created by SelroBexCore$StarSocketCallback$8.
 */
class SelroBexCore$StarSocketCallback$8$1 implements Runnable
{
    final SelroBexCore$StarSocketCallback$8 parent;
    final JSONObject config;

    SelroBexCore$StarSocketCallback$8$1(SelroBexCore$StarSocketCallback$8 parent, JSONObject config)
    {
        this.parent = parent;
        this.config = config;
    }

    @Override
    public void run()
    {
        this.parent.callback.outer().socket.createStarVoip(this.config.toString());
    }
}
