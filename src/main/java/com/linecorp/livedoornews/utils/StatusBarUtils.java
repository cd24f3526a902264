/*
 * Makes an activity's status bar draw with the app's ldnWhite color.
 */
package com.linecorp.livedoornews.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.linecorp.livedoornews.R;

import org.jetbrains.annotations.NotNull;

public final class StatusBarUtils {
    @NotNull
    public static final StatusBarUtils INSTANCE = new StatusBarUtils();

    private StatusBarUtils() {
    }

    public static void setTransparentStatusBar(@NotNull Activity act) {
        Window w = act.getWindow();
        // setStatusBarColor only takes effect when translucent status is cleared and the window
        // draws system bar backgrounds, so both flag changes come before it.
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(AppResources.INSTANCE.getColor(R.color.ldnWhite));
    }
}
