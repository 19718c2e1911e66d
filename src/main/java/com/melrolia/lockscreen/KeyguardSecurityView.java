package com.melrolia.lockscreen;

import com.android.internal.widget.LockPatternUtils;

/**
 * A view that the keyguard shows to unlock the device.
 */
public interface KeyguardSecurityView {
    void setKeyguardCallback(KeyguardSecurityCallback callback);

    void setLockPatternUtils(LockPatternUtils utils);

    void reset();

    void onPause();

    void onResume(int reason);

    boolean needsInput();

    KeyguardSecurityCallback getCallback();

    void showUsabilityHint();

    void showBouncer(int duration);

    void hideBouncer(int duration);
}
