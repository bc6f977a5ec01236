package com.garbetra.util;

import android.content.Context;

import com.garbetra.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Class with some methods that deal with strings and text
 */
public class StringUtil {

    private final static long HOUR = 3600 * 1000;
    private final static long DAY = 3600 * 1000 * 24;
    /**
     * Shared formatter for full month names in the default locale, which is read when the class
     * loads.
     */
    private final static SimpleDateFormat SDF = new SimpleDateFormat("MMMM", Locale.getDefault());

    /**
     * Substitutes arguments in a string using the {@code pluralResId} as the base string
     *
     * @param context    the context, optional, used for reading string resources
     * @param pluralResId the {@code plural} string resource
     * @param num         the number to be formatted
     * @return a {@code String}, the formatted string
     */
    public static CharSequence plural(Context context, int pluralResId, int num) {
        String txt = "";

        if (context != null) {
            // num is passed twice: once to choose the plural form and once as the format argument.
            txt = context.getResources().getQuantityString(pluralResId, num, num);
        }

        return txt;
    }

    /**
     * Builds an string like <b>Expire in x days.</b>
     *
     * The built string is based on the plural string from resources.
     *
     * Plural string resource name is {@code plurals/expire_in_N_days}
     *
     * @param context the context
     * @param date    the end date in Date format
     * @return the formatted {@code String}
     */
    public static CharSequence expires(Context context, Date date) {

        // Returns null when the context or the date is null.
        CharSequence lbl = null;

        if (context != null && date != null) {

            Calendar endDate = Calendar.getInstance();
            endDate.setTime(date);

            int endHour = endDate.get(Calendar.HOUR_OF_DAY);
            int endMin = endDate.get(Calendar.MINUTE);
            int endSec = endDate.get(Calendar.SECOND);

            // A bare date (00:00:00) runs to 23:59:59 of that day; a real time such as 12:00:00
            // stays as it is.
            if (endHour == 0 && endMin == 0 && endSec == 0) {
                endHour = 23;
                endMin = 59;
                endSec = 59;
            }

            endDate.set(Calendar.HOUR_OF_DAY, endHour);
            endDate.set(Calendar.MINUTE, endMin);
            endDate.set(Calendar.SECOND, endSec);

            long currTs = System.currentTimeMillis();
            long endTs = endDate.getTimeInMillis();
            // Long division truncates before Math.round, so 36 hours left gives 1, and any time
            // under a day gives 0. A past date gives a negative count or 0.
            int days = Math.round((endTs - currTs) / DAY);

            lbl = plural(context, R.plurals.expire_in_N_days, days);
        }

        return lbl;
    }


    /**
     * monthNumber is 1-based, because Calendar.MONTH counts from 0. The year comes from the
     * current date. The first letter is uppercased because some locales return lowercase month
     * names.
     */
    public static String getMonthName(int monthNumber){
        Calendar c = Calendar.getInstance();
        // The first day exists in every month, so today's day cannot roll it into the next one.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, monthNumber-1);
        StringBuilder monthName = new StringBuilder(SDF.format(c.getTime()));
        String cap = monthName.substring(0, 1).toUpperCase();
        return monthName.replace(0, 1, cap).toString();
    }

}
