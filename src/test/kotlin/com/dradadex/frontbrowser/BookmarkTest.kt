/*
 * Drives the bookmark page through the floating window: it opens the page from the menu, checks
 * that rows show the stored bookmarks in order with name and URL, and checks that tapping a row
 * returns to the main page and loads that URL. A second test removes a row and checks the stored
 * list and the shown rows alike, then checks that back leads to the menu. Each test seeds the
 * bookmarks before host.start(), so the window reads them when it is built.
 */
package com.dradadex.frontbrowser

import android.widget.TextView
import com.dradadex.frontbrowser.models.WebpageModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookmarkTest {
    private val host = Host()
    private val a = WebpageModel("A", "http://a.example/")
    private val b = WebpageModel("B", "http://b.example/")

    /**
     * Two taps are needed: the main toolbar opens the menu, and the menu opens the bookmark list.
     */
    private fun open() {
        host.click(R.id.btn_main_menu_h)
        host.click(R.id.btn_menu_bookmark_list)
        assertEquals(MainWindowService.PAGE_BOOKMARK, host.page())
    }

    @Test
    fun listsBookmarksAndATapLoadsOneInTheMainPage() {
        host.pref.bookmarkList = mutableListOf(a, b)
        host.start()
        open()
        val rows = host.rows(R.id.rv_bookmark)
        assertEquals(listOf("A", "B"), rows.map { it.findViewById<TextView>(R.id.tv_bookmark_name).text.toString() })
        assertEquals(b.url, rows[1].findViewById<TextView>(R.id.tv_bookmark_url).text.toString())

        // Row 1 is B, so the main page must load b.url afterwards.
        rows[1].performClick()
        host.idle()
        assertEquals(MainWindowService.PAGE_MAIN, host.page())
        assertEquals(b.url, host.loadedUrl)
    }

    @Test
    fun removeDeletesAndSavesAndBackReturnsToMenu() {
        host.pref.bookmarkList = mutableListOf(a, b)
        host.start()
        open()
        host.rows(R.id.rv_bookmark)[0].findViewById<TextView>(R.id.tv_bookmark_remove).performClick()
        // Removing row 0 drops a from storage, not only from the list on screen.
        assertEquals(listOf(b), host.pref.bookmarkList)
        assertEquals(listOf("B"), host.rows(R.id.rv_bookmark).map { it.findViewById<TextView>(R.id.tv_bookmark_name).text.toString() })

        host.click(R.id.btn_bookmark_back)
        assertEquals(MainWindowService.PAGE_MENU, host.page())
    }
}
