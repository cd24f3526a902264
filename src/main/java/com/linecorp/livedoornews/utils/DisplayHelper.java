/*
 * Converts dp sizes to pixels and text sizes for the device screen, using a context captured by
 * the DisplayHelper constructor. The constructor stores that context, fills the shared
 * displayMetrics and copies densityDpi and isTablet into static fields that every conversion
 * reads. All the work happens in the nested DensityConverter. One instance of it is exposed under
 * four static names, and the static methods on DisplayHelper only forward to it. Until the
 * constructor has run, appContext is null and densityDpi is 0, so pixel conversions return 0; on
 * 320, 480 or 640 dpi screens dp values are shrunk to 85% before scaling.
 */
package com.linecorp.livedoornews.utils;

import timber.log.Timber;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.linecorp.livedoornews.R;
import com.linecorp.livedoornews.app.main.LivedoorNews;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.DimensionsKt;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DisplayHelper {
    /**
     * Set only by the constructor; every pixel conversion returns 0 while it is null.
     */
    @Nullable
    private static Context appContext = null;
    /**
     * Filled in place by the constructor from the default display; the object itself is never
     * replaced.
     */
    @NotNull
    private static final DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * Copied from displayMetrics in the constructor; it stays 0 before that, which makes
     * isSpecialScreen false.
     */
    private static int densityDpi;


    /**
     * Holds the conversion logic but keeps no fields of its own; it reads the outer static state
     * on every call, so results follow the latest constructor call.
     */
    public static final class DensityConverter {
        /**
         * Returns 0.85 for the three dpi values that isSpecialScreen accepts and 0.0 for any
         * other; its callers only reach it after isSpecialScreen returned true.
         */
        private final double getScaleFactor() {
            int i = densityDpi;
            return (i == 320 || i == 480 || i == 640) ? 0.85 : 0.0;
        }

        /**
         * On a special screen the dp value is scaled by 0.85 and truncated before Anko's dip
         * multiplies it by the display density, e.g. 10dp at 480 dpi (density 3.0) gives (int)8.5
         * = 8, then 24px. Other screens pass dp straight to dip, e.g. 10dp at density 1.5 gives
         * 15px.
         */
        public final int dpToPx(float dp) {
            int i;
            if (isSpecialScreen()) {
                i = (int)(getScaleFactor() * (double)dp);
                // Keeps a small positive size visible: 1dp times 0.85 truncates to 0, so it is
                // raised to 1, which gives 3px at density 3.0. Zero and negative inputs are left
                // as computed.
                if (dp > 0.0f && i <= 0) {
                    i = 1;
                }
                Context context = appContext;
                // Returns 0 when the constructor has not run yet.
                return context != null ? DimensionsKt.dip(context, i) : 0;
            } else {
                Context tmpContext = appContext;
                return tmpContext != null ? DimensionsKt.dip(tmpContext, dp) : 0;
            }
        }

        /**
         * Follows the same rules as the float version with an int argument, e.g. 10 at 480 dpi
         * becomes 8 before dip.
         */
        public final int intDpToPx(int dp) {
            int i;
            if (isSpecialScreen()) {
                i = (int)(getScaleFactor() * (double)dp);
                if (dp > 0 && i <= 0) {
                    i = 1;
                }
                Context context = appContext;
                return context != null ? DimensionsKt.dip(context, i) : 0;
            } else {
                Context tmpContext = appContext;
                return tmpContext != null ? DimensionsKt.dip(tmpContext, dp) : 0;
            }
        }

        /**
         * Checks the same three dpi values that getScaleFactor maps to 0.85, so the two lists must
         * stay in step.
         */
        public final boolean isSpecialScreen() {
            return densityDpi == 480 || densityDpi == 320 || densityDpi == 640;
        }

        /**
         * Returns the int result of intDpToPx widened to float, so any fraction is already gone,
         * e.g. 10dp at 480 dpi gives 24.0.
         */
        public final float dpToPxFloat(int dp) {
            // The converted value already includes the display density and is returned as is.
            // The density read below, which falls back to intDpToPx(0), is not applied again.
            float dp2Float = this.intDpToPx(dp);

            Resources res = null;
            DisplayMetrics dM = null;
            float density = intDpToPx(0);

            Application application = LivedoorNews.Companion.getApplication();

            if(application != null) {
                res = application.getResources();
            }
            if(res != null) {
                dM = res.getDisplayMetrics();
            }
            if(dM != null) {
                density = dM.density;
            }
            return dp2Float;
        }

        /**
         * Produces a text size: the dp value, shrunk to 85% on special screens, is multiplied by
         * density and divided by scaledDensity, both read from the application's display metrics.
         * For example, 14 at 480 dpi with density 3.0 and scaledDensity 3.3 gives 11.9 × 3.0 / 3.3
         * ≈ 10.82. When the two metrics are equal, the dp value comes back unchanged.
         */
        public final float dpToSp(float dp) {
            Float density = null;
            Resources r = null, res = null;

            Float scaleDensity = null;
            DisplayMetrics dM = null;

            // The application, its resources and its metrics are each checked for null, and any
            // miss leaves density null.
            Application application = LivedoorNews.Companion.getApplication();

            if(application != null) {
                res = application.getResources();
            }
            if(res != null) {
                dM = res.getDisplayMetrics();
            }
            if(dM != null) {
                density = dM.density;
            }

            // scaledDensity is read through a second walk of the same chain, with dM reset so a
            // value from the first walk cannot carry over.
            Application application2 = LivedoorNews.Companion.getApplication();

            dM = null;
            if(application2 != null) {
                r = application2.getResources();
            }
            if(r != null) {
                dM = r.getDisplayMetrics();
            }
            if(dM != null) {
                scaleDensity = dM.scaledDensity;
            }
            if(isSpecialScreen()){
                float multply =
                        (float)(this.getScaleFactor() * (double)dp);
                dp = (dp > 0.0f && multply <= 0.0f) ?
                        1.0f : multply;
            }
            // When either metric is missing, the result is intDpToPx(0), which is 0 on every
            // branch.
            return density != null && scaleDensity != null ?
                    dp * density / scaleDensity
                    : this.intDpToPx(0);
        }

        /*
         * The names and argument types that callers use for the conversions above: pixels as int
         * or float from dp, and text sizes from sp.
         */
        public final int dpToPx(int dp) {
            return intDpToPx(dp);
        }

        /**
         * Overloads pair up by argument type: int arguments go to intDpToPx(int) and float
         * arguments go to dpToPx(float). That is why intDpToPx(float) and dpToPx(int) can call
         * each other's names without looping; changing a parameter type here can turn that into
         * endless recursion.
         */
        public final int intDpToPx(float dp) {
            return dpToPx(dp);
        }

        public final int dp(int dp) {
            return intDpToPx(dp);
        }

        public final int dp(float dp) {
            return dpToPx(dp);
        }

        public final int toPx(int dp) {
            return intDpToPx(dp);
        }

        public final int toPx(float dp) {
            return dpToPx(dp);
        }

        public final int toPixel(int dp) {
            return intDpToPx(dp);
        }

        public final int toPixel(float dp) {
            return dpToPx(dp);
        }

        public final int toPixels(int dp) {
            return intDpToPx(dp);
        }

        public final int toPixels(float dp) {
            return dpToPx(dp);
        }

        public final int dip(int dp) {
            return intDpToPx(dp);
        }

        public final int dip(float dp) {
            return dpToPx(dp);
        }

        public final int dipToPixInt(int dp) {
            return intDpToPx(dp);
        }

        public final int dipToPixInt(float dp) {
            return dpToPx(dp);
        }

        public final int dpToPxInt(int dp) {
            return intDpToPx(dp);
        }

        public final int dpToPxInt(float dp) {
            return dpToPx(dp);
        }

        public final int floatDpToPx(int dp) {
            return intDpToPx(dp);
        }

        public final int floatDpToPx(float dp) {
            return dpToPx(dp);
        }

        public final int fractionDpToPx(int dp) {
            return intDpToPx(dp);
        }

        public final int fractionDpToPx(float dp) {
            return dpToPx(dp);
        }

        /**
         * Widens the int pixel result, so the float never has a fractional part.
         */
        public final float toPxFloat(int dp) {
            return (float) intDpToPx(dp);
        }

        public final float toPxFloat(float dp) {
            return (float) dpToPx(dp);
        }

        public final float dpFloat(int dp) {
            return (float) intDpToPx(dp);
        }

        public final float dpFloat(float dp) {
            return (float) dpToPx(dp);
        }

        /**
         * Rounds to the nearest whole dp first, e.g. 2.5 becomes 3 and 2.4 becomes 2, then uses
         * the int version.
         */
        public final float dpToPxFloat(float dp) {
            return dpToPxFloat(Math.round(dp));
        }

        /**
         * The text-size names below all forward to dpToSp with the value as a float, so they share
         * its 85% shrink and its fallback to 0.
         */
        public final float dpToSp(int dp) {
            return dpToSp((float) dp);
        }

        public final float sp(int dp) {
            return dpToSp((float) dp);
        }

        public final float sp(float dp) {
            return dpToSp(dp);
        }

        public final float scaleTextSize(int dp) {
            return dpToSp((float) dp);
        }

        public final float scaleTextSize(float dp) {
            return dpToSp(dp);
        }

        public final float scaledTextSize(int dp) {
            return dpToSp((float) dp);
        }

        public final float scaledTextSize(float dp) {
            return dpToSp(dp);
        }

        public final float toTextSize(int dp) {
            return dpToSp((float) dp);
        }

        public final float toTextSize(float dp) {
            return dpToSp(dp);
        }

        public final float toSp(int dp) {
            return dpToSp((float) dp);
        }

        public final float toSp(float dp) {
            return dpToSp(dp);
        }

        public final float toPxSp(int dp) {
            return dpToSp((float) dp);
        }

        public final float toPxSp(float dp) {
            return dpToSp(dp);
        }

        public final float spToPx(int dp) {
            return dpToSp((float) dp);
        }

        public final float spToPx(float dp) {
            return dpToSp(dp);
        }

        public final float textSize(int dp) {
            return dpToSp((float) dp);
        }

        public final float textSize(float dp) {
            return dpToSp(dp);
        }

        public final float fontSize(int dp) {
            return dpToSp((float) dp);
        }

        public final float fontSize(float dp) {
            return dpToSp(dp);
        }

        public final float spToTextSize(int dp) {
            return dpToSp((float) dp);
        }

        public final float spToTextSize(float dp) {
            return dpToSp(dp);
        }

        /**
         * Forwards to dpToSp like the text-size names; no point-based conversion takes place.
         */
        public final float convertPTtoDP(int dp) {
            return dpToSp((float) dp);
        }

        public final float convertPTtoDP(float dp) {
            return dpToSp(dp);
        }

        /**
         * Private, so new instances come only through the public constructor that takes the
         * marker.
         */
        private DensityConverter() {

        }

        /**
         * The marker argument is ignored, so passing null, as the converter field does, is enough.
         */
        public DensityConverter(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
    /**
     * The single instance that every static method and alias field uses.
     */
    @NotNull
    public static final DensityConverter converter = new DensityConverter(null);

    /** The converter under the other names callers use for it. */
    @NotNull
    public static final DensityConverter Companion = converter;
    @NotNull
    public static final DensityConverter instance = converter;
    @NotNull
    public static final DensityConverter INSTANCE = converter;

    /** True when the smallest screen width is at least 600dp; set with densityDpi. */
    public static boolean isTablet;

    /**
     * The static methods below forward to converter the same way: int overloads go to intDpToPx,
     * float overloads go to dpToPx and text-size names go to dpToSp.
     */
    public static int dpToPx(int dp) {
        return converter.intDpToPx(dp);
    }

    public static int dpToPx(float dp) {
        return converter.dpToPx(dp);
    }

    public static int dp(int dp) {
        return converter.intDpToPx(dp);
    }

    public static int dp(float dp) {
        return converter.dpToPx(dp);
    }

    public static int toPixel(int dp) {
        return converter.intDpToPx(dp);
    }

    public static int toPixel(float dp) {
        return converter.dpToPx(dp);
    }

    public static int convertDPtoPX(int dp) {
        return converter.intDpToPx(dp);
    }

    public static int convertDPtoPX(float dp) {
        return converter.dpToPx(dp);
    }

    public static int dip(int dp) {
        return converter.intDpToPx(dp);
    }

    public static int dip(float dp) {
        return converter.dpToPx(dp);
    }

    public static int intDpToPx(int dp) {
        return converter.intDpToPx(dp);
    }

    public static int intDpToPx(float dp) {
        return converter.dpToPx(dp);
    }

    public static int dip2px(int dp) {
        return converter.intDpToPx(dp);
    }

    public static int dip2px(float dp) {
        return converter.dpToPx(dp);
    }

    public static float sp2px(int dp) {
        return converter.dpToSp((float) dp);
    }

    public static float sp2px(float dp) {
        return converter.dpToSp(dp);
    }

    public static int floatDpToPx(int dp) {
        return converter.intDpToPx(dp);
    }

    public static int floatDpToPx(float dp) {
        return converter.dpToPx(dp);
    }

    public static int dpFloatToPx(int dp) {
        return converter.intDpToPx(dp);
    }

    public static int dpFloatToPx(float dp) {
        return converter.dpToPx(dp);
    }

    /**
     * Both overloads reach converter.dpToPxFloat; the float one rounds to whole dp first.
     */
    public static float dpToPxFloat(int dp) {
        return converter.dpToPxFloat(dp);
    }

    public static float dpToPxFloat(float dp) {
        return converter.dpToPxFloat(dp);
    }

    public static float sp(int dp) {
        return converter.dpToSp((float) dp);
    }

    public static float sp(float dp) {
        return converter.dpToSp(dp);
    }

    public static float scaledTextSize(int dp) {
        return converter.dpToSp((float) dp);
    }

    public static float scaledTextSize(float dp) {
        return converter.dpToSp(dp);
    }

    public static float scaleTextSize(int dp) {
        return converter.dpToSp((float) dp);
    }

    public static float scaleTextSize(float dp) {
        return converter.dpToSp(dp);
    }

    public static float toTextSize(int dp) {
        return converter.dpToSp((float) dp);
    }

    public static float toTextSize(float dp) {
        return converter.dpToSp(dp);
    }

    public static float textSize(int dp) {
        return converter.dpToSp((float) dp);
    }

    public static float textSize(float dp) {
        return converter.dpToSp(dp);
    }

    public static float fontSize(int dp) {
        return converter.dpToSp((float) dp);
    }

    public static float fontSize(float dp) {
        return converter.dpToSp(dp);
    }

    public static float spToTextSize(int dp) {
        return converter.dpToSp((float) dp);
    }

    public static float spToTextSize(float dp) {
        return converter.dpToSp(dp);
    }

    public static float spToPx(int dp) {
        return converter.dpToSp((float) dp);
    }

    public static float spToPx(float dp) {
        return converter.dpToSp(dp);
    }

    public static float dpToSp(int dp) {
        return converter.dpToSp((float) dp);
    }

    public static float dpToSp(float dp) {
        return converter.dpToSp(dp);
    }

    public static float convertPTtoDP(int dp) {
        return converter.dpToSp((float) dp);
    }

    public static float convertPTtoDP(float dp) {
        return converter.dpToSp(dp);
    }

    /**
     * Must run before any conversion can return a nonzero value; each call replaces the shared
     * context and metrics for every later conversion.
     */
    public DisplayHelper(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        appContext = context;

        // Fills the shared displayMetrics in place from the context's default display, found
        // through Anko's window manager lookup.
        org.jetbrains.anko.ServicesKt.getWindowManager(context).getDefaultDisplay().getMetrics(displayMetrics);

        densityDpi = displayMetrics.densityDpi;
        // Compares 600 against smallestScreenWidthDp, the narrower screen side in dp, so rotating
        // the device does not change the result.
        isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        // Logs an integer resource next to the density values read above; nothing from it is
        // stored.
        Timber.d("data read id: %s density: %s densityDpi: %s ",
                Integer.valueOf(AppResources.INSTANCE.getInteger(R.integer.discrimination_value)),
                Float.valueOf(displayMetrics.density), Integer.valueOf(displayMetrics.densityDpi));
    }

    /**
     * Null until the constructor has run.
     */
    public static final Context getAppContext() {
        return appContext;
    }

    /**
     * 0 until the constructor has run.
     */
    public static final int getDensityDpi() {
        return densityDpi;
    }
}
