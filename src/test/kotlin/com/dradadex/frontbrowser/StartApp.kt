/*
 * Starts the app through Host and prints what it shows: window size, visible page, loaded URL, tab
 * count, whether the icon shows, and the notification title. It asserts nothing of its own beyond
 * Host's checks, such as exactly one notification and one visible page.
 */
package com.dradadex.frontbrowser

import android.app.NotificationManager
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in its host (README: mvn -B -q test -Dtest=StartApp) and reports what its window shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val host = Host().start()
        // The names are in the order of the indices that Host.page() returns.
        val pages = listOf("main", "menu", "settings", "bookmark", "tab")
        val notification = shadowOf(host.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        println("window: ${host.params.width}x${host.params.height}, page: ${pages[host.page()]}")
        println("main page loaded: ${host.loadedUrl}, tabs: ${host.find<TextView>(R.id.tv_main_tab_num_h).text}")
        println("floating icon shown: ${host.icon.isShown}")
        println("notification: ${shadowOf(notification).contentTitle}")
    }
}
