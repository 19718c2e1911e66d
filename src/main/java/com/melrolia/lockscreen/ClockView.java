package com.melrolia.lockscreen;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The lock screen's clock: the time in clock_text and, in 12-hour mode, the am/pm marker in am_pm.
 */
public class ClockView extends RelativeLayout {
    private static final String M12 = "h:mm";
    private static final String M24 = "kk:mm";
    private TextView mTimeView;
    private TextView mAmPmView;

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTimeView = (TextView) findViewById(R.id.clock_text);
        mAmPmView = (TextView) findViewById(R.id.am_pm);
    }

    public void updateTime() {
        Calendar calendar = Calendar.getInstance();
        boolean is24 = DateFormat.is24HourFormat(getContext());
        mTimeView.setText(DateFormat.format(is24 ? M24 : M12, calendar));
        if (is24) {
            mAmPmView.setVisibility(View.GONE);
        } else {
            mAmPmView.setText(new DateFormatSymbols().getAmPmStrings()[calendar.get(Calendar.AM_PM)]);
            mAmPmView.setVisibility(View.VISIBLE);
        }
    }
}
