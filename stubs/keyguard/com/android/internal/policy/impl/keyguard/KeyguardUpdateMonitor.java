/*
 * Stand-in for the device's keyguard: the update monitor that the system keyguard shares with its
 * views. It keeps the registered callbacks and hands the time broadcasts on to them as
 * onTimeChanged. This device has no device-management lock and no SIM lock.
 */
package com.android.internal.policy.impl.keyguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

public class KeyguardUpdateMonitor {
    private static KeyguardUpdateMonitor sInstance;
    private final Context mContext;
    private final ArrayList<KeyguardUpdateMonitorCallback> mCallbacks =
            new ArrayList<KeyguardUpdateMonitorCallback>();

    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (KeyguardUpdateMonitorCallback callback
                    : new ArrayList<KeyguardUpdateMonitorCallback>(mCallbacks)) {
                callback.onTimeChanged();
            }
        }
    };

    private KeyguardUpdateMonitor(Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(mTimeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    public static synchronized KeyguardUpdateMonitor getInstance(Context context) {
        // one per application, as the device has; a new application (a new test) gets its own
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new KeyguardUpdateMonitor(context.getApplicationContext());
        }
        return sInstance;
    }

    public void registerCallback(KeyguardUpdateMonitorCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(KeyguardUpdateMonitorCallback callback) {
        mCallbacks.remove(callback);
    }

    public boolean dmIsLocked() {
        return false;
    }

    /**
     * Always false here, where the device's monitor gives true while a SIM card is asking for its
     * PIN or PUK.
     */
    public boolean isSimPinSecure() {
        return false;
    }
}
