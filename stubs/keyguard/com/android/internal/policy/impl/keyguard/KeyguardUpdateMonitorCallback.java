/*
 * Stand-in for the device's keyguard: the callback that the system keyguard's update monitor
 * calls. Only the callbacks that this app overrides are declared.
 */
package com.android.internal.policy.impl.keyguard;

import com.android.internal.telephony.IccCardConstants;

public class KeyguardUpdateMonitorCallback {
    public void onDevicePolicyManagerStateChanged() {
    }

    public void onSimStateChanged(IccCardConstants.State simState) {
    }

    public void onTimeChanged() {
    }

    public void onKeyguardVisibilityChanged(boolean showing) {
    }
}
