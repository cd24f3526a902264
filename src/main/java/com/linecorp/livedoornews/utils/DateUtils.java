/*
 * Date helpers built on SimpleDateFormat and the resource date-time pattern. formatDigestDatetime
 * and isTargetTimePassed parse a timestamp string and measure it against the current clock. The
 * first produces a now, minutes or hours label; the second hands the threshold test to
 * isPassingMinutes. formatDate and parseDate swallow every exception and return an empty string or
 * null, while isTargetTimePassed rethrows a ParseException unchecked.
 */
package com.linecorp.livedoornews.utils;

import timber.log.Timber;
import com.linecorp.livedoornews.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DateUtils {
    @NotNull
    public static final DateUtils INSTANCE = new DateUtils();

    private DateUtils() {
    }

    @NotNull
    public static String formatDigestDatetime(@NotNull String baseText) {
        Date currentDate = new Date();
        // Mask 0 keeps the resource pattern. A parse failure yields null, and the method then
        // returns an empty string.
        Date postedDate = parseDate$default(INSTANCE, baseText, AppResources.INSTANCE.getString(
                R.string.date_time_format), 0, null);

        String result = "";

        if (postedDate != null) {
            long diffTime = currentDate.getTime() - postedDate.getTime();
            long diffMin = diffTime / 1000 / 60;
            long diffHour = diffMin / 60;

            // Labels overwrite each other from the smallest unit to the largest. For example, 150
            // minutes gives diffMin 150 and diffHour 2, so the result ends as 2 plus the hour
            // suffix. Under one minute, or a future time, the result stays the now label.
            result = AppResources.INSTANCE.getString(R.string.story_digest_datetime_now);

            if (diffMin > 0) {
                result = diffMin + AppResources.INSTANCE.getString(R.string.story_digest_datetime_min_ago);
            }

            if (diffHour > 0) {
                result = diffHour + AppResources.INSTANCE.getString(R.string.story_digest_datetime_hour_ago);
            }
        }

        return result;
    }


    @NotNull
    public static String formatDate(@NotNull Date date, @NotNull String format) {
        try {
            // Uses the default locale, unlike parseDate. An invalid pattern or any other exception
            // yields an empty string.
            return new SimpleDateFormat(format).format(date);
        } catch (Exception e) {
            return "";
        }
    }

    @Nullable
    public static Date parseDate(@NotNull String target, @NotNull String format) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(target);
        } catch (Exception e) {
            return null;
        }
    }

    // format を省略した呼び出し用
    public static Date parseDate$default(DateUtils dateUtils, String target, String format, int mask, Object unused) {
        // Bit 2 of the mask marks the format argument as omitted, and yyyy-MM-dd is substituted.
        if((mask & 2) != 0) {
            format = "yyyy-MM-dd";
        }

        return dateUtils.parseDate(target, format);
    }

    /**
     * Splits the elapsed milliseconds into whole days, hours and minutes for the log, then
     * recombines them. For example, 90,061,000 ms gives 1 day, 1 hour and 1 minute, so 1,501
     * minutes, which is compared inclusively with passingMinutes.
     */
    public static boolean isPassingMinutes(long targetValue, long passingMinutes) {
        Date nowDate = new Date();
        long nowValue = nowDate.getTime();

        long spendedMillis = nowValue - targetValue;
        long spendedDays = spendedMillis / 1000 / 60 / 60 / 24;
        long spendedHour = spendedMillis - (spendedDays * 1000 * 60 * 60 * 24);
        spendedHour = spendedHour / 1000 / 60 / 60;
        long spendedMin = spendedMillis - (spendedDays * 1000 * 60 * 60 * 24) - (spendedHour * 1000 * 60 * 60);

        spendedMin = spendedMin / 1000 / 60;

        String logMessage = "DateUtils isPassingMin target value: %s → %s日　%s時間　%s分 経過";
        Timber.d(logMessage, targetValue, spendedDays, spendedHour, spendedMin);

        long spendedTotalMinutes = (spendedDays * 60 * 24) + (spendedHour * 60) + spendedMin;
        return spendedTotalMinutes >= passingMinutes;
    }

    /**
     * 指定した文字列型日付の時間から呼び出し時までの経過時間が任意の時間以上か調べる
     * @param targetStr 日付文字列
     * @param passingMinutes 何分以上経過しているか調べたい時間
     */
    public static boolean isTargetTimePassed(@NotNull String targetStr, long passingMinutes) {
        String format = AppResources.INSTANCE.getString(R.string.date_time_format);
        try {
            Date targetDate = new SimpleDateFormat(format, Locale.US).parse(targetStr);
            long targetValue = targetDate != null ? targetDate.getTime() : 0;

            return isPassingMinutes(targetValue, passingMinutes);
        } catch (ParseException e) {
            throw rethrow(e);
        }
    }

    public static boolean isPreviousYear(@Nullable Date date) {
        if (date != null) {
            Calendar targetCal = Calendar.getInstance();
            targetCal.setTime(date);

            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(new Date());

            // Any earlier calendar year counts, not only the year immediately before. A null or
            // future date returns false.
            if ((nowCal.get(Calendar.YEAR) - targetCal.get(Calendar.YEAR)) > 0) {
                return true;
            }
        }
        return false;
    }

    // 検査例外を宣言せずに再スローする
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
