/*
 * Stand-in for the device's lock settings service, which Robolectric lacks: a shadow of
 * LockPatternUtils that answers the app's three calls from Settings.Secure.
 */
package com.melrolia.lockscreen.stubs;

import android.provider.Settings;

import com.android.internal.widget.LockPatternUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LockPatternUtils.class)
public class ShadowLockPatternUtils {
    public static final String OWNER_INFO = "lock_screen_owner_info";
    public static final String OWNER_INFO_ENABLED = "lock_screen_owner_info_enabled";
    /** The password quality of the lock; 0 is none. */
    public static final String PASSWORD_TYPE = "lockscreen.password_type";

    @Implementation
    protected boolean isSecure(int userId) {
        return secureInt(PASSWORD_TYPE, userId) != 0;
    }

    @Implementation
    protected boolean isOwnerInfoEnabled(int userId) {
        return secureInt(OWNER_INFO_ENABLED, userId) == 1;
    }

    @Implementation
    protected String getOwnerInfo(int userId) {
        return Settings.Secure.getStringForUser(
                RuntimeEnvironment.getApplication().getContentResolver(), OWNER_INFO, userId);
    }

    private static int secureInt(String name, int userId) {
        return Settings.Secure.getIntForUser(
                RuntimeEnvironment.getApplication().getContentResolver(), name, 0, userId);
    }
}
