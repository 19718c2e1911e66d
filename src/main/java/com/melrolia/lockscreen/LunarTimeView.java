/*
 * Shows the current time, a weekday date, a lunar date and any solar term or festival text. The
 * weekday date uses the default time zone; everything else comes from a Calendar fixed to GMT+8.
 * updateInformation runs after inflation and again on time changes and when the keyguard becomes
 * visible. It is triggered through mInfoCallback, which is registered on attach and removed on
 * detach.
 */
package com.melrolia.lockscreen;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.policy.impl.keyguard.KeyguardUpdateMonitor;
import com.android.internal.policy.impl.keyguard.KeyguardUpdateMonitorCallback;
import com.melrolia.lockscreen.util.LunarUtil;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LunarTimeView extends LinearLayout {
    private static final String M12 = "h:mm";
    private static final String M24 = "kk:mm";
    private CharSequence mDateFormat;
    private Calendar mCalendar;
    private String mFormat;
    private TextView mDate;
    private TextView mTime;
    private TextView mLunarDate;
    private TextView mSolarTerm;
    private TextView mAmPm;

    public LunarTimeView(Context context) {
        this(context, null, 0);
    }

    public LunarTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LunarTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private KeyguardUpdateMonitorCallback mInfoCallback = new KeyguardUpdateMonitorCallback() {
        @Override
        public void onTimeChanged() {
            updateInformation();
        }

        @Override
        public void onKeyguardVisibilityChanged(boolean showing) {
            if (showing) {
                updateInformation();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        KeyguardUpdateMonitor.getInstance(mContext).registerCallback(mInfoCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KeyguardUpdateMonitor.getInstance(mContext).removeCallback(mInfoCallback);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDate = (TextView) findViewById(R.id.date);
        mTime = (TextView) findViewById(R.id.time);
        mLunarDate = (TextView) findViewById(R.id.lunar_date);
        mSolarTerm = (TextView) findViewById(R.id.solar_term);
        mAmPm = (TextView) findViewById(R.id.ampm);
        // Created once in the GMT+8 zone and reused. updateInformation moves it to the current
        // instant on every call.
        mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        mDateFormat=getResources().getText(R.string.abbrev_wday_month_day_no_year);
        updateInformation();
    }

    private void updateInformation() {
        Date date = new Date();//获取时间
        // The am/pm label appears only in 12-hour mode.
        boolean is24Hour = DateFormat.is24HourFormat(getContext());//判断时间格式
        // Because the calendar is reused, it must be set to now before formatting, or it would
        // show the time of the previous update.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mFormat = is24Hour ? M24 : M12;//制订时钟格式
        CharSequence newTime = DateFormat.format(mFormat, mCalendar);//获取时间
        // AM/PM strings come from the default locale. Index 0 is AM and index 1 is PM.
        String ampm[] = new DateFormatSymbols().getAmPmStrings();
        // Update the time text.
        if (!TextUtils.isEmpty(newTime)) {
            mTime.setText(newTime);
        }
        // Update am/pm if needed.
        if (!is24Hour) {
            if (mCalendar.get(Calendar.AM_PM) == Calendar.AM) {
                     mAmPm.setText(ampm[0]);
                  } else {
                      mAmPm.setText(ampm[1]);
            }
            mAmPm.setVisibility(VISIBLE);
        } else {
            mAmPm.setVisibility(GONE);
        }
        // Unlike the time, this date is formatted from a Date in the device's default zone.
        mDate.setText(DateFormat.format(mDateFormat, date));
        mLunarDate.setText(LunarUtil.getLunarDateString(mCalendar));
        // Calendar.MONTH is zero-based, hence the +1. The code reads indexes 0 to 3, so the
        // returned array needs at least four entries.
        String strings[] = LunarUtil.getLunarFestivalChineseString(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)+1, mCalendar.get(Calendar.DAY_OF_MONTH));
        // The label is cleared first so that text from an earlier call does not persist when
        // nothing is found.
        mSolarTerm.setText("");
        // Example: {"A", "solar_term", "", "B"} produces "A,B", because empty entries are skipped
        // when joining indexes 0, 2 and 3 with commas.
        if (!TextUtils.isEmpty(strings[1]) && strings[1].equalsIgnoreCase("solar_term")) {
            String newString = null;
            if (!TextUtils.isEmpty(strings[0])) {
                newString = strings[0];
            }

            if (!TextUtils.isEmpty(strings[2])) {
                if (!TextUtils.isEmpty(newString)) {
                    newString = newString + "," + strings[2];
                } else {
                    newString = strings[2];
                }
            }

            if (!TextUtils.isEmpty(strings[3])) {
                if (!TextUtils.isEmpty(newString)) {
                    newString = newString + "," + strings[3];
                } else {
                    newString = strings[3];
                }
            }
            // If all three entries are empty, or the kind is not solar_term, mSolarTerm stays empty.
            if (!TextUtils.isEmpty(newString)) {
                mSolarTerm.setText(newString);
            }
        }
    }
}
