/*
 * Checks the Utilities rules for the shortcut slots against Settings.System, where each slot keeps
 * a value made of an intent URI and |package: and |label: parts, plus a flag that marks the slot
 * as chosen by the user. Robolectric gives every test a fresh application and settings store, so
 * each test starts with every slot at its default.
 */
package com.melrolia.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.melrolia.lockscreen.util.Utilities;
import com.melrolia.lockscreen.util.Utilities.CounterType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The slot rules that the settings app and the lock screen share.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * Writes a slot as the list screen does: the value goes under SHORTCUT_ITEM_INFO plus the slot
     * number, and the flag 1 goes under SHORTCUT_IS_DEFAULT plus the number, which makes
     * isShortCutDefaultSetting false.
     */
    private void store(int slot, String value) {
        Settings.System.putString(mContext.getContentResolver(), Utilities.SHORTCUT_ITEM_INFO + slot, value);
        Settings.System.putInt(mContext.getContentResolver(), Utilities.SHORTCUT_IS_DEFAULT + slot, 1);
    }

    @Test
    public void storedSlotValueSplitsIntoUriAndPackage() {
        // With nothing stored, slot 2 counts as default and has no package.
        assertTrue(Utilities.isShortCutDefaultSetting(mContext, 2));
        assertNull(Utilities.getPackageNameFromSettings(mContext, 2));
        store(2, "#Intent;component=org.zeta/.Main;end|package:org.zeta|label:Zeta");
        assertFalse(Utilities.isShortCutDefaultSetting(mContext, 2));
        assertEquals("org.zeta", Utilities.getPackageNameFromSettings(mContext, 2));
        // The URI is the text before |package:, and the package is the text between package: and
        // |label:.
        assertEquals("#Intent;component=org.zeta/.Main;end", Utilities.getPackageUriFromSettings(mContext, 2));
        // no URI before the package tag reads as unset
        store(2, "|package:org.zeta|label:Zeta");
        assertNull(Utilities.getPackageNameFromSettings(mContext, 2));
        assertNull(Utilities.getPackageUriFromSettings(mContext, 2));
    }

    @Test
    public void defaultPackageFallsThroughToTheNextInstalledDefault() throws Exception {
        // No default app is installed, so slot 0 has no package; once only the
        // DEFAULT_SHORTCUT_PACKAGENAME_4 app is installed, slot 1 resolves to it as the next
        // installed default.
        assertNull(Utilities.getDefaultPackageName(mContext, 0));
        Apps.install(mContext, Utilities.DEFAULT_SHORTCUT_PACKAGENAME_4, Utilities.DEFAULT_SHORTCUT_CLASSNAME_4, "Camera");
        assertEquals(Utilities.DEFAULT_SHORTCUT_PACKAGENAME_4, Utilities.getDefaultPackageName(mContext, 1));
        Apps.install(mContext, Utilities.DEFAULT_SHORTCUT_PACKAGENAME_2, "com.android.mms.ui.ConversationList", "Messaging");
        // With the DEFAULT_SHORTCUT_PACKAGENAME_2 app installed too, slot 0 resolves to it, slot 3
        // resolves to DEFAULT_SHORTCUT_PACKAGENAME_4, and index 4 gives null.
        assertEquals(Utilities.DEFAULT_SHORTCUT_PACKAGENAME_2, Utilities.getDefaultPackageName(mContext, 0));
        assertEquals(Utilities.DEFAULT_SHORTCUT_PACKAGENAME_4, Utilities.getDefaultPackageName(mContext, 3));
        assertNull(Utilities.getDefaultPackageName(mContext, 4));
    }

    @Test
    public void slotCounterTypeComesFromDefaultsOrTheStoredPackage() {
        // Unset slots take their type from the defaults: slot 0 is Call_Type and slot 2 is
        // Torch_Type.
        assertEquals(CounterType.Call_Type, Utilities.getTypeOfShortCutIndex(mContext, 0));
        assertEquals(CounterType.Torch_Type, Utilities.getTypeOfShortCutIndex(mContext, 2));
        store(2, "#Intent;component=com.android.email/.activity.Welcome;end|package:com.android.email|label:Email");
        // A stored email package gives Email_Type, while an unknown package gives Invalid_Type.
        assertEquals(CounterType.Email_Type, Utilities.getTypeOfShortCutIndex(mContext, 2));
        store(3, "#Intent;component=org.zeta/.Main;end|package:org.zeta|label:Zeta");
        assertEquals(CounterType.Invalid_Type, Utilities.getTypeOfShortCutIndex(mContext, 3));
        // a custom slot with no package, and a contacts one whose intent no longer resolves
        store(3, "|package:org.zeta|label:Zeta");
        assertEquals(CounterType.Invalid_Type, Utilities.getTypeOfShortCutIndex(mContext, 3));
        store(3, "#Intent;component=com.android.contacts/.Gone;end|package:com.android.contacts|label:Gone");
        assertEquals(CounterType.Invalid_Type, Utilities.getTypeOfShortCutIndex(mContext, 3));
    }

    @Test
    public void seniorModeOnlyForExactlyOne() {
        // Only the value 1 turns senior mode on; an unset value and 2 both read as off.
        assertFalse(Utilities.isSeniorMode(mContext));
        Settings.System.putInt(mContext.getContentResolver(), "senior_mode_enabled", 2);
        assertFalse(Utilities.isSeniorMode(mContext));
        Settings.System.putInt(mContext.getContentResolver(), "senior_mode_enabled", 1);
        assertTrue(Utilities.isSeniorMode(mContext));
    }
}
