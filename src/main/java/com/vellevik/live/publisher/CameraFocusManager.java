/*
 * Turns camera-preview gestures and phone movement into focus and zoom requests for an
 * OnCameraSurfaceGestureListener. Touch events go to a scale detector and a gesture detector. A
 * single tap reports its screen position for touch focus, and pinch changes report whole zoom
 * steps. Between startSensors and stopSensors, accelerometer samples count shaking followed by
 * stillness and ask for auto focus once the phone settles. setListener must be called first, since
 * every callback uses the listener without a null check.
 */
package com.vellevik.live.publisher;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public final class CameraFocusManager extends GestureDetector.SimpleOnGestureListener implements
        SensorEventListener, ScaleGestureDetector.OnScaleGestureListener {

    public static final String TAG = "CameraFocusManager";


    public SensorManager sensorManager;
    public Sensor accelerometer;

    /**
     * shakeCount adds up movement units and stillCount counts still samples in a row;
     * onSensorChanged resets both.
     */
    public int shakeCount = 0;
    public int stillCount = 0;

    /**
     * 0 means no sample has arrived yet; the first reading only seeds lastX, lastY and lastZ.
     */
    public long lastSampleTime = 0;
    public float lastX;
    public float lastY;
    public float lastZ;
    public float lastSpan = 0;

    public Context context;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    public OnCameraSurfaceGestureListener listener;


    public CameraFocusManager(Context ctx) {
        context = ctx;

        gestureDetector = new GestureDetector(context, this);

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        scaleDetector = new ScaleGestureDetector(context, this);
    }

    public final void setListener(OnCameraSurfaceGestureListener l) {
        listener = l;
    }

    public final void startSensors() {
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public final void stopSensors() {
        sensorManager.unregisterListener(this);
    }

    private void dispatchTouchEvent(MotionEvent e) {
        // The scale detector sees each event before the gesture detector does.
        scaleDetector.onTouchEvent(e);
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Raw coordinates are relative to the screen, not to the view.
        listener.onTouchFocus(e.getRawX(), e.getRawY());
        return true;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor == null) return;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                if (lastSampleTime == 0) {
                    lastX = event.values[0];
                    lastY = event.values[1];
                    lastZ = event.values[2];
                    lastSampleTime = SystemClock.uptimeMillis();
                } else {
                    long curSampleTime = SystemClock.uptimeMillis();
                    // A sample that arrives within 500 ms of the last accepted one is dropped
                    // without updating the baseline, so each comparison is against the last
                    // accepted sample.
                    if (curSampleTime - lastSampleTime < 500) return;
                    lastSampleTime = curSampleTime;

                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];
                    // Movement is the Euclidean distance between this acceleration vector and the
                    // last accepted one.
                    double diff = Math.sqrt(Math.pow((x - lastX), 2) +
                            Math.pow((y - lastY), 2) + Math.pow((z - lastZ), 2));
                    lastX = x;
                    lastY = y;
                    lastZ = z;

                    if (diff >= 0.5) {
                        // Each 0.5 of movement counts as one unit and the int conversion drops the
                        // fraction, so a diff of 1.3 adds 2. Any movement clears the still run.
                        shakeCount += (diff / 0.5);
                        stillCount = 0;
                    } else {
                        stillCount += 1;
                        // On the third still sample in a row, more than 4 shake units trigger auto
                        // focus and clear both counts. Otherwise only shakeCount is cleared, and
                        // because stillCount keeps climbing, each further still sample clears it
                        // again. For example, five samples of 0.6 give 5 units, and then three
                        // still samples fire focus.
                        if (stillCount > 2) {
                            if (shakeCount > 4) {
                                shakeCount = 0;
                                stillCount = 0;
                                listener.onAutoFocus();
                                Log.d("sensor", "do focus!!!!");
                            } else
                                shakeCount = 0;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Each 10 pixels of span change is one zoom step, and any fraction carries to the next event, so a
     * 25 px change gives 2. Returning false keeps the detector's span baseline in place.
     */
    @Override
    public final boolean onScale(ScaleGestureDetector scale) {
        float curSpan = scale.getCurrentSpan();
        float scaleFactor = (curSpan - lastSpan) / 10;
        Log.d(TAG, String.format("pre = %f, cur = %f, scale = %f", lastSpan, curSpan, scaleFactor));
        // Negative changes also truncate toward zero: a span drop of 25 px gives -2 and moves
        // lastSpan down by 20.
        lastSpan += ((int) scaleFactor) * 10;
        listener.onScale((int) scaleFactor);
        return false;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scale) {
        // Seeds the baseline so the first onScale measures from where the pinch started.
        lastSpan = scale.getCurrentSpan();
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector scale) {
    }

    public interface OnCameraSurfaceGestureListener {
        void onTouchFocus(float x, float y);

        void onAutoFocus();

        void onScale(int scale);
    }

}
