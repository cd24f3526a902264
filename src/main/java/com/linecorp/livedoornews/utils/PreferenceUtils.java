/*
 * Typed read and write access to one SharedPreferences file whose name comes from a string
 * resource, opened with mode 0 (private). Keys are string resource ids resolved through the
 * context. The runtime type of the default or value picks the Boolean or Integer accessor, and get
 * and put simply delegate.
 */
package com.linecorp.livedoornews.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.livedoornews.R;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;

public final class PreferenceUtils {
    private static final SharedPreferences getPreferences(Context this_) {
        SharedPreferences pref = this_.getSharedPreferences(this_.getString(R.string.preference), 0);
        return pref;
    }

    public static final <T> T getPreference(@NotNull Context context, int id, T default_) {
        String prefName = context.getString(id);

        Object value;
        // Any other type, including a null default, fails instanceof and throws
        // NoWhenBranchMatchedException.
        if(default_ instanceof Boolean) {
            value = getPreferences(context).getBoolean(prefName, ((Boolean)default_).booleanValue());
        } else {
            if(!(default_ instanceof Integer)) {
                throw new NoWhenBranchMatchedException("invalid type for preference");
            }

            value = getPreferences(context).getInt(prefName, ((Number)default_).intValue());
        }

        return (T)value;
    }

    public static final <T> void putPreference(@NotNull Context context, int id, T value) {
        String prefName = context.getString(id);
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if(value instanceof Boolean) {
            editor.putBoolean(prefName, ((Boolean)value).booleanValue());
        } else {
            if(!(value instanceof Integer)) {
                throw new NoWhenBranchMatchedException("invalid type for preference");
            }

            editor.putInt(prefName, ((Number)value).intValue());
        }

        // apply updates the in-memory values at once and writes to disk asynchronously, reporting
        // no failure.
        editor.apply();
    }

    public static final <T> T get(@NotNull Context context, int id, T default_) {
        return getPreference(context, id, default_);
    }

    public static final <T> void put(@NotNull Context context, int id, T value) {
        putPreference(context, id, value);
    }
}
