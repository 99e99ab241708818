/*
 * Turns millisecond timestamps into calendar-day differences and short display strings, using the
 * device's default time zone and calendar. dateFormatStr calls daysOfTwo to choose between a today
 * or yesterday label and a full date.
 */
package com.norlevex.wistomapp.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * @Description: 计算两个时间相差的自然天数
     * @param t1    时间1
     * @param t2    时间2
     * @return    时间2所在日期减去时间1所在日期的天数，0为同一天
     */
    public static int daysOfTwo(long t1, long t2) {
        // Compares year and day-of-year fields rather than dividing milliseconds, so two instants
        // on the same local day give 0 whatever their hours.
        Date date1=new Date(t1);
        Date date2=new Date(t2);
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTime(date1);
        int year1 = aCalendar.get(Calendar.YEAR);
        int day1 = aCalendar.get(Calendar.DAY_OF_YEAR);
        aCalendar.setTime(date2);
        int year2 = aCalendar.get(Calendar.YEAR);
        int day2 = aCalendar.get(Calendar.DAY_OF_YEAR);
        // 跨年时补上相隔年份的天数
        for (int year = Math.min(year1, year2); year < Math.max(year1, year2); year++) {
            aCalendar.set(Calendar.YEAR, year);
            int daysInYear = aCalendar.getActualMaximum(Calendar.DAY_OF_YEAR);
            // Example: t1 on day 365 of a 365-day year and t2 on day 1 of the next year. The loop
            // runs once and adds 365, so day2 becomes 366 and the result is 1. When t2 falls in an
            // earlier year, days are subtracted instead and the result is negative.
            day2 += year2 > year1 ? daysInYear : -daysInYear;
        }
        return day2-day1;
    }

    /**
     * 时间格式化：今天、昨天或完整日期
     */
    public static String dateFormatStr(long time){
        // i counts days from time to now, so 1 means yesterday; future times give negative values
        // and, like older ones, fall through to the full date.
        int i = daysOfTwo(time,System.currentTimeMillis());
        String timeStr;
        switch (i){
            case 1:
                timeStr = "昨天 "+new SimpleDateFormat("HH:mm").format(new Date(time));
                break;
            case 0:
                timeStr = "今天 "+new SimpleDateFormat("HH:mm").format(new Date(time));
                break;
            default:
                timeStr = new SimpleDateFormat("yyyy年MM月dd HH:mm").format(new Date(time));
                break;
        }
        return timeStr;
    }

}
