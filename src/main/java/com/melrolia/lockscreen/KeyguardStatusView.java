/*
 * Lockscreen status block that shows a clock, a weekday date and owner info. In China locale mode
 * it adds a clock and date for the fixed GMT+8 zone. onFinishInflate looks up the child views and
 * loads the date format strings, then calls refresh. refresh runs again on time changes and when
 * the keyguard becomes visible, through mInfoCallback, which is registered on attach and removed
 * on detach. Text is uppercased when KeyguardViewManager.USE_UPPER_CASE is set, except in the
 * owner info view.
 */
package com.melrolia.lockscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.UserHandle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.android.internal.policy.impl.keyguard.KeyguardUpdateMonitor;
import com.android.internal.policy.impl.keyguard.KeyguardUpdateMonitorCallback;
import com.android.internal.policy.impl.keyguard.KeyguardViewManager;
import com.android.internal.widget.LockPatternUtils;
import com.melrolia.lockscreen.util.Utilities;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class KeyguardStatusView extends GridLayout {

    public static final int ALARM_ICON = android.R.drawable.ic_lock_idle_alarm;
    public static final int BATTERY_LOW_ICON = 0;
    public static final int CHARGING_ICON = 0;
    public static final int LOCK_ICON = 0;
    private static final boolean DEBUG = false;
    private static final String TAG="KeyguardStatusView";
    // Time formats for 12 and 24 hour modes. The am/pm marker is shown separately.
    private static final String M12 = "h:mm";
    private static final String M24 = "kk:mm";

    /**
     * The font file is read from the system fonts path and is used only for the GMT+8 clock.
     */
    private static final String ANDROID_CLOCK_FONT_FILE = "/system/fonts/AndroidClock.ttf";
    private ClockView mClockView;
    //用于显示日期的标识
    private TextView mDateView;
    private TextView mChinaClock;
    private TextView mChinaDate;
    //所有者的信息
    private TextView mOwnerInfoView;
    private TextView mChinaAMPM;
    // date
    private CharSequence mDateFormatString;
    private CharSequence mWeekdayDateFormatString;
    /**
     * Read by getOwnerInfo for the current user.
     */
    private LockPatternUtils mLockPatternUtils = new LockPatternUtils(getContext());
    private KeyguardUpdateMonitorCallback mInfoCallback = new KeyguardUpdateMonitorCallback() {

        @Override
        public void onTimeChanged() {
            refresh();
        }

        @Override
        public void onKeyguardVisibilityChanged(boolean showing) {
            if (showing) {
                refresh();
            }
        }
    };


    public KeyguardStatusView(Context context) {
        this(context, null, 0);
    }

    public KeyguardStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyguardStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The view lookups must finish before refresh is called, because refresh and its helpers
        // dereference every one of them.
        super.onFinishInflate();
        Resources res = getContext().getResources();


        mDateFormatString = res.getText(R.string.abbrev_month_day_no_year);
        mWeekdayDateFormatString = res.getText(R.string.abbrev_wday_month_day_no_year);
        mDateView = (TextView) findViewById(R.id.date);
        mOwnerInfoView = (TextView) findViewById(R.id.owner_info);
        mClockView = (ClockView) findViewById(R.id.clock_view);
        mChinaClock = (TextView) findViewById(R.id.china_clock_text);
        mChinaAMPM = (TextView) findViewById(R.id.china_am_pm);
        mChinaDate = (TextView) findViewById(R.id.china_date);
        // A TextView must be in the selected state for marquee scrolling, if its layout requests
        // it.
        mOwnerInfoView.setSelected(true);
        // Use the android.device clock font
        // Loaded from the system fonts path on every inflate and applied only to the China clock.
        Typeface androidClockFont = Typeface.createFromFile(ANDROID_CLOCK_FONT_FILE);
        mChinaClock.setTypeface(androidClockFont);

        refresh();
    }

    /**
     *更新时间和日期
     */
    protected void refresh() {
        mClockView.updateTime();
        refreshDate();
        refreshOwnerInfo();
        //在中国模式下另外显示中国时间
        if (Utilities.isLocaleChinaMode()) {
            refreshChinaTime();
        }

    }

    /**
     * A null or empty owner string hides the view entirely instead of showing blank text.
     */
    void refreshOwnerInfo() {
        String ownerInfo = getOwnerInfo();
        if (!TextUtils.isEmpty(ownerInfo)) {
            maybeSetUpperCaseText(mOwnerInfoView, ownerInfo);
            mOwnerInfoView.setVisibility(View.VISIBLE);
        } else {
            mOwnerInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * A new Date is formatted in the device's default time zone, using the weekday variant of the
     * format.
     */
    void refreshDate() {
        maybeSetUpperCaseText(mDateView,
                            DateFormat.format(mWeekdayDateFormatString, new Date()));
    }

    /**
     * 更新中国时钟
     */
    void refreshChinaTime() {
        // Raw offsets ignore daylight saving. Any device zone at UTC+8 hides the extra clock,
        // while a zone at UTC+9 would show it with GMT+8 time.
        if (TimeZone.getDefault().getRawOffset() == TimeZone.getTimeZone("GMT+8:00").getRawOffset()) {
            Log.d("kgdev", "refreshChinaTime gone" );
            mChinaClock.setVisibility(View.GONE);
            mChinaAMPM.setVisibility(View.GONE);
            mChinaDate.setVisibility(View.GONE);
        } else {
            Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));

            CharSequence chinaTime =maybeSetUpperCaseText(getChinaTime());
            // mDateFormatString, the variant without the weekday, is used here. The main date line
            // uses mWeekdayDateFormatString.
            CharSequence chinaDate = maybeSetUpperCaseText(DateFormat.format(mDateFormatString, time));

            mChinaClock.setText(chinaTime);
            mChinaDate.setText(
                               getContext().getResources().getText(R.string.keyguard_china_time_zone)+ " " +chinaDate);
            mChinaClock.setVisibility(View.VISIBLE);
            // getChinaAMPM returns null in 24-hour mode, and the marker view is then hidden.
            if(getChinaAMPM()!=null){
            mChinaAMPM.setText(getChinaAMPM());
            mChinaAMPM.setVisibility(View.VISIBLE);
            } else {
                mChinaAMPM.setVisibility(View.GONE);
            }
            mChinaDate.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        KeyguardUpdateMonitor.getInstance (mContext).registerCallback (mInfoCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        KeyguardUpdateMonitor.getInstance (mContext).removeCallback (mInfoCallback);
    }

    public int getAppWidgetId() {
        return -2;
    }


    /**
     * Only owner_info is exempt from uppercasing. Null text is passed through as null.
     */
    private void maybeSetUpperCaseText(TextView textField, CharSequence text) {
        if (KeyguardViewManager.USE_UPPER_CASE && (textField.getId() != R.id.owner_info)) {
            textField.setText(text != null ? text.toString().toUpperCase() : null);
        } else {
            textField.setText(text);
        }
    }

    /**
     * This overload returns the possibly uppercased text instead of setting it on a view.
     */
    private CharSequence maybeSetUpperCaseText(CharSequence textField) {
        if (KeyguardViewManager.USE_UPPER_CASE) {
            return textField != null ? textField.toString().toUpperCase() : null;
        } else {
            return textField;
        }
    }

    /**
     * Formats the current GMT+8 time using the user's 24-hour setting. Example: 13:05 in GMT+8
     * gives "1:05" in 12-hour mode and "13:05" in 24-hour mode.
     */
    private CharSequence getChinaTime() {
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        //制订时钟格式
        String format = DateFormat.is24HourFormat(getContext()) ? M24 : M12;
        return DateFormat.format(format, time);

    }
    /**
     * Returns null in 24-hour mode. Otherwise it returns the default locale's AM or PM string,
     * chosen by the GMT+8 calendar's AM_PM field, where 0 means AM.
     */
    private CharSequence getChinaAMPM() {
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        //制订时钟格式
        String format = DateFormat.is24HourFormat(getContext()) ? M24 : M12;
       // The reference comparison holds because format is always one of the two constants. AM/PM
       // strings come from the default locale.
       if(format==M12){
        String ampm[] = new DateFormatSymbols().getAmPmStrings();
        return time.get(Calendar.AM_PM) == 0 ? ampm[0] : ampm[1];
    }
       else{return null;}
    }


    /**
     * Returns null when owner info is disabled for the current user, which refreshOwnerInfo treats
     * as hidden.
     */
    private String getOwnerInfo() {
        String info = null;
        final boolean ownerInfoEnabled = mLockPatternUtils.isOwnerInfoEnabled(UserHandle.myUserId());
        if (ownerInfoEnabled) {
            info = mLockPatternUtils.getOwnerInfo(UserHandle.myUserId());
        }
        return info;
    }


}
