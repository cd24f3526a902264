/*
 * Singleton holder with a private constructor and a static initialize hook that takes an Android
 * Context.
 */
package com.linecorp.livedoornews.utils;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public final class ContextUtils {
    @NotNull
    public static final ContextUtils INSTANCE = new ContextUtils();

    private ContextUtils() {
    }

    public static void initialize(@NotNull Context context) {
    }
}
