package com.melrolia.lockscreen;

/**
 * What a lock-screen view asks of the keyguard that hosts it.
 */
public interface KeyguardSecurityCallback {
    /**
     * Hides the keyguard. authenticated tells whether the user passed a security check.
     */
    void dismiss(boolean authenticated);

    /**
     * Keeps the screen on, as any touch does. timeout 0 means the default.
     */
    void userActivity(long timeout);

    void updateKeyguardLayerVisibility(boolean visible);
}
