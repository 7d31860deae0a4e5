/*
 * Covers the main page of the floating window. It checks that the toolbar's tab count, menu and
 * minimize buttons reach their pages or hide the window, and that rotation swaps the two toolbars,
 * the layout's direction and the window size. A third test checks that the stored current tab
 * loads at start, and that a finished page overwrites only that tab's entry in the stored list.
 */
package com.dradadex.frontbrowser

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dradadex.frontbrowser.models.WebpageModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainPageTest {
    private val host = Host()
    private val a = WebpageModel("A", "http://a.example/")
    private val b = WebpageModel("B", "http://b.example/")

    @Test
    fun toolbarOpensMenuAndTabsFromTheTabCountAndMinimizes() {
        host.pref.tabList = mutableListOf(a, b)
        host.start()
        // The count shows the size of the stored list, two tabs here.
        assertEquals("2", host.find<TextView>(R.id.tv_main_tab_num_h).text)

        host.click(R.id.btn_main_menu_h)
        assertEquals(MainWindowService.PAGE_MENU, host.page())
        host.click(R.id.btn_menu_back)
        host.click(R.id.tv_main_tab_num_h)
        assertEquals(MainWindowService.PAGE_TAB, host.page())
        host.click(R.id.btn_tab_back)
        assertEquals(MainWindowService.PAGE_MAIN, host.page())

        host.click(R.id.btn_main_min_h)
        // Minimizing hides the whole window root, not just the page.
        assertEquals(View.GONE, host.window.visibility)
    }

    @Test
    fun rotationSwapsToolbarAndWindowSize() {
        host.start()
        host.rotate("+land")
        assertEquals(View.GONE, host.find<View>(R.id.toolbar_main_h).visibility)
        assertEquals(View.VISIBLE, host.find<View>(R.id.toolbar_main_v).visibility)
        assertEquals(LinearLayout.HORIZONTAL, host.find<LinearLayout>(R.id.layout_main).orientation)
        // In landscape the window is 368 wide and 320 high, the reverse of the portrait 320 by 368
        // that ServiceTest checks.
        assertEquals(368 to 320, host.params.width to host.params.height)
        // In landscape only the vertical toolbar shows, so its own menu button must work.
        host.click(R.id.btn_main_menu_v)
        assertEquals(MainWindowService.PAGE_MENU, host.page())

        host.rotate("+port")
        assertEquals(View.VISIBLE, host.find<View>(R.id.toolbar_main_h).visibility)
        assertEquals(LinearLayout.VERTICAL, host.find<LinearLayout>(R.id.layout_main).orientation)
    }

    @Test
    fun startLoadsTheCurrentTabAndAFinishedPageBecomesItsEntry() {
        host.pref.tabList = mutableListOf(a, b)
        // With currentTab 1, start must load b rather than a.
        host.pref.currentTab = 1
        host.start()
        assertEquals(b.url, host.loadedUrl)

        val url = "http://c.example/"
        host.webView.loadUrl(url)
        // The client's callback is invoked by hand with the new URL.
        shadowOf(host.webView).webViewClient.onPageFinished(host.webView, url)
        // Only index 1 changes; a stays first, and the new entry takes the web view's title.
        assertEquals(listOf(a, WebpageModel(host.webView.title, url)), host.pref.tabList)
    }
}
