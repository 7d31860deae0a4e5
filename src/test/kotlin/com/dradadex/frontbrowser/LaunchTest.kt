/*
 * Checks the three ways a MainActivity launch ends. With the overlay permission, it starts
 * MainWindowService, requests READ_PHONE_STATE and finishes. When a rationale should be shown for
 * that permission, it toasts an error instead of requesting. Without the overlay permission, it
 * toasts, opens the overlay settings page for this package, starts no service and still finishes.
 */
package com.dradadex.frontbrowser

import android.Manifest
import android.provider.Settings
import com.dradadex.frontbrowser.activities.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * setup() takes the activity through its full start, so any work done on create or resume has
     * run before the checks.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun withOverlayPermissionStartsServiceAsksPhoneStateAndFinishes() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = launch()
        assertEquals(MainWindowService::class.java.name, shadowOf(activity).nextStartedService.component!!.className)
        assertArrayEquals(arrayOf(Manifest.permission.READ_PHONE_STATE),
            shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun afterAPhoneStateDenialToastsInsteadOfAsking() {
        ShadowSettings.setCanDrawOverlays(true)
        // A rationale flag of true is how an earlier denial shows, so no new request may be made.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true)
        val activity = launch()
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(activity.getString(R.string.main_permission_phone_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutOverlayPermissionToastsAndOpensItsSettingsPage() {
        // The overlay permission is never granted in this test.
        val activity = launch()
        assertEquals(activity.getString(R.string.main_permission_window_error), ShadowToast.getTextOfLatestToast())
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.action)
        // The data URI names this app's package, so the settings page opens on this app's own
        // entry.
        assertEquals("package:com.dradadex.frontbrowser", settings.dataString)
        assertNull(shadowOf(activity).nextStartedService)
        assertTrue(activity.isFinishing)
    }
}
