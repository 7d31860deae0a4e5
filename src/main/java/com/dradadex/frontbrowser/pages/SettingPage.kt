/*
 * Runs a settings screen on views that the caller has already inflated. initPage binds the views
 * and then restores their state from PreferenceUtil. Each button group (icon mode, arrangement,
 * custom position, search engine) is an array whose indices equal the companion constants, so a
 * stored preference value is also the index of the button to highlight. Clicking a button calls
 * the matching set method, which restyles its group, persists the index and, for some settings,
 * updates the service or other views. The two seekbars store a raw progress and display it as a
 * percentage.
 */
package com.dradadex.frontbrowser.pages

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dradadex.frontbrowser.MainWindowService
import com.dradadex.frontbrowser.R
import com.dradadex.frontbrowser.utils.PreferenceUtil

/**
 * Holds no state beyond view references and the service, so every displayed value is read back
 * from PreferenceUtil rather than cached here.
 */
class SettingPage {

    /**
     * Both lateinit fields are assigned in initPage, so calling any other method first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainService : MainWindowService
    private lateinit var mainView : View
    /**
     * Array sizes match the constant counts in the companion object. Entries stay null until
     * initView runs, and any id that findViewById cannot resolve also stays null, which the ?.
     * calls below skip.
     */
    private val settingIconButtons = arrayOfNulls<Button>(3)
    private val settingArrangeButtons = arrayOfNulls<Button>(5)
    /**
     * Nine cells form a 3x3 grid in row-major order.
     */
    private val settingArrangeCustomButtons = arrayOfNulls<Button>(9)
    private val settingSearchEngineButtons = arrayOfNulls<Button>(4)
    /**
     * Nullable view fields are filled by initView, and every use goes through ?. so a missing view
     * is ignored rather than crashing.
     */
    private var settingsBackButton: AppCompatImageView? = null
    private var layoutCustomGroup: ConstraintLayout? = null
    private var settingsHomeEdit: EditText? = null
    private var settingsHomeButton: ImageButton? = null

    /**
     * Labels that show the seekbar value as a percentage, updated both by the listeners and by
     * initData.
     */
    private var customWidthValue: TextView? = null
    private var customHeightValue: TextView? = null
    private var customWidthSeekbar: SeekBar? = null
    private var customHeightSeekbar: SeekBar? = null

    /**
     * Each group of constants doubles as array indices for its button group and as the integer
     * persisted in PreferenceUtil, so renumbering one changes what stored values mean.
     */
    companion object {
        const val MODE_ICON_ON = 0
        const val MODE_ICON_OFF = 1
        const val MODE_ICON_SWITCH = 2

        const val MODE_ARRANGE_DEFAULT = 0
        const val MODE_ARRANGE_LEFT_TOP = 1
        const val MODE_ARRANGE_RIGHT_BOTTOM = 2
        const val MODE_ARRANGE_FULL = 3
        const val MODE_ARRANGE_CUSTOM = 4

        /**
         * Index is row * 3 + column with rows top to bottom and columns left to right, e.g. CENTER
         * is row 1, column 1, giving 1 * 3 + 1 = 4.
         */
        const val MODE_ARRANGE_CUSTOM_LEFT_TOP = 0
        const val MODE_ARRANGE_CUSTOM_CENTER_TOP = 1
        const val MODE_ARRANGE_CUSTOM_RIGHT_TOP = 2
        const val MODE_ARRANGE_CUSTOM_LEFT_CENTER = 3
        const val MODE_ARRANGE_CUSTOM_CENTER = 4
        const val MODE_ARRANGE_CUSTOM_RIGHT_CENTER = 5
        const val MODE_ARRANGE_CUSTOM_LEFT_BOTTOM = 6
        const val MODE_ARRANGE_CUSTOM_CENTER_BOTTOM = 7
        const val MODE_ARRANGE_CUSTOM_RIGHT_BOTTOM = 8

        /**
         * Order must match the button ids bound in initView, since the stored searchEngine value
         * is used directly as an index.
         */
        const val MODE_SEARCH_ENGLIN_GOOGLE = 0
        const val MODE_SEARCH_ENGLIN_BING = 1
        const val MODE_SEARCH_ENGLIN_DAUM = 2
        const val MODE_SEARCH_ENGLIN_NAVER = 3

        const val MODE_LENGTH = 5
    }

