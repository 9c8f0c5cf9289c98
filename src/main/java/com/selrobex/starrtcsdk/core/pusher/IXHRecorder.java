package com.selrobex.starrtcsdk.core.pusher;

/**
 * Source of the frames a pusher sends. The pusher starts and stops it together with itself.
 */
public interface IXHRecorder {

    void start();

    void stop();
}
