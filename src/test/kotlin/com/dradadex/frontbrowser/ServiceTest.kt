/*
 * Tests MainWindowService as a whole. At start it adds the window and the floating icon from the
 * stored settings, posts a foreground notification and registers receivers. A tap on the icon
 * shows the window, while a long press followed by a move drags the icon and stores where it ends.
 * The notification's body shows the window, and its one action ends the service, as the menu's
 * terminate button does. A touch on the window and a touch outside it switch the window's focus
 * flags and border.
 */
package com.dradadex.frontbrowser

import android.app.NotificationManager
import android.os.Process
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager.LayoutParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowProcess
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    private val host = Host()
    /**
     * Read through the shadow, this lists what the service has posted to NotificationManager.
     */
    private val notifications get() = shadowOf(host.app.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun startAddsWindowIconAndNotificationWithTheSavedSettings() {
        // arrangeNum 1 places the window at the top left, and iconNum 1 keeps the icon hidden
        // while the window shows.
        host.pref.arrangeNum = 1
        host.pref.iconNum = 1
        host.pref.iconX = 40
        host.pref.iconY = 70
        host.start()

        assertEquals(Gravity.START or Gravity.TOP, host.params.gravity)
        assertEquals(320 to 368, host.params.width to host.params.height)
        assertEquals(MainWindowService.PAGE_MAIN, host.page())
        // With no stored home URL, the default Google URL loads in the single tab created at
        // start.
        assertEquals("http://www.google.com", host.loadedUrl)
        assertEquals(1, host.pref.tabList.size)
        // The icon's position comes from the stored iconX and iconY.
        assertEquals(40 to 70, host.service.currentIconParams!!.x to host.service.currentIconParams!!.y)
        assertEquals(View.GONE, host.icon.visibility)

        val notification = notifications.single()
        assertEquals(notification, shadowOf(host.service).lastForegroundNotification)
        assertEquals("run", notification.channelId)
        assertEquals(host.app.getString(R.string.common_terminate), notification.actions.single().title)
        assertEquals(2, shadowOf(host.app).registeredReceivers.size)
    }

    @Test
    fun iconTapShowsWindowAndLongPressDragMovesItForTheNextStart() {
        host.start()
        host.click(R.id.btn_main_min_h)
        // A down and an up at the same point count as a tap.
        host.touch(host.icon, MotionEvent.ACTION_DOWN, 200f, 200f)
        host.touch(host.icon, MotionEvent.ACTION_UP, 200f, 200f)
        assertEquals(View.VISIBLE, host.window.visibility)

        // A swipe far along one axis, with no long press, is no tap.
        host.click(R.id.btn_main_min_h)
        host.touch(host.icon, MotionEvent.ACTION_DOWN, 200f, 200f)
        // The move is 200 pixels along x and 10 along y, with no long press before it.
        host.touch(host.icon, MotionEvent.ACTION_MOVE, 400f, 210f)
        host.touch(host.icon, MotionEvent.ACTION_UP, 400f, 210f)
        assertEquals(View.GONE, host.window.visibility)

        host.touch(host.icon, MotionEvent.ACTION_DOWN, 200f, 200f)
        // Letting the looper run past the long-press timeout fires the long press, so the next
        // move drags the icon.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 10L, TimeUnit.MILLISECONDS)
        // A drag by 100 and 150 pixels leaves the icon at 100 and 150, and the same values are
        // stored.
        host.touch(host.icon, MotionEvent.ACTION_MOVE, 300f, 350f)
        host.touch(host.icon, MotionEvent.ACTION_UP, 300f, 350f)
        assertEquals(100 to 150, host.service.currentIconParams!!.x to host.service.currentIconParams!!.y)
        assertEquals(100 to 150, host.pref.iconX to host.pref.iconY)

        // A plain tap after that drag still shows the window.
        host.click(R.id.btn_main_min_h)
        host.touch(host.icon, MotionEvent.ACTION_DOWN, 300f, 350f)
        host.touch(host.icon, MotionEvent.ACTION_UP, 300f, 350f)
        assertEquals(View.VISIBLE, host.window.visibility)

        // A fresh service, built without an intent, takes its icon position from what the drag
        // stored.
        val next = Robolectric.buildService(MainWindowService::class.java).create().get()
        assertEquals(100 to 150, next.currentIconParams!!.x to next.currentIconParams!!.y)
    }

    /**
     * Ending the service unregisters every receiver, removes the notification, stops the service
     * by itself and kills the process.
     */
    private fun assertEnded() {
        assertTrue(shadowOf(host.app).registeredReceivers.isEmpty())
        assertTrue(notifications.isEmpty())
        assertTrue(shadowOf(host.service).isStoppedBySelf)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun notificationShowsWindowAndItsTerminateActionEndsTheService() {
        host.start()
        host.click(R.id.btn_main_menu_h)
        // The window is minimized on the settings page, so the notification must also bring the
        // main page back.
        host.click(R.id.btn_menu_setting)
        host.click(R.id.btn_main_min_h)
        notifications.single().contentIntent.send()
        host.idle()
        assertEquals(View.VISIBLE, host.window.visibility)
        assertEquals(MainWindowService.PAGE_MAIN, host.page())

        // The notification's only action is terminate.
        notifications.single().actions.single().actionIntent.send()
        host.idle()
        assertEnded()
    }

    @Test
    fun menuTerminateEndsTheService() {
        host.start()
        host.click(R.id.btn_main_menu_h)
        host.click(R.id.btn_menu_terminate)
        assertEnded()
    }

    @Test
    fun coverTouchMakesWindowFocusableAndOutsideTouchDoesNot() {
        host.start()
        // Flags are compared by equality, so an outside touch must leave exactly
        // FLAG_NOT_FOCUSABLE and the disabled border.
        host.touch(host.window, MotionEvent.ACTION_OUTSIDE, 0f, 0f)
        assertEquals(LayoutParams.FLAG_NOT_FOCUSABLE, host.params.flags)
        assertEquals(R.drawable.border_window_disabled, shadowOf(host.window.background).createdFromResId)

        // A touch on the cover, where nothing below it takes the touch, reaches the window's own listener too.
        host.touch(host.window, MotionEvent.ACTION_DOWN, 10f, 10f)
        // The down touch swaps in exactly FLAG_WATCH_OUTSIDE_TOUCH, which makes the window
        // focusable, and shows the enabled border.
        assertEquals(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, host.params.flags)
        assertEquals(R.drawable.border_window_enabled, shadowOf(host.window.background).createdFromResId)
    }
}
