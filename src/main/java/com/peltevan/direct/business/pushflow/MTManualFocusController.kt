/*
 * Turns single taps on a preview view into a locked manual focus point, and returns to auto focus
 * after a hold timeout, on an explicit reset, or when the accelerometer reports device movement.
 * Touches go from the listener installed by attach through handleTouch and isSingleTap into
 * requestManualFocus. That method turns auto focus off on the FocusOperator, focuses at the
 * clamped point, starts the sensor listener and schedules restoreFocusTask. restoreAutoFocus
 * undoes all three and is shared by the timer, startAutoFocus, resetForSceneChanged and the
 * failure path. After release, taps are ignored until attach is called again.
 */
package com.peltevan.direct.business.pushflow

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * The controller is its own accelerometer listener, so registering and unregistering always pass
 * this instance.
 */
class MTManualFocusController(
    private val previewView: View,
    private val focusOperator: FocusOperator
) : SensorEventListener {

    /**
     * MANUAL_LOCKED holds from a successful tap until some restore runs; AUTO is the starting
     * state and the state after every restore or release.
     */
    private enum class FocusState {
        AUTO,
        MANUAL_LOCKED
    }

    /**
     * setAutoFocus(false) is always called before focusAt, and an exception from either call makes
     * the controller force auto focus back on.
     */
    interface FocusOperator {

        fun setAutoFocus(enable: Boolean)

        fun focusAt(x: Int, y: Int)
    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Platform touch slop in pixels: the largest drift on each axis between DOWN and UP that still
     * counts as a tap.
     */
    private val touchSlop: Int = ViewConfiguration.get(previewView.context).scaledTouchSlop
    /**
     * If the sensor service or accelerometer is missing, motion monitoring never starts and only
     * the hold timeout or an explicit reset ends manual focus.
     */
    private val sensorManager =
        previewView.context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    /**
     * Non-forcing restore: if the state is already AUTO when the timer fires, the operator is not
     * called again.
     */
    private val restoreFocusTask = Runnable { restoreAutoFocus(false) }

    private var focusState = FocusState.AUTO
    private var downX = 0f
    private var downY = 0f
    /**
     * Set when a second pointer lands and cleared on the next DOWN, CANCEL or restore, so a pinch
     * never ends in a focus request.
     */
    private var multiTouch = false
    private var released = false
    private var motionMonitoring = false
    /**
     * Previous accelerometer sample; null means the next sample only seeds the baseline.
     */
    private var lastSensorValues: FloatArray? = null
    private var focusRequestTimeMillis = 0L

    fun attach() {
        released = false
        // A clickable view claims the DOWN in its own onTouchEvent, so the later UP still reaches
        // this listener even though it returns false.
        previewView.isClickable = true
        previewView.setOnTouchListener { _, event ->
            handleTouch(event)
            // Returning false lets the view's own touch handling run as well.
            false
        }
        Log.d(
            TAG,
            "attach preview=${previewView.javaClass.simpleName}, size=${previewView.width}x${previewView.height}"
        )
    }

    fun startAutoFocus() {
        Log.d(TAG, "startAutoFocus")
        restoreAutoFocus(true)
    }

    fun resetForSceneChanged() {
        Log.d(TAG, "resetForSceneChanged state=$focusState")
        restoreAutoFocus(true)
    }

    fun release() {
        Log.d(TAG, "release state=$focusState")
        released = true
        handler.removeCallbacks(restoreFocusTask)
        stopMotionMonitor()
        previewView.setOnTouchListener(null)
        restoreAutoFocus(false)
    }

    private fun handleTouch(event: MotionEvent) {
        // Events before layout are dropped because requestManualFocus clamps into width - 1 and
        // height - 1, which needs a positive size.
        if (released || previewView.width <= 0 || previewView.height <= 0) {
            Log.d(
                TAG,
                "ignoreTouch released=$released, size=${previewView.width}x${previewView.height}, action=${actionName(event.actionMasked)}"
            )
            return
        }

        if (event.actionMasked != MotionEvent.ACTION_MOVE) {
            Log.d(
                TAG,
                "touch action=${actionName(event.actionMasked)}, pointers=${event.pointerCount}, x=${event.x}, y=${event.y}, state=$focusState"
            )
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                multiTouch = false
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                multiTouch = true
            }

            MotionEvent.ACTION_UP -> {
                // Only the final UP is checked; POINTER_UP is ignored, so lifting a second finger
                // never focuses.
                if (isSingleTap(event)) {
                    requestManualFocus(event.x.toInt(), event.y.toInt())
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                multiTouch = false
            }
        }
    }

    private fun isSingleTap(event: MotionEvent): Boolean {
        if (multiTouch || event.pointerCount > 1) {
            Log.d(
                TAG,
                "notSingleTap multiPointerTouch=$multiTouch, pointers=${event.pointerCount}"
            )
            return false
        }

        // Example: DOWN at (100,200), UP at (108,195) with touchSlop 16 gives dx 8 and dy 5, a
        // tap; UP at (120,200) gives dx 20, not a tap.
        val dx = abs(event.x - downX)
        val dy = abs(event.y - downY)
        val result = dx <= touchSlop && dy <= touchSlop
        Log.d(TAG, "singleTapCheck result=$result, dx=$dx, dy=$dy, touchSlop=$touchSlop")
        return result
    }

    private fun requestManualFocus(x: Int, y: Int) {
        // Cancels the earlier timer, so a repeated tap restarts the full hold period.
        handler.removeCallbacks(restoreFocusTask)
        focusState = FocusState.MANUAL_LOCKED
        // Example: width 1080 and a tap at x 1080 gives 1079; a negative coordinate becomes 0.
        val safeX = x.coerceIn(0, previewView.width - 1)
        val safeY = y.coerceIn(0, previewView.height - 1)
        Log.d(
            TAG,
            "requestManualFocus x=$safeX, y=$safeY, viewSize=${previewView.width}x${previewView.height}"
        )

        try {
            focusOperator.setAutoFocus(false)
            focusOperator.focusAt(safeX, safeY)
            focusRequestTimeMillis = System.currentTimeMillis()
            startMotionMonitor()
            handler.postDelayed(restoreFocusTask, MANUAL_FOCUS_HOLD_MILLIS)
        } catch (throwable: Throwable) {
            Log.e(TAG, "requestManualFocus failed", throwable)
            restoreAutoFocus(true)
        }
    }

    /**
     * With force true, auto focus is always re-enabled on the operator. With force false, the
     * operator call is skipped when the state is already AUTO. In both cases the timer and sensor
     * are stopped first.
     */
    private fun restoreAutoFocus(force: Boolean) {
        handler.removeCallbacks(restoreFocusTask)
        stopMotionMonitor()
        if (!force && focusState == FocusState.AUTO) {
            Log.d(TAG, "skipRestoreAutoFocus force=$force, state=$focusState")
            multiTouch = false
            return
        }

        Log.d(TAG, "restoreAutoFocus force=$force, fromState=$focusState")
        focusOperator.setAutoFocus(true)
        focusState = FocusState.AUTO
        multiTouch = false
    }

    private fun startMotionMonitor() {
        // Prevents a second registration when another tap arrives while monitoring is already
        // running.
        if (motionMonitoring || accelerometer == null) {
            return
        }
        lastSensorValues = null
        // The flag is true only if registration succeeded, so stopMotionMonitor never unregisters
        // a listener that was never added.
        motionMonitoring = sensorManager?.registerListener(
            this,
            accelerometer,
            SensorManager.SENSOR_DELAY_UI
        ) == true
        Log.d(TAG, "startMotionMonitor started=$motionMonitoring")
    }

    private fun stopMotionMonitor() {
        if (!motionMonitoring) {
            return
        }
        sensorManager?.unregisterListener(this)
        motionMonitoring = false
        lastSensorValues = null
        Log.d(TAG, "stopMotionMonitor")
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type != Sensor.TYPE_ACCELEROMETER ||
            focusState != FocusState.MANUAL_LOCKED
        ) {
            return
        }
        // The values array is copied because the framework may reuse it between events.
        val values = event.values.clone()
        val previousValues = lastSensorValues
        lastSensorValues = values
        // The baseline is still updated inside the delay window, but no reset happens within
        // MIN_MOTION_RESET_DELAY_MILLIS of the focus request.
        if (System.currentTimeMillis() - focusRequestTimeMillis < MIN_MOTION_RESET_DELAY_MILLIS ||
            previousValues == null) {
            return
        }

        // Sum of absolute per-axis changes. Example: previous (0.1, 9.8, 0.2) and current (1.5,
        // 8.0, 0.9) give 1.4 + 1.8 + 0.7 = 3.9, which is at least 3.5, so focus resets.
        val delta = abs(values[0] - previousValues[0]) +
                abs(values[1] - previousValues[1]) +
                abs(values[2] - previousValues[2])
        if (delta >= ACCELEROMETER_RESET_THRESHOLD) {
            Log.d(TAG, "motionReset delta=$delta")
            // The reset is posted to the main handler, which also owns restoreFocusTask, instead
            // of running inside the sensor callback.
            handler.post { resetForSceneChanged() }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit

    private fun actionName(action: Int): String {
        return when (action) {
            MotionEvent.ACTION_DOWN -> "DOWN"
            MotionEvent.ACTION_UP -> "UP"
            MotionEvent.ACTION_MOVE -> "MOVE"
            MotionEvent.ACTION_CANCEL -> "CANCEL"
            MotionEvent.ACTION_POINTER_DOWN -> "POINTER_DOWN"
            MotionEvent.ACTION_POINTER_UP -> "POINTER_UP"
            else -> action.toString()
        }
    }

    companion object {
        private const val TAG = "MTManualFocus"
        private const val MANUAL_FOCUS_HOLD_MILLIS = 3_000L
        private const val ACCELEROMETER_RESET_THRESHOLD = 3.5f
        private const val MIN_MOTION_RESET_DELAY_MILLIS = 300L
    }
}
