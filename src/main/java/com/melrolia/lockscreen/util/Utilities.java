/*
 * Reads and resolves the four lock screen shortcut slots, numbered 0 to 3. A slot uses a built-in
 * default when its flag under SHORTCUT_IS_DEFAULT plus the index is 0 or absent. Otherwise it uses
 * a custom entry, stored as one string under SHORTCUT_ITEM_INFO plus the index. That string is
 * split at TAG_PACKAGE and TAG_LABEL into an intent URI and a package name, which the icon, label
 * and type lookups resolve through the PackageManager. Slots also map to CounterType values, and
 * two more flags come from a Settings.System value and a system property.
 */
package com.melrolia.lockscreen.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.SystemProperties;
import android.provider.Settings;

import java.net.URISyntaxException;

public class Utilities {
    private static final String SENIOR_MODE_ENABLED = "senior_mode_enabled";
    /**
     * Key prefix for a slot's custom entry; the slot index is appended, so slot 2 reads the key
     * "lockscreen_shortcut_item_info2".
     */
    public static final String SHORTCUT_ITEM_INFO = "lockscreen_shortcut_item_info";
    /**
     * Key prefix built the same way as SHORTCUT_ITEM_INFO; a stored value of 0, or no value, means
     * the slot uses its default.
     */
    public static final String SHORTCUT_IS_DEFAULT = "lockscreen_shortcut_is_default";
    private static final String TAG = "Utilities";

    public static final String DEFAULT_SHORTCUT_PACKAGENAME_1 = "com.android.contacts";
    public static final String DEFAULT_SHORTCUT_PACKAGENAME_2 = "com.android.mms";
    public static final String DEFAULT_SHORTCUT_PACKAGENAME_3 = "com.melrolia.magictorch";
    public static final String DEFAULT_SHORTCUT_PACKAGENAME_4 = "com.android.gallery3d";

    public static final String DEFAULT_SHORTCUT_CLASSNAME_1 = "com.android.contacts.DialtactsActivity";
    public static final String DEFAULT_SHORTCUT_CLASSNAME_3 = "com.melrolia.magictorch.TorchActivity";
    public static final String DEFAULT_SHORTCUT_CLASSNAME_4 = "com.android.camera.CameraLauncher";

    public static final String DEFAULT_SHORTCUT_PACKAGENAME_EMAIL = "com.android.email";
    public static final String DEFAULT_SHORTCUT_CLASSNAME_EMAIL = "com.android.email.activity.Welcome";
    public static final String DEFAULT_SHORTCUT_PACKAGENAME_CALENDAR = "com.android.calendar";
    public static final String DEFAULT_SHORTCUT_CLASSNAME_CALENDAR = "com.android.calendar.AllInOneActivity";

    /**
     * Separators inside a stored slot value, laid out as the intent URI, then TAG_PACKAGE and the
     * package name, then TAG_LABEL and the label.
     */
    public static final String TAG_PACKAGE = "|package:";
    public static final String TAG_LABEL = "|label:";
    /**
     * Overwritten by each isLocaleChinaMode call, so it holds the latest result, and false before
     * the first call.
     */
    public static boolean isChinaMode = false;

    /**
     * Returns the raw stored string for the slot, or null for a null context or when nothing is
     * stored under the key.
     */
    public static String getShortcutItemValue(Context context, int index) {
        if (context == null) {
            return null;
        } else {
            return Settings.System.getString(context.getContentResolver(), SHORTCUT_ITEM_INFO + String.valueOf(index));
        }
    }

    /**
     * Example: index 1 with the mms package absent or disabled but the torch package enabled
     * returns the torch package. Index 3 with its package unavailable, or any index outside 0-3,
     * returns null.
     */
    public static String getDefaultPackageName(Context context, int index) {
        String packageString = null;
        // When a default package is not installed, the next slot's default is tried.
        switch (index) {
            case 0:
                if (isPackageInstalled(context, DEFAULT_SHORTCUT_PACKAGENAME_1)) {
                    packageString = DEFAULT_SHORTCUT_PACKAGENAME_1;
                    break;
                }
            case 1:
                if (isPackageInstalled(context, DEFAULT_SHORTCUT_PACKAGENAME_2)) {
                    packageString = DEFAULT_SHORTCUT_PACKAGENAME_2;
                    break;
                }
            case 2:
                if (isPackageInstalled(context, DEFAULT_SHORTCUT_PACKAGENAME_3)) {
                    packageString = DEFAULT_SHORTCUT_PACKAGENAME_3;
                    break;
                }
            case 3:
                if (isPackageInstalled(context, DEFAULT_SHORTCUT_PACKAGENAME_4)) {
                    packageString = DEFAULT_SHORTCUT_PACKAGENAME_4;
                    break;
                }
            default:
                break;
        }
        return packageString;
    }

