/*
 * Converts a timestamp string into a short display label, measured against a supplied current
 * time. The string is parsed with the resource date-time pattern. The result is then either an
 * absolute date, or a count plus an ago suffix taken from the first elapsed-time bucket that
 * contains the difference.
 */
package com.linecorp.livedoornews.utils;

import com.linecorp.livedoornews.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlin.ranges.LongRange;

import org.jetbrains.annotations.NotNull;

public final class DateTextUtils {
    /**
     * 経過時間（秒・分・時間・日前）または日付の表示文字列を返す
     */
    @NotNull
    public static String formatRelativeTime(@NotNull String this_, @NotNull Date current, boolean includeSeconds) {
        Date time;
        try {
            // Parsing under Locale.US keeps it independent of the device locale. A ParseException
            // escapes unchecked through rethrow, which needs no throws clause.
            time = new SimpleDateFormat(AppResources.INSTANCE.getString(R.string.date_time_format), Locale.US).parse(this_);
        } catch (ParseException e) {
            throw rethrow(e);
        }
        // until makes half-open ranges, so getLast is the end minus one: seconds cover 0 to 59,999
        // ms, minutes 60,000 to 3,599,999, hours up to 86,399,999 and days up to 604,799,999.
        LongRange secondsRange = kotlin.ranges.RangesKt.until(0, TimeUnit.SECONDS.toMillis(60L));
        LongRange minutesRange = kotlin.ranges.RangesKt.until(TimeUnit.MINUTES.toMillis(1L), TimeUnit.MINUTES.toMillis(60L));
        LongRange hoursRange = kotlin.ranges.RangesKt.until(TimeUnit.HOURS.toMillis(1L), TimeUnit.HOURS.toMillis(24L));
        LongRange daysRange = kotlin.ranges.RangesKt.until(TimeUnit.DAYS.toMillis(1L), TimeUnit.DAYS.toMillis(7L));

        long elapsedMillis = current.getTime() - (time != null ? time.getTime() : 0L);

        if (time == null) {
            return "";
        }
        // With the flag set, the buckets are skipped and the full Japanese-locale format is
        // returned.
        if (includeSeconds) {
            return new SimpleDateFormat(AppResources.INSTANCE.getString(R.string.date_time_format_locale_jpn), Locale.JAPAN).format(time);
        }
        // Example: 90,000 ms misses this bucket and yields 1 plus the minute suffix below.
        if (secondsRange.getFirst() <= elapsedMillis && elapsedMillis <= secondsRange.getLast()) {
            return TimeUnit.MILLISECONDS.toSeconds(elapsedMillis) + AppResources.INSTANCE.getString(R.string.date_time_seconds_ago);
        }
        if (minutesRange.getFirst() <= elapsedMillis && elapsedMillis <= minutesRange.getLast()) {
            return TimeUnit.MILLISECONDS.toMinutes(elapsedMillis) + AppResources.INSTANCE.getString(R.string.date_time_minute_ago);
        }
        if (hoursRange.getFirst() <= elapsedMillis && elapsedMillis <= hoursRange.getLast()) {
            return TimeUnit.MILLISECONDS.toHours(elapsedMillis) + AppResources.INSTANCE.getString(R.string.date_time_hour_ago);
        }
        if (daysRange.getFirst() <= elapsedMillis && elapsedMillis <= daysRange.getLast()) {
            return TimeUnit.MILLISECONDS.toDays(elapsedMillis) + AppResources.INSTANCE.getString(R.string.date_time_day_ago);
        }
        // Reached for seven days or more, and for a future time, whose negative difference fits no
        // bucket.
        return new SimpleDateFormat(AppResources.INSTANCE.getString(R.string.date_time_format_locale_jpn2), Locale.US).format(time);
    }

    // 検査例外を宣言せずに再スローする
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
