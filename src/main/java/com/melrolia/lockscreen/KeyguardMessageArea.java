package com.melrolia.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The message line of a lock-screen view, found by the id keyguard_message_area.
 */
public class KeyguardMessageArea extends TextView {

    public KeyguardMessageArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drives the message area of a view; a view without one makes every call a no-op.
     */
    public static class Helper implements SecurityMessageDisplay {
        private final KeyguardMessageArea mMessageArea;

        public Helper(View v) {
            mMessageArea = (KeyguardMessageArea) v.findViewById(R.id.keyguard_message_area);
        }

        @Override
        public void showBouncer(int duration) {
            if (mMessageArea != null) {
                mMessageArea.animate().alpha(1f).setDuration(duration);
            }
        }

        @Override
        public void hideBouncer(int duration) {
            if (mMessageArea != null) {
                mMessageArea.animate().alpha(0f).setDuration(duration);
            }
        }
    }
}
