/* Stand-in for the live SDK's camera device manager (a device, not served): keeps facing, torch and zoom. */
package com.tencent.liteav.device;

public class TXDeviceManager {
    private boolean frontCamera = true;
    private boolean torch;
    private float zoomRatio = 1f;

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public int switchCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
        return 0;
    }

    public int enableCameraTorch(boolean enable) {
        torch = enable;
        return 0;
    }

    public float getCameraZoomMaxRatio() {
        return 5f;
    }

    public int setCameraZoomRatio(float ratio) {
        zoomRatio = ratio;
        return 0;
    }
}