    /**
     * mainView must be non-null on the first call; on a later call a null keeps the view bound
     * earlier.
     */
    fun initPage(mainService: MainWindowService, mainView: View?) {
        this.mainService = mainService
        mainView?.let { this.mainView = it }
        // initView must run before initData, because initData writes into the fields that initView
        // fills; reversed, the ?. calls would silently do nothing.
        initView()
        initData()
    }

    /**
     * Binds every view by id and attaches all listeners; each listener only forwards a fixed
     * constant to a set method.
     */
    private fun initView() {
        settingsHomeEdit = mainView.findViewById(R.id.edit_home)
        settingsBackButton = mainView.findViewById(R.id.btn_settings_back)
        settingsHomeButton = mainView.findViewById(R.id.btn_home_apply)

        // Each slot is addressed by its constant, so the highlight loops in the ...ButtonOn
        // methods line up with these bindings.
        settingIconButtons[MODE_ICON_ON] = mainView.findViewById(R.id.btn_icon_on)
        settingIconButtons[MODE_ICON_OFF] = mainView.findViewById(R.id.btn_icon_off)
        settingIconButtons[MODE_ICON_SWITCH] = mainView.findViewById(R.id.btn_icon_switch)

        settingArrangeButtons[MODE_ARRANGE_DEFAULT] = mainView.findViewById(R.id.btn_arrange_0)
        settingArrangeButtons[MODE_ARRANGE_LEFT_TOP] = mainView.findViewById(R.id.btn_arrange_1)
        settingArrangeButtons[MODE_ARRANGE_RIGHT_BOTTOM] = mainView.findViewById(R.id.btn_arrange_2)
        settingArrangeButtons[MODE_ARRANGE_FULL] = mainView.findViewById(R.id.btn_arrange_3)
        settingArrangeButtons[MODE_ARRANGE_CUSTOM] = mainView.findViewById(R.id.btn_arrange_custom)

        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_LEFT_TOP] = mainView.findViewById(R.id.btn_arrange_custom_0)
        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_CENTER_TOP] = mainView.findViewById(R.id.btn_arrange_custom_1)
        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_RIGHT_TOP] = mainView.findViewById(R.id.btn_arrange_custom_2)
        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_LEFT_CENTER] = mainView.findViewById(R.id.btn_arrange_custom_3)
        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_CENTER] = mainView.findViewById(R.id.btn_arrange_custom_4)
        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_RIGHT_CENTER] = mainView.findViewById(R.id.btn_arrange_custom_5)
        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_LEFT_BOTTOM] = mainView.findViewById(R.id.btn_arrange_custom_6)
        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_CENTER_BOTTOM] = mainView.findViewById(R.id.btn_arrange_custom_7)
        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_RIGHT_BOTTOM] = mainView.findViewById(R.id.btn_arrange_custom_8)

        settingSearchEngineButtons[MODE_SEARCH_ENGLIN_GOOGLE] = mainView.findViewById(R.id.btn_search_google)
        settingSearchEngineButtons[MODE_SEARCH_ENGLIN_BING] = mainView.findViewById(R.id.btn_search_bing)
        settingSearchEngineButtons[MODE_SEARCH_ENGLIN_DAUM] = mainView.findViewById(R.id.btn_search_daum)
        settingSearchEngineButtons[MODE_SEARCH_ENGLIN_NAVER] = mainView.findViewById(R.id.btn_search_naver)

        customWidthValue = mainView.findViewById(R.id.value_custom_width)
        customHeightValue = mainView.findViewById(R.id.value_custom_height)
        customWidthSeekbar = mainView.findViewById(R.id.seekbar_width)
        customHeightSeekbar = mainView.findViewById(R.id.seekbar_height)

        layoutCustomGroup = mainView.findViewById(R.id.layout_arrange_custom)

        // Back hands control to the service to show the menu; nothing here is saved on leaving,
        // since each setting is persisted when it is changed.
        settingsBackButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mainService.switchToMenu()
            }
        })

        // Saves the edit text as the home URL, shows a confirmation toast, then rewrites the field
        // from the stored value via refreshSettingViews.
        settingsHomeButton?.setOnClickListener {
            settingsHomeEdit?.let { view ->
                view.text?.let { url ->
                    PreferenceUtil.instance(mainService).homeUrl = url.toString()
                    Toast.makeText(mainService, mainService.getString(R.string.settings_apply_click), Toast.LENGTH_SHORT).show()
                    refreshSettingViews()
                }
            }
        }

        // Icon buttons pass their own index, so setIconMode both restyles the group and tells the
        // service which icon to draw.
        settingIconButtons[MODE_ICON_ON]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setIconMode(MODE_ICON_ON)
            }
        })

        settingIconButtons[MODE_ICON_OFF]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setIconMode(MODE_ICON_OFF)
            }
        })

        settingIconButtons[MODE_ICON_SWITCH]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setIconMode(MODE_ICON_SWITCH)
            }
        })

        // Arrangement buttons go through setArrangeMode, which also shows or hides the
        // custom-position panel.
        settingArrangeButtons[MODE_ARRANGE_DEFAULT]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setArrangeMode(MODE_ARRANGE_DEFAULT)
            }
        })

        settingArrangeButtons[MODE_ARRANGE_LEFT_TOP]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setArrangeMode(MODE_ARRANGE_LEFT_TOP)
            }
        })

        settingArrangeButtons[MODE_ARRANGE_RIGHT_BOTTOM]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setArrangeMode(MODE_ARRANGE_RIGHT_BOTTOM)
            }
        })

        settingArrangeButtons[MODE_ARRANGE_FULL]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setArrangeMode(MODE_ARRANGE_FULL)
            }
        })

        settingArrangeButtons[MODE_ARRANGE_CUSTOM]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setArrangeMode(MODE_ARRANGE_CUSTOM)
            }
        })

        // Custom-position buttons only change the highlight and the stored arrangeCustomNum; the
        // panel's visibility is unaffected.
        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_LEFT_TOP]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setArrangeCustom(MODE_ARRANGE_CUSTOM_LEFT_TOP)
            }
        })

        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_CENTER_TOP]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setArrangeCustom(MODE_ARRANGE_CUSTOM_CENTER_TOP)
            }
        })

        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_RIGHT_TOP]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setArrangeCustom(MODE_ARRANGE_CUSTOM_RIGHT_TOP)
            }
        })

        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_LEFT_CENTER]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setArrangeCustom(MODE_ARRANGE_CUSTOM_LEFT_CENTER)
            }
        })

        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_CENTER]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setArrangeCustom(MODE_ARRANGE_CUSTOM_CENTER)
            }
        })

        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_RIGHT_CENTER]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setArrangeCustom(MODE_ARRANGE_CUSTOM_RIGHT_CENTER)
            }
        })

        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_LEFT_BOTTOM]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setArrangeCustom(MODE_ARRANGE_CUSTOM_LEFT_BOTTOM)
            }
        })

        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_CENTER_BOTTOM]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setArrangeCustom(MODE_ARRANGE_CUSTOM_CENTER_BOTTOM)
            }
        })

        settingArrangeCustomButtons[MODE_ARRANGE_CUSTOM_RIGHT_BOTTOM]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setArrangeCustom(MODE_ARRANGE_CUSTOM_RIGHT_BOTTOM)
            }
        })

        // Search engine buttons persist the chosen index; nothing else here reacts to the change.
        settingSearchEngineButtons[MODE_SEARCH_ENGLIN_GOOGLE]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setSearchEngine(MODE_SEARCH_ENGLIN_GOOGLE)
            }
        })

        settingSearchEngineButtons[MODE_SEARCH_ENGLIN_BING]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setSearchEngine(MODE_SEARCH_ENGLIN_BING)
            }
        })

        settingSearchEngineButtons[MODE_SEARCH_ENGLIN_DAUM]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setSearchEngine(MODE_SEARCH_ENGLIN_DAUM)
            }
        })

        settingSearchEngineButtons[MODE_SEARCH_ENGLIN_NAVER]?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                setSearchEngine(MODE_SEARCH_ENGLIN_NAVER)
            }
        })

        // Seekbar progress is shown as a percentage offset by 50
        customWidthSeekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // fromUser is ignored, so programmatic progress changes in initData also refresh this
            // label. For example, progress 30 displays "80 %".
            override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) {
                val customNum = progress + 50
                val customStr = "$customNum %"
                customWidthValue?.text = customStr
            }
            override fun onStartTrackingTouch(seekbar: SeekBar) {}
            // Persisted only when a drag ends, and the raw progress is stored without the +50
            // offset, so the preference holds the zero-based value.
            override fun onStopTrackingTouch(seekbar: SeekBar) {
                PreferenceUtil.instance(mainService).customWidth = seekbar.progress
            }
        })

        // Mirrors the width listener: the label shows progress + 50 and customHeight stores the
        // raw progress when tracking stops.
        customHeightSeekbar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekbar: SeekBar, progress: Int, fromUser: Boolean) {
                val customNum = progress + 50
                val customStr = "$customNum %"
                customHeightValue?.text = customStr
            }
            override fun onStartTrackingTouch(seekbar: SeekBar) {}
            override fun onStopTrackingTouch(seekbar: SeekBar) {
                PreferenceUtil.instance(mainService).customHeight = seekbar.progress
            }
        })
    }

    /**
     * Restores the screen from stored preferences. A stored index outside a group's array range
     * matches no slot, so every button in that group is shown unchecked.
     */
    private fun initData() {
        // Runs first so the custom panel matches the stored arrangement before the button
        // highlights are applied.
        setCustomVisibility()
        arrangeButtonOn(PreferenceUtil.instance(mainService).arrangeNum)
        customButtonOn(PreferenceUtil.instance(mainService).arrangeCustomNum)
        iconButtonOn(PreferenceUtil.instance(mainService).iconNum)
        searchEngingButtonOn(PreferenceUtil.instance(mainService).searchEngine)

        // The stored value is raw progress, so a stored 50 displays "100 %".
        val customWidthFactor = PreferenceUtil.instance(mainService).customWidth
        val customWidthNum = customWidthFactor + 50
        val customWidthStr = "$customWidthNum %"
        customWidthValue?.text = customWidthStr
        // Setting progress triggers onProgressChanged, which writes the same label text again.
        // SeekBar clamps out-of-range values to its bounds, so the bar can differ from the label
        // set just above.
        customWidthSeekbar?.progress = customWidthFactor
        customWidthSeekbar?.refreshDrawableState()

        // Same restoration as width: label = stored value + 50, and the bar gets the raw value.
        val customHeightFactor = PreferenceUtil.instance(mainService).customHeight
        val customHeightNum = customHeightFactor + 50
        val customHeightStr = "$customHeightNum %"
        customHeightValue?.text = customHeightStr
        customHeightSeekbar?.progress = customHeightFactor
        customHeightSeekbar?.refreshDrawableState()
    }

    /**
     * Reads the persisted arrangeNum rather than a parameter, so callers must store the new mode
     * before calling this. GONE also removes the panel from the layout.
     */
    fun setCustomVisibility() {
        if (PreferenceUtil.instance(mainService).arrangeNum == MODE_ARRANGE_CUSTOM) {
            layoutCustomGroup?.visibility = View.VISIBLE
        }
        else {
            layoutCustomGroup?.visibility = View.GONE
        }
    }

    /**
     * Writes the preference before setCustomVisibility because that method reads the stored value;
     * swapping the two would show the panel for the previous mode.
     */
    fun setArrangeMode(modeNum: Int) {
        arrangeButtonOn(modeNum)
        PreferenceUtil.instance(mainService).arrangeNum = modeNum
        setCustomVisibility()
    }

    /**
     * The service redraws the icon immediately, and the mode is then persisted for the next
     * initData.
     */
    fun setIconMode(iconModeNum: Int) {
        iconButtonOn(iconModeNum)
        mainService.drawIcon(iconModeNum)
        PreferenceUtil.instance(mainService).iconNum = iconModeNum
    }

    /**
     * Stores the grid cell index (0 to 8, row-major) without touching the panel's visibility.
     */
    fun setArrangeCustom(alignNum: Int) {
        customButtonOn(alignNum)
        PreferenceUtil.instance(mainService).arrangeCustomNum = alignNum
    }

    /**
     * Restyles the engine group and persists the index; no other state is updated here.
     */
    fun setSearchEngine(searchEngineNum:Int) {
        searchEngingButtonOn(searchEngineNum)
        PreferenceUtil.instance(mainService).searchEngine = searchEngineNum
    }

    /**
     * Styles the button at btnNum as selected and all others as unselected, so at most one in the
     * group looks active. A btnNum outside the index range leaves none selected.
     */
    fun arrangeButtonOn(btnNum: Int) {
        for (i in settingArrangeButtons.indices) {
            if (i == btnNum) checkedButton(settingArrangeButtons[i])
            else uncheckedButton(settingArrangeButtons[i])
        }
    }

    /**
     * Same single-selection styling over the nine grid cells.
     */
    fun customButtonOn(btnNum: Int) {
        for (i in settingArrangeCustomButtons.indices) {
            if (i == btnNum) checkedButton(settingArrangeCustomButtons[i])
            else uncheckedButton(settingArrangeCustomButtons[i])
        }
    }

    /**
     * Same single-selection styling over the three icon-mode buttons.
     */
    fun iconButtonOn(btnNum: Int) {
        for (i in settingIconButtons.indices) {
            if (i == btnNum) checkedButton(settingIconButtons[i])
            else uncheckedButton(settingIconButtons[i])
        }
    }

    /**
     * Same single-selection styling over the four search engine buttons.
     */
    fun searchEngingButtonOn(btnNum: Int) {
        for (i in settingSearchEngineButtons.indices) {
            if (i == btnNum) checkedButton(settingSearchEngineButtons[i])
            else uncheckedButton(settingSearchEngineButtons[i])
        }
    }

    /**
     * Selected styling is the selected border background plus blue text; a null button is skipped.
     */
    fun checkedButton(button: Button?) {
        button?.setBackgroundResource(R.drawable.border_selected)
        button?.setTextColor(ContextCompat.getColor(mainService, R.color.common_blue))
    }

    /**
     * Unselected styling uses the unselected border and gray text; together with checkedButton
     * these are the only two looks a group button gets here.
     */
    fun uncheckedButton(button: Button?) {
        button?.setBackgroundResource(R.drawable.border_unselected)
        button?.setTextColor(ContextCompat.getColor(mainService, R.color.common_gray))
    }

    /**
     * Refills the home field from storage, so the field shows what was saved.
     */
    fun refreshSettingViews() {
        settingsHomeEdit?.setText(PreferenceUtil.instance(mainService).homeUrl)
    }

}
