/*
 * Tests the tab page. Rows list the stored tabs, and tapping one makes it current and loads it.
 * Add appends a tab at the home URL and makes it current. Remove keeps the current index on the
 * right tab and refuses to remove the last remaining one. Tabs, current index and home URL are
 * seeded before start, so the window reads them when built.
 */
package com.dradadex.frontbrowser

import android.view.View
import android.widget.TextView
import com.dradadex.frontbrowser.models.WebpageModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TabTest {
    private val host = Host()
    private val a = WebpageModel("A", "http://a.example/")
    private val b = WebpageModel("B", "http://b.example/")
    private val c = WebpageModel("C", "http://c.example/")

    /**
     * The tab count on the toolbar opens the tab page, and the list is read again after each open.
     */
    private fun open(): List<View> {
        host.click(R.id.tv_main_tab_num_h)
        assertEquals(MainWindowService.PAGE_TAB, host.page())
        return host.rows(R.id.rv_tab)
    }

    /**
     * The list is reopened before each removal, so row indices refer to the current list.
     */
    private fun remove(row: Int) {
        open()[row].findViewById<View>(R.id.iv_tab_remove).performClick()
        host.idle()
    }

    @Test
    fun listsTabsATapLoadsOneAndAddOpensTheHomeUrl() {
        host.pref.tabList = mutableListOf(a, b)
        host.pref.currentTab = 1
        host.pref.homeUrl = "http://home.example/"
        host.start()
        val rows = open()
        assertEquals(listOf("A", "B"), rows.map { it.findViewById<TextView>(R.id.tv_tab_name).text.toString() })
        // Tapping row 0 moves currentTab from 1 to 0, loads a and returns to the main page.
        rows[0].performClick()
        host.idle()
        assertEquals(0, host.pref.currentTab)
        assertEquals(a.url, host.loadedUrl)
        assertEquals(MainWindowService.PAGE_MAIN, host.page())

        open()
        host.click(R.id.btn_tab_add)
        // The new tab uses the home URL as both its title and its URL.
        val home = WebpageModel("http://home.example/", "http://home.example/")
        assertEquals(listOf(a, b, home), host.pref.tabList)
        // The added tab is appended at index 2 and becomes current, and the toolbar count rises to
        // 3.
        assertEquals(2, host.pref.currentTab)
        assertEquals(home.url, host.loadedUrl)
        assertEquals(MainWindowService.PAGE_MAIN, host.page())
        assertEquals("3", host.find<TextView>(R.id.tv_main_tab_num_h).text)
    }

    @Test
    fun removeMovesTheCurrentTabAndKeepsTheLastOne() {
        host.pref.tabList = mutableListOf(a, b, c)
        host.pref.currentTab = 1
        host.start()

        // Removing the current tab makes the last one current and loads it.
        remove(1)
        assertEquals(listOf(a, c), host.pref.tabList)
        assertEquals(1, host.pref.currentTab)
        assertEquals(c.url, host.loadedUrl)

        // Removing an earlier tab keeps the current one current.
        remove(0)
        assertEquals(listOf(c), host.pref.tabList)
        // Removing index 0, before the current tab, moves currentTab from 1 to 0, so it still
        // points at c.
        assertEquals(0, host.pref.currentTab)

        remove(0)
        // With one tab left, removal leaves the list unchanged and only shows the minimum-tab
        // toast.
        assertEquals(listOf(c), host.pref.tabList)
        assertEquals(host.app.getString(R.string.tab_remove_toast_min), host.toast())
    }
}