    /**
     * getPackageLabelFromSettings: get package label of lockscreen shortcut
     * item
     * 
     * @param index
     *            : valid index number is 0-3 from left to right
     */
    public static String getPackageLabelFromSettings(Context context, int index) {
        String retString = null;
        String packageIntentString = null;
        if (context != null) {
            // The URI is the part before TAG_PACKAGE. Resolving it gives the activity whose label
            // is returned, or null when no activity matches or the URI does not parse.
            packageIntentString = getPackageUriFromSettings(context, index);
            try {
                Intent packageIntent = Intent.parseUri(packageIntentString, 0);
                final ResolveInfo resolveActivity = context.getPackageManager().resolveActivity(packageIntent, 0);
                if (resolveActivity == null)
                    retString = null;
                else
                    retString = resolveActivity.loadLabel(context.getPackageManager()).toString();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return retString;
    }

    /**
     * getPackageNameFromSettings: get package name of lockscreen shortcut stored in settings provider
     * 
     * @param index
     *            : valid index number is 0-3 from left to right
     */
    public static String getPackageNameFromSettings(Context context, int index) {
        if (context == null)
            return null;

        final String stringValue = getShortcutItemValue(context, index);
        if (stringValue == null)
            return null;

        // Example: "X|package:com.android.mms|label:Messaging" gives tagIndex 1 and lastTagIndex
        // 25, so the substring from 10 to 25 is "com.android.mms".
        final int tagIndex = stringValue.indexOf(TAG_PACKAGE);
        final int lastTagIndex = stringValue.indexOf(TAG_LABEL);

        // A value that starts with the package tag has no intent URI before it and is treated as
        // having no package.
        if (tagIndex == 0)
            return null;

        return stringValue.substring((tagIndex + TAG_PACKAGE.length()), lastTagIndex);
    }

    /**
     * Utilities.getPackageUriFromSettings: get package uri of lockscreen shortcut stored in settings provider
     * 
     * @param index
     *            : valid index number is 0-3 from left to right
     */
    public static String getPackageUriFromSettings(Context context, int index) {
        if (context == null)
            return null;

        final String stringValue = getShortcutItemValue(context, index);
        if (stringValue == null)
            return null;

        final int tagIndex = stringValue.indexOf(TAG_PACKAGE);
        // As in getPackageNameFromSettings, a value with nothing before the package tag yields no
        // URI.
        if (tagIndex == 0)
            return null;

        return stringValue.substring(0, tagIndex);
    }

    /**
     * Builds a MAIN/LAUNCHER intent for the slot's built-in target. Slots 0, 2 and 3 get an
     * explicit component. Slot 1 gets only a package, so the PackageManager chooses the matching
     * activity in it. Other indexes get no target at all. Unlike getDefaultPackageName, it never
     * falls back to another slot.
     */
    public static Intent getPackageIntentFromDefault(Context context, int index) {
        Intent packageIntent = new Intent(Intent.ACTION_MAIN);
        packageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName cn;

        if (context == null)
            return null;

        if (index == 0) {
            cn = new ComponentName(DEFAULT_SHORTCUT_PACKAGENAME_1, DEFAULT_SHORTCUT_CLASSNAME_1);
            packageIntent.setComponent(cn);
        } else if (index == 1) {
            packageIntent.setPackage(DEFAULT_SHORTCUT_PACKAGENAME_2);
        } else if (index == 2) {
            cn = new ComponentName(DEFAULT_SHORTCUT_PACKAGENAME_3, DEFAULT_SHORTCUT_CLASSNAME_3);
            packageIntent.setComponent(cn);
        } else if (index == 3) {
            cn = new ComponentName(DEFAULT_SHORTCUT_PACKAGENAME_4, DEFAULT_SHORTCUT_CLASSNAME_4);
            packageIntent.setComponent(cn);
        }
        return packageIntent;
    }

    public static boolean isShortCutDefaultSetting(Context context, int index) {
        if (context == null)
            return true;

        int isDefault = Settings.System.getInt(context.getContentResolver(), SHORTCUT_IS_DEFAULT + String.valueOf(index), 0);
        // A non-zero flag marks a custom slot. A missing key reads as 0, so every slot counts as
        // default until set, and a null context also counts as default.
        return isDefault == 0;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isEnabled = true;
        // If the lookup throws, for example for an unknown package, the result stays false.
        int flags = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        if ((packageName == null) || (context == null)) {
            isEnabled = false;
            return isEnabled;
        }
        try {
            flags = context.getPackageManager().getApplicationEnabledSetting(packageName);
        } catch (Exception e) {
        }
        // Only the two disabled states give false, so a package that is enabled or left in its
        // default state gives true.
        isEnabled = ((flags != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) && (flags != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER));
        return isEnabled;
    }

    public static Drawable getDrawableByItem(Context context, int index) {
        if (context == null)
            return null;
        String packageIntentString;
        Intent packageIntent;
        String currentPackageName;
        Drawable itemDrawable = null;

        // Default slots take both the intent and the package to check from the built-in defaults;
        // custom slots take both from the stored string.
        if (isShortCutDefaultSetting(context, index)) {
            packageIntentString = getPackageIntentFromDefault(context, index).toUri(0);
            currentPackageName = getDefaultPackageName(context, index);
        } else {
            packageIntentString = getPackageUriFromSettings(context, index);
            currentPackageName = getPackageNameFromSettings(context, index);
        }
        // A null from either side leaves the icon null. Examples are a custom slot with nothing
        // stored, or a default slot with an index outside 0-3.
        if (packageIntentString != null && currentPackageName != null) {
            // Check whether the package is installed and enabled.
            if (isPackageInstalled(context, currentPackageName)) {
                try {
                    packageIntent = Intent.parseUri(packageIntentString, 0);
                    itemDrawable = getPackageIcon(context, packageIntent);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return itemDrawable;
    }

    public static Drawable getPackageIcon(Context context, Intent packageIntent) {
        Drawable retDrawable = null;
        if (context != null) {
            try {
                // Throws NameNotFoundException when no activity matches the intent; this is logged
                // and the method returns null.
                retDrawable = context.getPackageManager().getActivityIcon(packageIntent);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return retDrawable;
    }

    /**
     * Shortcut kinds reported by the type lookups; Invalid_Type is the fallback for unmatched
     * packages and indexes.
     */
    public static enum CounterType {
        Invalid_Type, Call_Type, Email_Type, Calendar_Type, Mms_Type, Torch_Type, Camera_Type
    }

    /**
     * Get current shortcut type according using index and shortcut type. Type is call, mms, torch, camera, email or calendar.
     */
    public static CounterType getTypeOfShortCutIndex(Context context, int index) {
        CounterType type = CounterType.Invalid_Type;
        // Default slots get a fixed type from the index alone, whatever package
        // getDefaultPackageName would fall back to.
        if (isShortCutDefaultSetting(context, index)) {
            type = Utilities.getTypeOfIndex(index);
        } else {
            String currentPackageName = getPackageNameFromSettings(context, index);
            // A custom slot with no package name stored has no type.
            if (currentPackageName == null) {
                return type;
            }
            // For the contacts package, the slot counts as a call shortcut only when its resolved
            // label matches the label of the slot 0 default dialer component, ignoring case. Any
            // other activity of that package stays Invalid_Type.
            if (currentPackageName.equalsIgnoreCase(DEFAULT_SHORTCUT_PACKAGENAME_1)) {
                String packageLabel = getPackageLabelFromSettings(context, index);
                String defaultLabel = getPackageLabelFromDefault(context, 0);
                // The label is null when the stored intent is malformed or no longer resolves.
                if (packageLabel != null && packageLabel.equalsIgnoreCase(defaultLabel)) {
                    type = CounterType.Call_Type;
                }
            } else if (currentPackageName.equalsIgnoreCase(DEFAULT_SHORTCUT_PACKAGENAME_2)) {
                type = CounterType.Mms_Type;
            } else if (currentPackageName.equalsIgnoreCase(DEFAULT_SHORTCUT_PACKAGENAME_3)) {
                type = CounterType.Torch_Type;
            } else if (currentPackageName.equalsIgnoreCase(DEFAULT_SHORTCUT_PACKAGENAME_4)) {
                type = CounterType.Camera_Type;
            } else if (currentPackageName.equalsIgnoreCase(DEFAULT_SHORTCUT_PACKAGENAME_EMAIL)) {
                type = CounterType.Email_Type;
            } else if (currentPackageName.equalsIgnoreCase(DEFAULT_SHORTCUT_PACKAGENAME_CALENDAR)) {
                type = CounterType.Calendar_Type;
            }
        }
        return type;
    }

    /**
     * Get static type of Shortcut index. Type is phone, mms, torch or camera.
     */
    public static CounterType getTypeOfIndex(int index) {
        CounterType type = CounterType.Invalid_Type;
        switch (index) {
            case 0:
                type = CounterType.Call_Type;
                break;
            case 1:
                type = CounterType.Mms_Type;
                break;
            case 2:
                type = CounterType.Torch_Type;
                break;
            case 3:
                type = CounterType.Camera_Type;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Differs from getTypeOfIndex at slots 2 and 3, which map to Calendar_Type and Email_Type
     * instead of Torch_Type and Camera_Type.
     */
    public static CounterType getCounterTypeOfIndex(int index) {
        CounterType retType = CounterType.Invalid_Type;
        switch (index) {
            case 0:
                retType = CounterType.Call_Type;
                break;
            case 1:
                retType = CounterType.Mms_Type;
                break;
            case 2:
                retType = CounterType.Calendar_Type;
                break;
            case 3:
                retType = CounterType.Email_Type;
                break;
            default:
                break;
        }
        return retType;
    }

    /**
     * Joins the labels of slots 0 to 3 with commas and skips null labels. Example: labels Phone,
     * null, Torch, Camera give "Phone,Torch,Camera", and four nulls give an empty string.
     */
    public static String getShortCutTagStrings(Context context) {
        String tagStrings = "";
        for (int i = 0; i < 4; i++) {
            String label;
            if (isShortCutDefaultSetting(context, i)) {
                label = Utilities.getPackageLabelFromDefault(context, i);
            } else {
                label = Utilities.getPackageLabelFromSettings(context, i);
            }
            if (label != null) {
                // Reference comparison. It matches while tagStrings still holds the initial
                // literal, i.e. before the first label is added.
                if (tagStrings == "") {
                    tagStrings += label;
                } else {
                    tagStrings += ",";
                    tagStrings += label;
                }

            }
        }
        return tagStrings;
    }

    /**
     * Resolves the slot's built-in intent. Returns null for a null context or when no activity
     * matches, for example when the default app is not installed.
     */
    public static String getPackageLabelFromDefault(Context context, int index) {
        String retString = null;
        Intent packageIntent = getPackageIntentFromDefault(context, index);
        if (packageIntent == null || context == null)
            return retString;
        final ResolveInfo resolveActivity = context.getPackageManager().resolveActivity(packageIntent, 0);
        if (resolveActivity == null)
            return retString;
        retString = resolveActivity.loadLabel(context.getPackageManager()).toString();

        return retString;
    }

    public static boolean isLocaleChinaMode() {
        String modelNumber = SystemProperties.get("ro.product.model.num");
        // Only the two listed model values turn China mode on; any other value turns it off.
        if ((modelNumber != null) && (modelNumber.equals("10CN") || modelNumber.equals("15CN"))) {
            isChinaMode = true;
        } else {
            isChinaMode = false;
        }
        return isChinaMode;
    }

    public static boolean isSeniorMode(Context context) {
        int seniorMode = 0;
        try {
            // getInt without a default throws when the key is absent, and a null context also
            // throws. The exception is swallowed, so any failure, like any value other than 1,
            // means off.
            seniorMode = Settings.System.getInt(context.getContentResolver(), SENIOR_MODE_ENABLED);
        } catch (Exception e) {
        }
        return (seniorMode == 1);
    }
}
