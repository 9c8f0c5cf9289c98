/*
 * STAND-IN for the SDK's camera/microphone recorder that feeds a pusher with captured frames.
 * No device is opened: it only keeps whether it is recording.
 */
package com.selrobex.starrtcsdk.core.pusher;

public class XHCameraRecorder implements IXHRecorder {

    private boolean recording;

    @Override
    public void start() {
        recording = true;
    }

    @Override
    public void stop() {
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }
}
