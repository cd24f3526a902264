/*
 * Holds the WebView user agent string and appends the app's own tag to it. loadUserAgent must run
 * first; until then, or if reading fails, the stored part is empty and getUserAgent returns only
 * the leading space and the tag.
 */
package com.linecorp.livedoornews.utils;

import android.content.Context;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class UserAgent {
    private static @NotNull String userAgent = "";
    public static final @NotNull UserAgent instance = new UserAgent();

    private UserAgent() {

    }

    public static @NotNull String getUserAgent() {
        return userAgent + " LivedoorNewsApp 4.1.0";
    }

    public static void loadUserAgent(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String str;
        try {
            // Creates a throwaway WebView only to read its default user agent; any exception falls
            // back to an empty string.
            str = new WebView(context).getSettings().getUserAgentString();
            Intrinsics.checkNotNullExpressionValue(str, "{\n            WebView(co…userAgentString\n        }");
        } catch (Exception e) {
            str = "";
        }
        userAgent = str;
    }
}
