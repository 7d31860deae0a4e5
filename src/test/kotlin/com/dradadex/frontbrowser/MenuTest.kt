/*
 * Tests the menu's URL field and its bookmark button. The go helper types text, taps go and
 * returns what the main page loaded, which shows how text becomes a URL. Search uses the stored
 * engine index. Adding a bookmark twice on the same page stores it once and gives a different
 * toast the second time.
 */
package com.dradadex.frontbrowser

import com.dradadex.frontbrowser.models.WebpageModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val host = Host()

    /**
     * Each call starts from the main page, and the assertion checks that go returns there.
     */
    private fun go(text: String): String? {
        host.click(R.id.btn_main_menu_h)
        host.type(R.id.et_menu_url, text)
        host.click(R.id.btn_menu_go)
        assertEquals(MainWindowService.PAGE_MAIN, host.page())
        return host.loadedUrl
    }

    @Test
    fun goLoadsUrlAsTypedBareHostWithSchemeAndOtherTextAsSearch() {
        host.start()
        assertEquals("https://example.org/a?b=c", go("https://example.org/a?b=c"))
        assertEquals("http://example.org/", go("example.org"))
        assertEquals("https://www.google.com/search?q=front+browser%26more", go("front browser&more"))
    }

    @Test
    fun searchUsesTheChosenEngine() {
        host.start()
        val urls = listOf(
            "https://www.google.com/search?q=kotlin",
            "http://www.bing.com/search?q=kotlin&src=IE-SearchBox&FORM=IE8SRC",
            "http://search.daum.net/search?w=tot&DA=YZR&t__nil_searchbox=btn&sug=&sugo=&sq=&o=&q=kotlin",
            "http://search.naver.com/search.naver?where=nexearch&query=kotlin&sm=top_hty&fbm=0&ie=utf8")
        // Engine indices 0 to 3 map to Google, Bing, Daum and Naver in this order.
        for ((engine, url) in urls.withIndex()) {
            host.pref.searchEngine = engine
            assertEquals(url, go("kotlin"))
        }
    }

    @Test
    fun addBookmarkSavesTheCurrentPageOnceAndToastsAlreadyForADuplicate() {
        host.start()
        host.click(R.id.btn_main_menu_h)
        host.click(R.id.btn_menu_bookmark_add)
        val page = WebpageModel(host.webView.title, "http://www.google.com")
        assertEquals(listOf(page), host.pref.bookmarkList)
        assertEquals(host.app.getString(R.string.menu_bookmark_add_toast_success), host.toast())

        // The same page is tapped again, so the list stays at one entry and the toast changes to
        // the duplicate message.
        host.click(R.id.btn_menu_bookmark_add)
        assertEquals(listOf(page), host.pref.bookmarkList)
        assertEquals(host.app.getString(R.string.menu_bookmark_add_toast_already), host.toast())
    }
}
