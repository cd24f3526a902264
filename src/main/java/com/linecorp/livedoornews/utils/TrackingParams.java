package com.linecorp.livedoornews.utils;

import com.linecorp.livedoornews.R;

import kotlin.b0.d.r;
import kotlin.m;

import org.jetbrains.annotations.NotNull;

/**
 * Builds key-value entries for tracking events. Every key is a fixed literal except the
 * click-target key, which comes from a string resource, so that key can differ per resource
 * configuration.
 */
public final class TrackingParams {
    @NotNull
    public final m<String, String> articleIdParam(@NotNull String id) {
        r.f(id, "id");
        return new m<>("article_id", id);
    }

    @NotNull
    public final m<String, String> articleTypeParam(@NotNull String type) {
        r.f(type, "type");
        return new m<>("article_type", type);
    }

    @NotNull
    public final m<String, String> clickTargetParam(@NotNull String name) {
        r.f(name, "name");
        return new m<>(AppResources.INSTANCE.getString(R.string.ts_click_target), name);
    }

    @NotNull
    public final m<String, String> positionParam(@NotNull String pos) {
        r.f(pos, "pos");
        return new m<>("position", pos);
    }

    @NotNull
    public final m<String, String> screenParam(@NotNull String name) {
        r.f(name, "name");
        return new m<>("screen", name);
    }

    @NotNull
    public final m<String, String> specificTypeParam(@NotNull String specificType) {
        r.f(specificType, "specificType");
        return new m<>("specific_type", specificType);
    }

    @NotNull
    public final m<String, String> tabParam(@NotNull String tab) {
        r.f(tab, "tab");
        return new m<>("tab", tab);
    }

    @NotNull
    public final m<String, String> tabIndexParam(int index) {
        // The index is sent as its decimal string, e.g. 3 becomes "3".
        return new m<>("tab_index", String.valueOf(index));
    }

    @NotNull
    public final m<String, String> topicIdParam(@NotNull String topicId) {
        r.f(topicId, "topicId");
        return new m<>("topic_id", topicId);
    }
}
