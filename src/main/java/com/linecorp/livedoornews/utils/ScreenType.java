/*
 * Enumerates screens for screen events, each holding a mutable map whose screen key gives the
 * screen value. Screens that need more context, such as SEARCH_RESULT, CATEGORY, CHANNEL, ARTICLE,
 * FEATURE and WEB_BROWSER, also carry extra keys with empty values. The maps are created once per
 * constant, and getParams returns that same map each time. So a value a caller writes in, such as
 * an article id, stays until the next write.
 */
package com.linecorp.livedoornews.utils;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

public enum ScreenType {
    HOME(MapsKt.mutableMapOf(TuplesKt.to("screen", "home"))),
    SEARCH(MapsKt.mutableMapOf(TuplesKt.to("screen", "search"))),
    SEARCH_RESULT(MapsKt.mutableMapOf(TuplesKt.to("screen", "search_result"), TuplesKt.to("keyword", ""))),
    CATEGORY(MapsKt.mutableMapOf(TuplesKt.to("screen", "category"), TuplesKt.to("category_id", ""))),
    NOTIFICATION(MapsKt.mutableMapOf(TuplesKt.to("screen", "notification"))),
    LIBRARY(MapsKt.mutableMapOf(TuplesKt.to("screen", "library"))),
    HISTORY(MapsKt.mutableMapOf(TuplesKt.to("screen", "history"))),
    FAVORITE(MapsKt.mutableMapOf(TuplesKt.to("screen", "favorite"))),
    READ_LATER(MapsKt.mutableMapOf(TuplesKt.to("screen", "read_later"))),
    SUBSCRIBED_CHANNELS(MapsKt.mutableMapOf(TuplesKt.to("screen", "subscribed_channels"))),
    RECOMMEND_CHANNELS(MapsKt.mutableMapOf(TuplesKt.to("screen", "recommend_channels"))),
    CHANNEL(MapsKt.mutableMapOf(TuplesKt.to("screen", "channel"), TuplesKt.to("channel_id", ""))),
    CHANNEL_LIST(MapsKt.mutableMapOf(TuplesKt.to("screen", "channel_list"))),
    /**
     * ARTICLE has the most extra keys, four of them: article_id, article_type, vender_id and
     * vender_name, all starting empty.
     */
    ARTICLE(MapsKt.mutableMapOf(TuplesKt.to("screen", "article"), TuplesKt.to("article_id", ""), TuplesKt.to("article_type", ""), TuplesKt.to("vender_id", ""), TuplesKt.to("vender_name", ""))),
    FEATURE(MapsKt.mutableMapOf(TuplesKt.to("screen", "feature"), TuplesKt.to("feature_id", ""), TuplesKt.to("article_type", ""))),
    OUTLINE(MapsKt.mutableMapOf(TuplesKt.to("screen", "outline"))),
    SETTING(MapsKt.mutableMapOf(TuplesKt.to("screen", "setting"))),
    SETTING_NOTIFICATION(MapsKt.mutableMapOf(TuplesKt.to("screen", "notification_setting"))),
    SETTING_LOCATION(MapsKt.mutableMapOf(TuplesKt.to("screen", "location_setting"))),
    LOCATION_SELECTION(MapsKt.mutableMapOf(TuplesKt.to("screen", "location_selection"))),
    LINE_LOGIN(MapsKt.mutableMapOf(TuplesKt.to("screen", "line_login"))),
    LINE_CONNECTION(MapsKt.mutableMapOf(TuplesKt.to("screen", "line_connection"))),
    TUTORIAL(MapsKt.mutableMapOf(TuplesKt.to("screen", "tutorial"))),
    /**
     * WEB_BROWSER keeps target_url in the same shared map, so a URL written for one visit is still
     * there on the next call unless it is replaced.
     */
    WEB_BROWSER(MapsKt.mutableMapOf(TuplesKt.to("screen", "web_browser"), TuplesKt.to("target_url", "")));

    @NotNull
    private final Map<String, String> params;
    @NotNull
    public final Map<String, String> getParams(){
        return this.params;
    }
    private ScreenType(Map<String, String> map){
        this.params = map;
    }
}
