package com.melrolia.lockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Installs launcher apps on the Robolectric device, each with a bitmap icon as a real app has.
 */
public class Apps {
    public static void install(Context context, String pkg, String cls, CharSequence label) throws Exception {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        pm.installPackage(info);
        ComponentName component = new ComponentName(pkg, cls);
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, launcher);
        BitmapDrawable icon = new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888));
        pm.addActivityIcon(component, icon);
        pm.setUnbadgedApplicationIcon(pkg, icon);
    }
}
