package com.linecorp.livedoornews.utils;

import com.linecorp.livedoornews.R;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.x.n0;

import org.jetbrains.annotations.NotNull;

public enum ClickTargetType {
    ARTICLE(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "article"))),
    SETTING_BUTTON(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "setting_button"))),
    HOME_TAB(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "MAIN"))),
    HOME_SCROLL(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "home_tab_scroll_to_top"))),
    HOME_SCROLL_PASSED_REFRESH(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "home_tab_scroll_to_top_passed_refresh"))),
    SEARCH_CATEGORY(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "search_category"))),
    SEARCH_KEYWORD(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "search_keyword"))),
    SEARCH_TAB(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "search_tab"))),
    SEARCH_SCROLL(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "search_tab_scroll_to_top"))),
    FOLLOW_SCROLL(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "follow_tab_scroll_to_top"))),
    NOTIFICATION_TAB(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "notice_tab"))),
    NOTIFICATION_SCROLL(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "notice_tab_scroll_to_top"))),
    LIBRARY_TAB(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "library_tab"))),
    SUGGESTION_KEYWORD(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "suggestion_keyword"))),
    KEYWORD(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "keyword"))),
    TREND_KEYWORD(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "trend_keyword"))),
    CATEGORY(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "category"))),
    CHANNEL(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "channel"))),
    CHANNEL_LIST(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "channel_list"))),
    ARTICLE_CHANNEL(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "article_channel"))),
    REMOVE_CHANNEL(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "remove_channel"))),
    ADD_CHANNEL(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "add_channel"))),
    NOTICE(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "notice"))),
    NOTICE_TAB(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "notice_tab"))),
    HISTORY(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "history"))),
    FAVORITE(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "favorite"))),
    ADD_FAVORITE(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "add_favorite"))),
    DELETE_FAVORITE(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "delete_favorite"))),
    READ_LATER(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "read_later"))),
    ADD_READ_LATER(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "add_read_later"))),
    ADD_READ_LATER_COMMAND(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "add_read_later_command"))),
    DELETE_READ_LATER(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "delete_read_later"))),
    SUBSCRIBED_CHANNELS(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "subscribed_channels"))),
    SHARE(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "share"))),
    BACK(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "back"))),
    OUTLINE(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "outline"))),
    SETTING_NOTIFICATION(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "notification_setting"))),
    SETTING_LOCATION(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "location_setting"))),
    TAKING_OVER(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "taking_over"))),
    AGREEMENT(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "agreement"))),
    PRIVACY_POLICY(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "privacy_policy"))),
    CONTACT(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "contact"))),
    NOT_INTRESTED(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "not_intrested"))),
    NOT_INTRESTED_COMMAND(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "not_intrested_command"))),
    DELETE_HISTORY(n0.m(TuplesKt.to(AppResources.INSTANCE.getString(R.string.ts_click_target), "delete_history")));

    @NotNull
    private final Map<String, String> params;

    @NotNull
    public final Map<String, String> getParams() {
        return this.params;
    }

    private ClickTargetType(Map<String, String> map) {
        this.params = map;
    }
}
