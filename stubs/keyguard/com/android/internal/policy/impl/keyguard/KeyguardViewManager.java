/*
 * Stand-in for the device's keyguard: the view manager's switch for upper-case status text.
 */
package com.android.internal.policy.impl.keyguard;

public class KeyguardViewManager {
    public static final boolean USE_UPPER_CASE = false;
}
