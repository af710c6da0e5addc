/*
 * Turns message timestamps into display text that gets coarser with age, and turns second counts
 * into clock-style durations. getLong and getShort both delegate to get, which compares the
 * calendar year and day of year of now and of the message in the device zone, then picks one of
 * four patterns. The flag only decides whether seconds or the time of day are included.
 */
package com.telmenex.vkfastmessenger.utils;

import com.telmenex.vkfastmessenger.MApplication;
import com.telmenex.vkfastmessenger.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class MessageDateFormat {

    /**
     * Full form: today's messages show seconds, and dates before yesterday also carry the time of
     * day after the date.
     */
    public static String getLong(Date messageDate) {
        return get(messageDate, false);
    }

    /**
     * Compact form: today drops seconds, and older dates drop the time, so a message from an
     * earlier year shows only day, abbreviated month and four-digit year.
     */
    public static String getShort(Date messageDate) {
        return get(messageDate, true);
    }

    public static String getAudioDuration(int sec){
        String result;
        // Both forms are rendered in UTC, which has no offset, so they show the raw duration: 3600
        // s reads as hour 01 in every device zone.
        if(sec >= 3600){
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            result = simpleDateFormat.format(new Date(sec * 1000));
        }else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            result = simpleDateFormat.format(new Date(sec * 1000));
        }
        return result;
    }

    /**
     * Cases are tried in order: today, yesterday, same year, older. The yesterday label comes from
     * app string resources, so MApplication must be able to supply resources before this runs.
     */
    private static String get(Date messageDate, boolean isShort) {
        Date nowDate = new Date();

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(nowDate);
        int nowYear = calendar.get(Calendar.YEAR);
        int nowDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        // The same calendar is reused for the message date, so the getActualMaximum call below
        // measures the message's year and gives 365 or 366.
        calendar.setTime(messageDate);
        int messageYear = calendar.get(Calendar.YEAR);
        int messageDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

        SimpleDateFormat simpleDateFormat;
        String result;
        if (nowYear == messageYear && nowDayOfYear == messageDayOfYear) {
            String pattern = isShort ? "HH:mm" : "HH:mm:ss";
            simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            result = simpleDateFormat.format(messageDate);
        } else if ((nowYear == messageYear && nowDayOfYear - 1 == messageDayOfYear) || (nowYear - 1 == messageYear
                && nowDayOfYear == 1 && messageDayOfYear == calendar.getActualMaximum(Calendar.DAY_OF_YEAR))) {
            // Both forms show the time of day after the label; only the label resource differs.
            int resId = isShort ? R.string.datetime_yesterday_short : R.string.datetime_yesterday_long;
            result = MApplication.getAppResources().getString(resId) + ", ";
            simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            result += simpleDateFormat.format(messageDate);
        } else if (nowYear == messageYear) {
            String pattern = isShort ? "d-MMM" : "d-MMM, HH:mm";
            simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            result = simpleDateFormat.format(messageDate);
        } else {
            String pattern = isShort ? "d-MMM-yyyy" : "d-MMM-yyyy, HH:mm";
            simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            result = simpleDateFormat.format(messageDate);
        }
        return result;
    }

}
