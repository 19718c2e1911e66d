package com.melrolia.lockscreen;

import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The bouncer of a lock-screen view: its content fades, its frame and its message stand out.
 */
public class KeyguardSecurityViewHelper {

    public static void showBouncer(SecurityMessageDisplay securityMessageDisplay,
            View fadeView, Drawable bouncerFrame, int duration) {
        setBouncer(securityMessageDisplay, fadeView, bouncerFrame, duration, true);
    }

    public static void hideBouncer(SecurityMessageDisplay securityMessageDisplay,
            View fadeView, Drawable bouncerFrame, int duration) {
        setBouncer(securityMessageDisplay, fadeView, bouncerFrame, duration, false);
    }

    private static void setBouncer(SecurityMessageDisplay securityMessageDisplay,
            View fadeView, Drawable bouncerFrame, int duration, boolean show) {
        if (securityMessageDisplay != null) {
            if (show) {
                securityMessageDisplay.showBouncer(duration);
            } else {
                securityMessageDisplay.hideBouncer(duration);
            }
        }
        if (fadeView != null) {
            ObjectAnimator.ofFloat(fadeView, "alpha", show ? 0f : 1f).setDuration(duration).start();
        }
        if (bouncerFrame != null) {
            ObjectAnimator.ofInt(bouncerFrame, "alpha", show ? 255 : 0).setDuration(duration).start();
        }
    }
}
