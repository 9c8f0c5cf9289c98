/*
 * STAND-IN for the SDK's camera manager (Camera/Camera2 access). No camera is opened: it reports
 * one back camera with the usual preview sizes and keeps which camera is chosen.
 */
package com.selrobex.starrtcsdk.core.camera;

import android.content.Context;

import com.selrobex.starrtcsdk.core.utils.Size;

import java.util.ArrayList;
import java.util.List;

public class StarCameraManager {

    private static StarCameraManager instance;

    private int cameraIndex;

    public static synchronized StarCameraManager getInstance() {
        if (instance == null) {
            instance = new StarCameraManager();
        }
        return instance;
    }

    /**
     * One list per camera, smallest size first.
     */
    public static List<List<Size>> getPreviewSizes(Context context) {
        List<Size> sizes = new ArrayList<>();
        sizes.add(new Size(320, 240));
        sizes.add(new Size(640, 480));
        sizes.add(new Size(1280, 720));
        sizes.add(new Size(1920, 1080));
        List<List<Size>> cameras = new ArrayList<>();
        cameras.add(sizes);
        return cameras;
    }

    /**
     * With one camera there is nothing to switch to.
     */
    public synchronized void switchCamera() {
        cameraIndex = 0;
    }

    public synchronized void switchCamera(int index) {
        cameraIndex = index;
    }

    public synchronized int getCameraIndex() {
        return cameraIndex;
    }
}
