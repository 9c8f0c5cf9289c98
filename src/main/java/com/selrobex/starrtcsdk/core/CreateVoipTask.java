package com.selrobex.starrtcsdk.core;

import org.json.JSONObject;

/**
 * Creates the call on the media server with the schedule result, off the dispatching thread so
 * the native call does not hold it. Created by SocketEventDispatcher.
 */
class CreateVoipTask implements Runnable
{
    final SocketEventDispatcher parent;
    final JSONObject config;

    CreateVoipTask(SocketEventDispatcher parent, JSONObject config)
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
