/*
 * Enumerates the click targets sent with click events. Each constant holds a one-entry map from
 * the string resource ts_click_target to a fixed target value. The maps are built once, when the
 * enum class is first loaded, and getParams hands out the same mutable map on every call, so
 * anything a caller puts into it stays for every later use of that constant. The key comes from
 * AppResources.getString. If the application is not yet available at class load, the key is the
 * empty string for the rest of the process.
 */
package com.linecorp.livedoornews.utils;

import com.linecorp.livedoornews.R;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public enum ClickTargetType {
    /**
     * Each constant repeats the same pattern: the shared key from ts_click_target paired with a
     * literal value. Adding a target means adding one constant in this form with its own value.
     */
    ARTICLE(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "article"))),
    SETTING_BUTTON(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "setting_button"))),
    /**
     * HOME_TAB's value is MAIN in upper case, unlike the lower-case values around it. Whatever
     * reads the maps sees exactly these strings.
     */
    HOME_TAB(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "MAIN"))),
    /**
     * The two home scroll targets differ only by the passed_refresh suffix, so a reader of the
     * value can tell them apart by that suffix alone.
     */
    HOME_SCROLL(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "home_tab_scroll_to_top"))),
    HOME_SCROLL_PASSED_REFRESH(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "home_tab_scroll_to_top_passed_refresh"))),
    SEARCH_CATEGORY(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "search_category"))),
    SEARCH_KEYWORD(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "search_keyword"))),
    SEARCH_TAB(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "search_tab"))),
    SEARCH_SCROLL(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "search_tab_scroll_to_top"))),
    FOLLOW_SCROLL(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "follow_tab_scroll_to_top"))),
    /**
     * NOTIFICATION_TAB and NOTICE_TAB carry the same value, notice_tab, so their maps cannot be
     * told apart by content.
     */
    NOTIFICATION_TAB(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "notice_tab"))),
    NOTIFICATION_SCROLL(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "notice_tab_scroll_to_top"))),
    LIBRARY_TAB(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "library_tab"))),
    SUGGESTION_KEYWORD(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "suggestion_keyword"))),
    KEYWORD(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "keyword"))),
    TREND_KEYWORD(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "trend_keyword"))),
    /**
     * From CATEGORY through ADD_CHANNEL, each value is the constant name in lower case.
     */
    CATEGORY(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "category"))),
    CHANNEL(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "channel"))),
    CHANNEL_LIST(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "channel_list"))),
    ARTICLE_CHANNEL(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "article_channel"))),
    REMOVE_CHANNEL(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "remove_channel"))),
    ADD_CHANNEL(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "add_channel"))),
    NOTICE(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "notice"))),
    NOTICE_TAB(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "notice_tab"))),
    HISTORY(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "history"))),
    FAVORITE(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "favorite"))),
    ADD_FAVORITE(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "add_favorite"))),
    DELETE_FAVORITE(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "delete_favorite"))),
    READ_LATER(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "read_later"))),
    ADD_READ_LATER(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "add_read_later"))),
    /**
     * The _COMMAND variants have their own values, add_read_later_command and
     * not_intrested_command. These are separate from the plain add_read_later and not_intrested
     * values.
     */
    ADD_READ_LATER_COMMAND(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "add_read_later_command"))),
    DELETE_READ_LATER(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "delete_read_later"))),
    SUBSCRIBED_CHANNELS(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "subscribed_channels"))),
    SHARE(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "share"))),
    BACK(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "back"))),
    OUTLINE(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "outline"))),
    /**
     * The setting targets reverse the word order of their names. SETTING_NOTIFICATION sends
     * notification_setting and SETTING_LOCATION sends location_setting, matching the screen values
     * in ScreenType.
     */
    SETTING_NOTIFICATION(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "notification_setting"))),
    SETTING_LOCATION(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "location_setting"))),
    TAKING_OVER(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "taking_over"))),
    AGREEMENT(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "agreement"))),
    PRIVACY_POLICY(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "privacy_policy"))),
    CONTACT(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "contact"))),
    NOT_INTRESTED(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "not_intrested"))),
    NOT_INTRESTED_COMMAND(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "not_intrested_command"))),
    DELETE_HISTORY(MapsKt.mutableMapOf(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "delete_history")));

    /**
     * Each constant has its own map, which is mutable and never replaced after construction.
     */
    @NotNull
    private final Map<String, String> params;

    @NotNull
    public final Map<String, String> getParams() {
        return this.params;
    }

    /**
     * Stores the given map without copying it, so the map built in the constant declaration is the
     * one getParams returns.
     */
    private ClickTargetType(Map<String, String> map) {
        this.params = map;
    }
}
