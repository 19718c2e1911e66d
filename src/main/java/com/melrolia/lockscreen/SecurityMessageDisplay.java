package com.melrolia.lockscreen;

/**
 * The message line of a lock-screen view, which stands out while the bouncer shows.
 */
public interface SecurityMessageDisplay {
    void showBouncer(int duration);

    void hideBouncer(int duration);
}
