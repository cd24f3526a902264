package com.linecorp.livedoornews.utils;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.x.n0;

import org.jetbrains.annotations.NotNull;

public enum ScreenType {
    HOME(n0.m(TuplesKt.to("screen", "home"))),
    SEARCH(n0.m(TuplesKt.to("screen", "search"))),
    SEARCH_RESULT(n0.m(TuplesKt.to("screen", "search_result"), TuplesKt.to("keyword", ""))),
    CATEGORY(n0.m(TuplesKt.to("screen", "category"), TuplesKt.to("category_id", ""))),
    NOTIFICATION(n0.m(TuplesKt.to("screen", "notification"))),
    LIBRARY(n0.m(TuplesKt.to("screen", "library"))),
    HISTORY(n0.m(TuplesKt.to("screen", "history"))),
    FAVORITE(n0.m(TuplesKt.to("screen", "favorite"))),
    READ_LATER(n0.m(TuplesKt.to("screen", "read_later"))),
    SUBSCRIBED_CHANNELS(n0.m(TuplesKt.to("screen", "subscribed_channels"))),
    RECOMMEND_CHANNELS(n0.m(TuplesKt.to("screen", "recommend_channels"))),
    CHANNEL(n0.m(TuplesKt.to("screen", "channel"), TuplesKt.to("channel_id", ""))),
    CHANNEL_LIST(n0.m(TuplesKt.to("screen", "channel_list"))),
    ARTICLE(n0.m(TuplesKt.to("screen", "article"), TuplesKt.to("article_id", ""), TuplesKt.to("article_type", ""), TuplesKt.to("vender_id", ""), TuplesKt.to("vender_name", ""))),
    FEATURE(n0.m(TuplesKt.to("screen", "feature"), TuplesKt.to("feature_id", ""), TuplesKt.to("article_type", ""))),
    OUTLINE(n0.m(TuplesKt.to("screen", "outline"))),
    SETTING(n0.m(TuplesKt.to("screen", "setting"))),
    SETTING_NOTIFICATION(n0.m(TuplesKt.to("screen", "notification_setting"))),
    SETTING_LOCATION(n0.m(TuplesKt.to("screen", "location_setting"))),
    LOCATION_SELECTION(n0.m(TuplesKt.to("screen", "location_selection"))),
    LINE_LOGIN(n0.m(TuplesKt.to("screen", "line_login"))),
    LINE_CONNECTION(n0.m(TuplesKt.to("screen", "line_connection"))),
    TUTORIAL(n0.m(TuplesKt.to("screen", "tutorial"))),
    WEB_BROWSER(n0.m(TuplesKt.to("screen", "web_browser"), TuplesKt.to("target_url", "")));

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
