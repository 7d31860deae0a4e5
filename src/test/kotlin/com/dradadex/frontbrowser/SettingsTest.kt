/*
 * Tests the settings page. The home URL applies with a toast, and opening the page reflects every
 * stored choice. The icon mode takes effect at once, both while the window shows and while it is
 * minimized. The four fixed arrangements and the nine custom positions size and place the window,
 * and landscape swaps its width and height. The search engine choice is stored, highlighted and
 * used by go. Each test starts the host and reaches the page through the menu. Window sizes are
 * read after returning to the main page, because the arrangement is applied when that page shows.
 */
package com.dradadex.frontbrowser

import android.app.NotificationManager
import android.view.Gravity
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val host = Host()

    /**
     * Settings is reached from the menu, so two taps are needed, and the assertion confirms which
     * page shows.
     */
    private fun openSettings() {
        host.click(R.id.btn_main_menu_h)
        host.click(R.id.btn_menu_setting)
        assertEquals(MainWindowService.PAGE_SETTING, host.page())
    }

    /**
     * Back on settings leads to the menu, and back there leads to the main page.
     */
    private fun backToMain() {
        host.click(R.id.btn_settings_back)
        host.click(R.id.btn_menu_back)
    }

    private fun text(id: Int) = host.find<TextView>(id).text.toString()
    private fun shown(id: Int) = host.find<View>(id).visibility == View.VISIBLE
    /**
     * Gives width, height and gravity from the window's layout params.
     */
    private fun window() = Triple(host.params.width, host.params.height, host.params.gravity)

    @Test
    fun homeUrlApplyStoresTheFieldAndToasts() {
        host.start()
        openSettings()
        assertEquals("http://www.google.com", text(R.id.edit_home))
        host.type(R.id.edit_home, "http://home.example/")
        host.click(R.id.btn_home_apply)
        assertEquals("http://home.example/", host.pref.homeUrl)
        assertEquals(host.app.getString(R.string.settings_apply_click), host.toast())
    }

    @Test
    fun openingShowsTheStoredValues() {
        host.pref.run {
            homeUrl = "http://home.example/"
            // arrangeNum 4 is the custom arrangement and iconNum 1 turns the icon off.
            // searchEngine 2 is Daum, and width and height progress of 30 and 10 show as 80 % and
            // 60 %.
            arrangeNum = 4
            arrangeCustomNum = 7
            iconNum = 1
            searchEngine = 2
            customWidth = 30
            customHeight = 10
        }
        host.start()
        openSettings()
        assertEquals("http://home.example/", text(R.id.edit_home))
        // selected also checks that the border and the text colour agree, so a button can't count
        // as chosen by only one of them.
        assertTrue(host.selected(R.id.btn_arrange_custom) && !host.selected(R.id.btn_arrange_0))
        assertTrue(host.selected(R.id.btn_arrange_custom_7) && !host.selected(R.id.btn_arrange_custom_4))
        assertTrue(host.selected(R.id.btn_icon_off) && !host.selected(R.id.btn_icon_on))
        assertTrue(host.selected(R.id.btn_search_daum) && !host.selected(R.id.btn_search_google))
        assertTrue(shown(R.id.layout_arrange_custom))
        assertEquals("80 %" to 30, text(R.id.value_custom_width) to host.find<SeekBar>(R.id.seekbar_width).progress)
        assertEquals("60 %" to 10, text(R.id.value_custom_height) to host.find<SeekBar>(R.id.seekbar_height).progress)
    }

    @Test
    fun iconModeChangesTheIconAtOnceAndIsStored() {
        host.start()
        // The notification is fetched once, and its content intent is reused to show the window
        // again in each round.
        val notification = shadowOf(host.app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // mode button, stored mode, icon while the window shows, icon while it is minimized
        for ((button, mode, whenShown, whenMinimized) in listOf(
                listOf(R.id.btn_icon_off, 1, View.GONE, View.GONE),
                listOf(R.id.btn_icon_on, 0, View.VISIBLE, View.VISIBLE),
                listOf(R.id.btn_icon_switch, 2, View.GONE, View.VISIBLE))) {
            // Off hides the icon in both states, on shows it in both, and switch shows it only
            // while the window is minimized.
            openSettings()
            host.click(button)
            assertEquals(mode, host.pref.iconNum)
            assertTrue(host.selected(button))
            assertEquals(whenShown, host.icon.visibility)
            backToMain()
            host.click(R.id.btn_main_min_h)
            assertEquals(whenMinimized, host.icon.visibility)
            notification.contentIntent.send()
            host.idle()
            assertEquals(whenShown, host.icon.visibility)
        }
    }

    @Test
    fun arrangementSizesAndPlacesTheWindowWhenTheMainPageShows() {
        host.start()
        // Modes 0 to 3 give centre, top-left and bottom-right at 320 by 368, then centre at 320 by
        // 470. None of them shows the custom layout.
        for ((button, mode, expected) in listOf(
                Triple(R.id.btn_arrange_0, 0, Triple(320, 368, Gravity.CENTER)),
                Triple(R.id.btn_arrange_1, 1, Triple(320, 368, Gravity.START or Gravity.TOP)),
                Triple(R.id.btn_arrange_2, 2, Triple(320, 368, Gravity.END or Gravity.BOTTOM)),
                Triple(R.id.btn_arrange_3, 3, Triple(320, 470, Gravity.CENTER)))) {
            openSettings()
            host.click(button)
            assertEquals(mode, host.pref.arrangeNum)
            assertTrue(host.selected(button))
            assertFalse(shown(R.id.layout_arrange_custom))
            backToMain()
            assertEquals(expected, window())
        }
        // With mode 3 still chosen, landscape swaps the size to 470 by 320 and keeps the centre.
        host.rotate("+land")
        assertEquals(Triple(470, 320, Gravity.CENTER), window())
    }

    private fun slide(id: Int, progress: Int) {
        val seekBar = host.find<SeekBar>(id)
        seekBar.progress = progress
        // The listener's stop-tracking callback is invoked by hand after the progress is set, and
        // the test expects the value to be stored then.
        shadowOf(seekBar).onSeekBarChangeListener.onStopTrackingTouch(seekBar)
    }

    @Test
    fun customArrangementShowsPositionsAndSeekbarsWhoseValuesSizeTheWindow() {
        host.start()
        openSettings()
        host.click(R.id.btn_arrange_custom)
        // Custom is arrangement 4, and choosing it reveals the custom layout.
        assertEquals(4, host.pref.arrangeNum)
        assertTrue(shown(R.id.layout_arrange_custom))
        slide(R.id.seekbar_width, 30)
        slide(R.id.seekbar_height, 10)
        assertEquals("80 %" to 30, text(R.id.value_custom_width) to host.pref.customWidth)
        assertEquals("60 %" to 10, text(R.id.value_custom_height) to host.pref.customHeight)

        val buttons = listOf(R.id.btn_arrange_custom_0, R.id.btn_arrange_custom_1, R.id.btn_arrange_custom_2,
            R.id.btn_arrange_custom_3, R.id.btn_arrange_custom_4, R.id.btn_arrange_custom_5,
            R.id.btn_arrange_custom_6, R.id.btn_arrange_custom_7, R.id.btn_arrange_custom_8)
        // A position's column is position % 3 and its row is position / 3; for example, position 7
        // is CENTER_HORIZONTAL with BOTTOM.
        val across = listOf(Gravity.START, Gravity.CENTER_HORIZONTAL, Gravity.END)
        val down = listOf(Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM)
        for ((position, button) in buttons.withIndex()) {
            openSettings()
            host.click(button)
            assertEquals(position, host.pref.arrangeCustomNum)
            assertTrue(host.selected(button))
            backToMain()
            // 320 * 80 % by 470 * 60 %
            assertEquals(Triple(256, 282, across[position % 3] or down[position / 3]), window())
        }
        host.rotate("+land")
        // The loop ends on position 8. In landscape the width and height trade places, and the
        // gravity stays END or BOTTOM.
        assertEquals(Triple(282, 256, Gravity.END or Gravity.BOTTOM), window())
    }

    @Test
    fun searchEngineChoiceIsStoredHighlightedAndUsedByGo() {
        host.start()
        openSettings()
        host.click(R.id.btn_search_naver)
        // Naver is engine index 3.
        assertEquals(3, host.pref.searchEngine)
        assertTrue(host.selected(R.id.btn_search_naver) && !host.selected(R.id.btn_search_google))
        // Back on settings leads to the menu, where the URL field is, so go can be tapped there
        // directly.
        host.click(R.id.btn_settings_back)
        host.type(R.id.et_menu_url, "kotlin")
        host.click(R.id.btn_menu_go)
        assertEquals("http://search.naver.com/search.naver?where=nexearch&query=kotlin&sm=top_hty&fbm=0&ie=utf8", host.loadedUrl)
    }
}
