/*
 * Turns timestamps into short display strings relative to the current day and year, and counts
 * whole days between two instants. checkDate finds local midnight today by formatting now as
 * yyyy-MM-dd and parsing it back, then sorts a time into today, yesterday, the day before, this
 * year or other. getFormatDate and the isX helpers both build on that code. formatDisplayTime does
 * its own similar sorting from a parsed date string. The shared SimpleDateFormat constants back
 * getTime.
 */
package com.quariria.show.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * One day is 86,400,000 ms and two days 172,800,000 ms; both products fit in int before
     * widening to long.
     */
    static final long MILLIS_1_DAY = 24 * 60 * 60 * 1000;
    static final long MILLIS_2_DAY = 2 * 24 * 60 * 60 * 1000;

    private DateUtils() {
    }

    /**
     * Counts calendar days by cutting each instant to local midnight through a yyyy-MM-dd
     * format-and-parse round trip, then rounding the gap over one day, so a 23- or 25-hour day
     * still yields a whole number. Example: 23:50 on one day and 00:10 on the next give 1, not 0.
     * Returns -1 if parsing fails.
     */
    public static int getDayDiff(long dateAfter, long dateBefore) {

        long result = -1;

        String pattern2 = "yyyy-MM-dd";

        SimpleDateFormat dateFormat2 = new SimpleDateFormat(pattern2);

        String afterDate = dateFormat2.format(new Date(dateAfter));
        String beforeDate = dateFormat2.format(new Date(dateBefore));
        try {
            dateAfter = dateFormat2.parse(afterDate).getTime();
            dateBefore = dateFormat2.parse(beforeDate).getTime();
            result = Math.round((dateAfter - dateBefore) / (double) MILLIS_1_DAY);
        } catch (Exception e) {
        }

        return (int) result;
    }
    /**
     * Tests today, yesterday, the day before and this year in that order and falls back to a
     * two-digit-year pattern; each isX call runs checkDate again and reads the clock anew.
     */
    public static String getFormatDate(long time) {
        Date date=new Date(time);
        //(今天 00：00 - 今天 23：59)
        if (isToday(time)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        //昨天 (昨天 00：00 - 昨天 23：59)
        if (isYeaterday(time)) {
            // Chinese characters are not pattern letters, so SimpleDateFormat copies them through
            // as literal text before the time.
            return new SimpleDateFormat("昨天 HH:mm", Locale.getDefault()).format(date);
        }

        //前天 (前天 00：00 - 前天 23：59)
        if (isBeforeDay(time)) {
            return new SimpleDateFormat("前天 HH:mm", Locale.getDefault()).format(date);
        }

        //其他（今年） ( MM-dd HH:mm)
        if (isThisYear(time)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(date);
        }

        //其他（其他年）( yy-MM-dd HH:mm )
        return new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    public static boolean isYeaterday(long time) {
        return checkDate(time) == YESTERDAY;
    }

    public static boolean isToday(long time) {
        return checkDate(time) == TODAY;
    }

    public static boolean isBeforeDay(long time) {
        return checkDate(time) == BEFORE_YESTERDAY;
    }

    public static boolean isThisYear(long time) {
        return checkDate(time) == THIS_YEAR;
    }

    public static boolean isOtherDay(long time) {
        return checkDate(time) == OTHER;
    }

    public final static byte TODAY = 1;
    public final static byte YESTERDAY = 2;
    public final static byte BEFORE_YESTERDAY = 3;
    public final static byte THIS_YEAR = 4;
    public final static byte OTHER = 5;

    /**
     * Returns one of the byte codes above. Any time at or after today's local midnight counts as
     * TODAY, future times included. A gap of up to one day, inclusive, is YESTERDAY, so yesterday
     * 00:00 exactly still lands there; up to two days is BEFORE_YESTERDAY.
     */
    public static byte checkDate(long time) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date tempDate = null;
        try {
            tempDate = format.parse(format.format(new Date()));
        } catch (ParseException e) {
        }
        // If today's midnight cannot be parsed, every time is treated as OTHER.
        if (tempDate == null) {
            return OTHER;
        }
        long todayMillis = tempDate.getTime();
        if (todayMillis - time <= 0) {//今天
            return TODAY;
        }
        if (todayMillis - time > 0 && todayMillis - time <= MILLIS_1_DAY) {//昨天
            return YESTERDAY;
        }
        if (todayMillis - time > 0 && todayMillis - time <= MILLIS_2_DAY) {//前天
            return BEFORE_YESTERDAY;
        }
        // Compares the first four characters, the year, of the time and of now.
        final String spYear = format.format(new Date(time)).substring(0, 4);
        final String spNowY = format.format(new Date()).substring(0, 4);
        if (spYear.equals(spNowY)) {//同一年
            return THIS_YEAR;
        }
        return OTHER;
    }

    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat(
            "yyyy-MM-dd");

    /**
     * 格式化显示时间
     *
     * @param strtime   "yyyy-MM-dd HH:mm:ss"
     * @param strformat "yyyy-MM-dd HH:mm:ss"
     * @return
     */
    public static String formatDisplayTime(String strtime, String strformat) {
        // Returns an empty string for a null time or for any parse failure.
        String strTime = "";
        long tDay = 60 * 1000 * 60 * 24;
        long beforeDay = tDay * 2;
        if (StringUtil.isEmpty(strformat)) {
            strformat = "yyyy-MM-dd HH:mm:ss";
        }
        if (strtime == null) return strTime;
        try {
            Date tDate = new SimpleDateFormat(strformat).parse(strtime);
            Date tempDate = new Date();
            //今年的时间戳
            SimpleDateFormat dfYear = new SimpleDateFormat("yyyy");
            //今天零点的时间戳
            SimpleDateFormat dfCurrent = new SimpleDateFormat("yyyy-MM-dd");
            // Cuts now down to 1 January of this year and to today's midnight by formatting and
            // reparsing; befoDay and beforeday sit one and two days before that midnight.
            Date curDate = new Date(dfYear.parse(dfYear.format(tempDate)).getTime());
            Date curDay = new Date(dfCurrent.parse(dfCurrent.format(tempDate)).getTime());
            Date befoDay = new Date(curDay.getTime() - tDay);
            Date beforeday = new Date(curDay.getTime() - beforeDay);

            if (tDate != null) {
                long dealTime = tempDate.getTime() - tDate.getTime();
                SimpleDateFormat dfs = new SimpleDateFormat("MM-dd HH:mm");
                // Strict before/after tests leave exact midnights out of the relative cases:
                // yesterday 00:00 is not after befoDay and today 00:00 is not after curDay, so
                // both fall to the MM-dd HH:mm form.
                if (tDate.before(curDate)) {//今年之前 显示 yy-MM-dd HH:mm

                    dfs = new SimpleDateFormat("yy-MM-dd HH:mm");
                    strTime = dfs.format(tDate);

                } else if ((dealTime < tDay) && (tDate.after(curDay))) {// 今天 显示 19:12
                    dfs = new SimpleDateFormat("HH:mm");
                    strTime = dfs.format(tDate);

                } else if (tDate.after(befoDay) && (tDate.before(curDay))) {
                    //1天以前 ，2天以内 昨天
                    dfs = new SimpleDateFormat("HH:mm");
                    // No space is put between the prefix and the time, unlike getFormatDate.
                    strTime = "昨天" + dfs.format(tDate);

                } else if (tDate.after(beforeday) && tDate.before(befoDay)) {
                    // 2天以前 ，三天以内	前天
                    dfs = new SimpleDateFormat("HH:mm");
                    strTime = "前天" + dfs.format(tDate);

                } else {
                    //1年以内 3天以前   06-23 14:00
                    strTime = dfs.format(tDate);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strTime;
    }


    /**
     * Formats with the given formatter; the one-argument overload passes DEFAULT_DATE_FORMAT.
     */
    public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(timeInMillis));
    }

    /**
     * 例如：2010-12-01 23:15:06
     */
    public static String getTime(long timeInMillis) {
        return getTime(timeInMillis, DEFAULT_DATE_FORMAT);
    }

}
