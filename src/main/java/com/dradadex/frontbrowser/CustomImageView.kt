/*
 * Turns an image into a floating icon for a MainWindowService: a short tap shows the service's
 * window, and a long press lets the icon be dragged and saves where it is dropped. A touch-down
 * records the finger's raw position and the icon's layout position, then schedules the long-press
 * runnable. Moves then either drag the icon through updateIconParams or cancel that runnable.
 * Release either saves the position through PreferenceUtil or treats the gesture as a tap, and
 * initIconParams moves the icon back to the saved position.
 */
package com.dradadex.frontbrowser

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Vibrator
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatImageView
import com.dradadex.frontbrowser.utils.PreferenceUtil

@SuppressLint("ClickableViewAccessibility")
class CustomImageView : AppCompatImageView {

    private val TAG = CustomImageView::class.java.simpleName

    private val PREF_ICON_X = "icon_x"
    private val PREF_ICON_Y = "icon_y"

    /**
     * Raw screen position of the finger at touch-down; deltaX and deltaY are this start minus the
     * current position, so they grow positive as the finger moves left or up.
     */
    private var startingX = 0f
    private var startingY = 0f
    private var deltaX = 0f
    private var deltaY = 0f
    /**
     * Icon layout x and y at touch-down, copied from the service's currentIconParams; while
     * dragging, the icon is placed at this value minus the delta.
     */
    private var viewStartingX = 0f
    private var viewStartingY = 0f

    private var iconHandler: Handler? = null
    private var iconLongPressed: Runnable? = null
    private var isLongPressed = false

    private var mainWindowService : MainWindowService? = null

    constructor(context : Context) : super(context)
    /**
     * Only this constructor sets the service, handler and runnable; a view built from the plain
     * Context gets none of them, so the touch steps that go through them do nothing.
     */
    constructor(service : MainWindowService) : super(service) {
        this.mainWindowService = service
        iconHandler = Handler()
        // Long press enables dragging the icon and gives haptic feedback
        iconLongPressed = Runnable {
            isLongPressed = true
            (mainWindowService?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(100)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Clears the drag mode and the move left over from the previous gesture.
                isLongPressed = false
                deltaX = 0f
                deltaY = 0f
                startingX = event.rawX
                startingY = event.rawY

                mainWindowService?.currentIconParams?.let {
                    viewStartingX = (it.x).toFloat()
                    viewStartingY = (it.y).toFloat()
                }

                // Fires after the system long-press timeout unless release, cancel, another action
                // or a move beyond 50 pixels removes it first.
                iconHandler?.postDelayed(iconLongPressed, ViewConfiguration.getLongPressTimeout().toLong())
                return true
            }
            MotionEvent.ACTION_UP -> {
                Log.d(TAG, "onTouchEvent: action up")
                performClick()
                // A drag saves the final position; otherwise the gesture counts as a tap only if
                // both axes moved less than 50 pixels.
                if(isLongPressed) {
                    mainWindowService?.let {
                        PreferenceUtil.instance(it).iconX = (viewStartingX - deltaX).toInt()
                        PreferenceUtil.instance(it).iconY = (viewStartingY - deltaY).toInt()
                    }
                } else if(Math.abs(deltaX) < 50f && Math.abs(deltaY) < 50f) {
                    mainWindowService?.visibleFromOutside()
                }
                iconHandler?.removeCallbacks(iconLongPressed)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                deltaX = startingX - event.rawX
                deltaY = startingY - event.rawY

                if (isLongPressed) {
                    // Example: touch-down at raw x 100 with the icon at x 40, finger now at 130,
                    // so deltaX is -30 and the icon moves to 40 - (-30) = 70.
                    mainWindowService?.updateIconParams((viewStartingX - deltaX).toInt(), (viewStartingY - deltaY).toInt())
                    return true
                } else if (Math.abs(deltaX) > 50f || Math.abs(deltaY) > 50f) {
                    iconHandler?.removeCallbacks(iconLongPressed)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                iconHandler?.removeCallbacks(iconLongPressed)
            }
            else -> {
                iconHandler?.removeCallbacks(iconLongPressed)
            }

        }
        return false
    }

    override fun performClick(): Boolean {
        super.performClick()
        logClick()
        return true
    }

    private fun logClick() {
        Log.d(TAG, "onTouchEvent: perform click")
    }

    fun initIconParams() {
        mainWindowService?.updateIconParams(PreferenceUtil.instance(mainWindowService!!).iconX, PreferenceUtil.instance(mainWindowService!!).iconY)
    }
}
