package com.melrolia.lockscreen.util;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.List;

/**
 * The Chinese lunar calendar of a Gregorian day: its lunar date, solar term and festivals.
 */
public class LunarUtil {
    private static final String KIND_SOLAR_TERM = "solar_term";

    /**
     * The lunar month and day of the calendar's date, e.g. 冬月廿五; a leap month starts with 闰.
     */
    public static String getLunarDateString(Calendar calendar) {
        Lunar lunar = Solar.fromYmd(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)).getLunar();
        return lunar.getMonthInChinese() + "月" + lunar.getDayInChinese();
    }

    /**
     * For the Gregorian day year-month-day (month 1-12): {lunar festival, kind, solar term,
     * Gregorian festival}, each "" when the day has none. kind is KIND_SOLAR_TERM when any of the
     * three names is set, else "".
     */
    public static String[] getLunarFestivalChineseString(int year, int month, int day) {
        Solar solar = Solar.fromYmd(year, month, day);
        Lunar lunar = solar.getLunar();
        String lunarFestival = first(lunar.getFestivals());
        String solarTerm = lunar.getJieQi();
        String solarFestival = first(solar.getFestivals());
        boolean any = !lunarFestival.isEmpty() || !solarTerm.isEmpty() || !solarFestival.isEmpty();
        return new String[] {lunarFestival, any ? KIND_SOLAR_TERM : "", solarTerm, solarFestival};
    }

    private static String first(List<String> names) {
        return names.isEmpty() ? "" : names.get(0);
    }
}
