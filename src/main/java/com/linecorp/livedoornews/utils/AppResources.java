/*
 * Static helpers that read colors, integers, strings and drawables from app resources, plus a
 * helper that crops a drawable to rounded corners. Most lookups go through the Application
 * returned by LivedoorNews.Companion.getApplication(). When that is null they fall back to 0 or an
 * empty string, so they can be called before it is set and return the fallback. getDrawable
 * instead uses the Context passed in. INSTANCE and Companion are the same object, and the short
 * names color, drawable, integer and string only delegate to the get methods.
 */
package com.linecorp.livedoornews.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.linecorp.livedoornews.app.main.LivedoorNews;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppResources {

    @NotNull
    public static final AppResources INSTANCE = new AppResources();

    @NotNull
    public static final AppResources Companion = INSTANCE;

    private AppResources() {}

    @ColorInt
    public static int getColor(@ColorRes int id){
        Application c = LivedoorNews.Companion.getApplication();
        // The fallback 0, read as an ARGB color, is fully transparent.
        return c != null ? ContextCompat.getColor(c, id) : 0;
    }

    @Nullable
    public static Drawable getDrawable(@NotNull Context con, int id){
        return ResourcesCompat.getDrawable(con.getResources(), id, null);
    }

    public static int getInteger(@IntegerRes int id) {
        Application c = LivedoorNews.Companion.getApplication();
        if (c != null) {
            Resources resources = c.getResources();
            if (resources != null) {
                return resources.getInteger(id);
            }
        }
        return 0;
    }

    @NotNull
    public static String getString(@StringRes int id){
        Application c = LivedoorNews.Companion.getApplication();
        String str = null;

        if (c != null) {
            Resources resources = c.getResources();
            if (resources != null) {
                str = resources.getString(id);
            }
        }
        return str == null ? "" : str;
    }

    @NotNull
    public static String getFormattedString(@StringRes int id, @NotNull Object... formatArgs) {
        Application c = LivedoorNews.Companion.getApplication();
        String str = null;

        if (c != null) {
            Resources resources = c.getResources();
            if (resources != null) {
                // Resources.getString(id, args) formats the resource text with the args the way
                // String.format does. For example, a resource "Page %1$d" with the argument 3
                // gives "Page 3".
                str = resources.getString(id, Arrays.copyOf(formatArgs, formatArgs.length));
            }
        }
        return str == null ? "" : str;
    }

    @NotNull
    public static Bitmap getRoundedBitmap(@DrawableRes int drawResId, float radius) {
        Application c = LivedoorNews.Companion.getApplication();
        Bitmap bg = BitmapFactory.decodeResource(c != null ? c.getResources() : null, drawResId);

        int w = bg.getWidth();
        int h = bg.getHeight();
        Bitmap.Config config = Bitmap.Config.ARGB_8888;

        int width = w;
        int height = h;
        // The result has the same size as the source and uses ARGB_8888 so the corners can be
        // fully transparent. drawARGB with all zeros clears it.
        Bitmap result = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(result);
        canvas.drawARGB(0,0,0,0);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#000000"));

        Rect rect = new Rect(0,0, width, height);
        RectF rectF= new RectF(rect);

        // The opaque black rounded rectangle acts as a mask; only its alpha matters for the next
        // step.
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // SRC_IN keeps source pixels only where the mask is already drawn. So a 100x100 image with
        // radius 10 keeps everything except the four corner areas outside the 10px arcs, which
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(bg,rect,rect,paint);

        return result;
    }

    @NotNull
    public static Bitmap getRoundedBitmap(@DrawableRes int drawResId, int radius) {
        return getRoundedBitmap(drawResId, (float) radius);
    }

    @ColorInt
    public static int color(@ColorRes int id) {
        return getColor(id);
    }

    @Nullable
    public static Drawable drawable(@NotNull Context con, int id) {
        return getDrawable(con, id);
    }

    public static int integer(@IntegerRes int id) {
        return getInteger(id);
    }

    @NotNull
    public static String string(@StringRes int id) {
        return getString(id);
    }
}
