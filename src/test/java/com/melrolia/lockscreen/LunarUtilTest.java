/*
 * Checks LunarUtil against known dates: a Gregorian date is turned into a lunar month-and-day
 * string, and a festival lookup returns four strings (lunar festival, solar_term marker, solar
 * term name, Gregorian holiday), all empty on an ordinary day.
 */
package com.melrolia.lockscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.melrolia.lockscreen.util.LunarUtil;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The lunar line's rules, checked against published Chinese calendar dates.
 */
public class LunarUtilTest {

    /**
     * Takes a 1-based month and subtracts one because GregorianCalendar counts months from zero,
     * so (2024, 2, 10) is 10 February 2024.
     */
    private static String lunarDate(int year, int month, int day) {
        return LunarUtil.getLunarDateString(new GregorianCalendar(year, month - 1, day));
    }

    @Test
    public void lunarDatesIncludingALeapMonth() {
        assertEquals("正月初一", lunarDate(2024, 2, 10));
        assertEquals("腊月廿九", lunarDate(2025, 1, 28));
        // 2023 has a leap second month: 21 March is the thirtieth of the second month, and the
        // next day opens the leap month.
        assertEquals("二月三十", lunarDate(2023, 3, 21));
        assertEquals("闰二月初一", lunarDate(2023, 3, 22));
        assertEquals("八月十五", lunarDate(2024, 9, 17));
    }

    @Test
    public void festivalsAndSolarTermsMarkTheDay() {
        assertArrayEquals(new String[] {"春节", "solar_term", "", ""},
                LunarUtil.getLunarFestivalChineseString(2024, 2, 10));
        assertArrayEquals(new String[] {"", "solar_term", "冬至", ""},
                LunarUtil.getLunarFestivalChineseString(2024, 12, 21));
        assertArrayEquals(new String[] {"", "solar_term", "", "国庆节"},
                LunarUtil.getLunarFestivalChineseString(2025, 10, 1));
        assertArrayEquals(new String[] {"", "", "", ""},
                LunarUtil.getLunarFestivalChineseString(2024, 3, 13));
    }
}
