/*
 * Builds key and value pairs for tracking events. Each method pairs a fixed key with the given
 * value, with two exceptions: clickTargetParam takes its key from a string resource, and
 * tabIndexParam turns its int into a decimal string. The class holds no state, so any instance
 * gives the same pairs.
 */
package com.linecorp.livedoornews.utils;

import com.linecorp.livedoornews.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public final class TrackingParams {
    @NotNull
    public final Pair<String, String> articleIdParam(@NotNull String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        return new Pair<>("article_id", id);
    }

    @NotNull
    public final Pair<String, String> articleTypeParam(@NotNull String type) {
        Intrinsics.checkNotNullParameter(type, "type");
        return new Pair<>("article_type", type);
    }

    @NotNull
    public final Pair<String, String> clickTargetParam(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        // The key is looked up in resources on each call rather than fixed in code.
        return new Pair<>(AppResources.INSTANCE.getString(R.string.ts_click_target), name);
    }

    @NotNull
    public final Pair<String, String> positionParam(@NotNull String pos) {
        Intrinsics.checkNotNullParameter(pos, "pos");
        return new Pair<>("position", pos);
    }

    @NotNull
    public final Pair<String, String> screenParam(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        return new Pair<>("screen", name);
    }

    @NotNull
    public final Pair<String, String> specificTypeParam(@NotNull String specificType) {
        Intrinsics.checkNotNullParameter(specificType, "specificType");
        return new Pair<>("specific_type", specificType);
    }

    @NotNull
    public final Pair<String, String> tabParam(@NotNull String tab) {
        Intrinsics.checkNotNullParameter(tab, "tab");
        return new Pair<>("tab", tab);
    }

    @NotNull
    public final Pair<String, String> tabIndexParam(int index) {
        // For example, index 3 gives ("tab_index", "3"), and negative values keep their minus
        // sign.
        return new Pair<>("tab_index", String.valueOf(index));
    }

    @NotNull
    public final Pair<String, String> topicIdParam(@NotNull String topicId) {
        Intrinsics.checkNotNullParameter(topicId, "topicId");
        return new Pair<>("topic_id", topicId);
    }
}
