/*
 * Drives the settings activities under Robolectric the way a user would: preference clicks start
 * the next screen, pick results are fed back, and outcomes are read from the wallpaper file, the
 * shared preferences and Settings.System. setUp resets the wallpaper file and the CDA directory
 * before every test, so files left by one test can't change another's result. The JPEG helpers
 * give each image a known width, so a test can tell which file the app loaded from its bitmap
 * width. idleUntil lets the app's background work post its results back to the main looper before
 * the assertions run.
 */
package com.melrolia.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melrolia.lockscreen.activity.KeyguardSetShortcutActivity;
import com.melrolia.lockscreen.activity.KeyguardWallpaperKeyguard;
import com.melrolia.lockscreen.activity.KeyguardWallpaperKeyguardEntrance;
import com.melrolia.lockscreen.activity.KeyguardWallpaperSettings;
import com.melrolia.lockscreen.activity.ShortcutList;
import com.melrolia.lockscreen.stubs.ShadowCdaResources;
import com.melrolia.lockscreen.wallpaper.WallpaperChooser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The settings app, from the launcher activity on, as a user drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAppTest {
    /**
     * The lock wallpaper file that the app writes and the preview reads; tests check it by
     * decoding it or by reading its length.
     */
    static final File WALLPAPER = new File(Devices.DATA, "lockscreen_wallpaper.jpg");
    /**
     * Directory that holds the CDA wallpaper images and their thumbnails; setUp empties it before
     * each test.
     */
    static final File CDA = new File("/hidden/data/CDA/content/wallpaper/");
    private Context mContext;

    @Before
    public void setUp() throws IOException {
        mContext = RuntimeEnvironment.getApplication();
        Devices.lay();
        ShadowCdaResources.clear();
        WALLPAPER.delete();
        // mkdirs comes first so that listFiles below returns an array and not null on a fresh run.
        CDA.mkdirs();
        for (File f : CDA.listFiles()) {
            f.delete();
        }
    }

    /**
     * Clicks the preference row at a zero-based position, as a tap would.
     */
    private static void clickPreference(PreferenceActivity activity, int position) {
        ListView list = activity.getListView();
        shadowOf(list).performItemClick(position);
    }

    /**
     * Reads the stored wallpaper type, or -1 when none is stored; the tests expect 1 after the
     * home wallpaper row and 2 after the app's own wallpaper is chosen.
     */
    private static int wallpaperType(Context context) {
        return context.getSharedPreferences("com.melrolia.lockscreen.preference", 0)
                .getInt("com.melrolia.lockscreen.wallpaper.type", -1);
    }

    /**
     * commit is synchronous, so the value is stored before the next activity is built and reads
     * it.
     */
    private static void setWallpaperType(Context context, int type) {
        context.getSharedPreferences("com.melrolia.lockscreen.preference", 0).edit()
                .putInt("com.melrolia.lockscreen.wallpaper.type", type).commit();
    }

    /**
     * Defaults to 40 pixels wide, the width previewBackgroundWidth expects when the list's default
     * CDA entry is shown.
     */
    static void writeJpeg(File file, int color) throws IOException {
        writeJpeg(file, color, 40);
    }

    /**
     * Images are always 60 pixels high and only the width varies, so 30 marks lockblue.jpg and 40
     * the default. Parent directories are created first so a new path can be written.
     */
    static void writeJpeg(File file, int color, int width) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Gives the CDA its wallpaper list, the default one marked, and writes the files. */
    static void giveCda(String... names) throws IOException {
        // For lock1.jpg and lock2.jpg this builds a wallpapers list with two entries in order, and
        // only the first carries default="true".
        StringBuilder xml = new StringBuilder("<wallpapers>");
        for (int i = 0; i < names.length; i++) {
            xml.append(i == 0 ? "<wallpaper default=\"true\">" : "<wallpaper>").append(names[i])
                    .append("</wallpaper>");
            writeJpeg(new File(CDA, names[i]), 0xff112233);
            // Each entry also gets a thumbnail named by inserting _small before the extension, so
            // lock1.jpg pairs with lock1_small.jpg, in a different colour from the full image.
            writeJpeg(new File(CDA, names[i].replace(".", "_small.")), 0xff445566);
        }
        ShadowCdaResources.setValue("@FIHCDA@isCDAValid", "true");
        ShadowCdaResources.setValue("@FIHCDA@getLockscreenWallpaper", xml + "</wallpapers>");
    }

    /** Runs the main looper until the app's background tasks have posted their results. */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 10 ms, about two seconds in all, then idles once more so work
        // posted after the condition became true still runs; if the condition never holds, the
        // loop just ends and the caller's assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsEntriesOpenWallpaperAndShortcutsAndUpCloses() {
        KeyguardWallpaperSettings settings =
                Robolectric.buildActivity(KeyguardWallpaperSettings.class).setup().get();
        // Row 0 opens the wallpaper entrance and row 1 opens the shortcut screen; the up button
        // finishes the settings activity.
        clickPreference(settings, 0);
        assertEquals(KeyguardWallpaperKeyguardEntrance.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        clickPreference(settings, 1);
        assertEquals(KeyguardSetShortcutActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void wallpaperSourceRowsStoreHomeTypeOrOpenGalleryScreen() {
        KeyguardWallpaperKeyguardEntrance entrance =
                Robolectric.buildActivity(KeyguardWallpaperKeyguardEntrance.class).setup().get();
        // nothing stored yet: the own-wallpaper row is checked, and that choice is stored
        assertEquals(1, entrance.getListView().getCheckedItemPosition());
        assertEquals(2, wallpaperType(entrance));
        // Clicking the own-wallpaper row opens the wallpaper screen and closes the entrance.
        shadowOf(entrance.getListView()).performItemClick(1);
        assertEquals(KeyguardWallpaperKeyguard.class.getName(),
                shadowOf(entrance).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entrance.isFinishing());

        // The home wallpaper row stores type 1, and the next entrance that is built reads it back
        // with row 0 checked.
        entrance = Robolectric.buildActivity(KeyguardWallpaperKeyguardEntrance.class).setup().get();
        shadowOf(entrance.getListView()).performItemClick(0);
        assertEquals(1, wallpaperType(entrance));
        assertTrue(entrance.isFinishing());
        entrance = Robolectric.buildActivity(KeyguardWallpaperKeyguardEntrance.class).setup().get();
        assertEquals(0, entrance.getListView().getCheckedItemPosition());
    }

    @Test
    public void galleryPickIsCopiedToTheLockWallpaper() throws Exception {
        ActivityController<KeyguardWallpaperKeyguard> controller =
                Robolectric.buildActivity(KeyguardWallpaperKeyguard.class).setup();
        KeyguardWallpaperKeyguard activity = controller.get();
        clickPreference(activity, 0);
        // The pick asks for a crop whose aspect matches its output size, so an outputX of 480
        // needs an aspectX of 480, and it names the file the crop is written to.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("true", pick.getStringExtra("crop"));
        assertTrue(pick.getIntExtra("outputX", 0) > 0);
        assertEquals(pick.getIntExtra("outputX", 0), pick.getIntExtra("aspectX", -1));
        assertEquals(pick.getIntExtra("outputY", 0), pick.getIntExtra("aspectY", -1));
        Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // the picker writes its crop, then the app comes back with RESULT_OK
        controller.pause();
        // Writes the crop to the output path, as the picker would, before the result arrives.
        writeJpeg(new File(output.getPath()), 0xff336699);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        controller.resume();
        // The copy runs behind a dialog, so a closed dialog means the copy has finished.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        idleUntil(() -> !dialog.isShowing());

        assertFalse(dialog.isShowing());
        // After the copy, the lock wallpaper decodes, the type is 2 and the temporary crop file is
        // gone.
        assertNotNull(BitmapFactory.decodeFile(WALLPAPER.getPath()));
        assertEquals(2, wallpaperType(activity));
        assertFalse(new File(output.getPath()).exists());

        // a destination that can't be written: the dialog still closes, and the type stays
        setWallpaperType(activity, 1);
        WALLPAPER.delete();
        // A directory at the wallpaper path makes the copy fail to write.
        WALLPAPER.mkdir();
        controller.pause();
        writeJpeg(new File(output.getPath()), 0xff336699);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        controller.resume();
        idleUntil(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        // The failed copy doesn't store type 2, so the 1 set above stays.
        assertEquals(1, wallpaperType(activity));
    }

    @Test
    public void builtInWallpaperChoiceBecomesTheLockWallpaper() throws Exception {
        // Two CDA entries give the chooser two thumbnails in its gallery.
        giveCda("lock1.jpg", "lock2.jpg");
        KeyguardWallpaperKeyguard activity =
                Robolectric.buildActivity(KeyguardWallpaperKeyguard.class).setup().get();
        clickPreference(activity, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent is resolved through the package manager, so the check holds whether
        // the intent names the chooser directly or not.
        assertEquals(WallpaperChooser.class.getName(), mContext.getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);

        WallpaperChooser chooser = Robolectric.buildActivity(WallpaperChooser.class, intent).setup().get();
        LinearLayout gallery = chooser.findViewById(R.id.gallery);
        assertEquals(2, gallery.getChildCount());
        assertNotNull(((ImageView) gallery.getChildAt(1)).getDrawable());
        // Clicking the second thumbnail copies that wallpaper to the lock file, stores type 2 and
        // closes the chooser.
        gallery.getChildAt(1).performClick();
        assertTrue(chooser.isFinishing());
        assertNotNull(BitmapFactory.decodeFile(WALLPAPER.getPath()));
        assertEquals(2, wallpaperType(chooser));

        // a choice made once the CDA files are gone leaves the lock wallpaper as it was
        chooser = Robolectric.buildActivity(WallpaperChooser.class, intent).setup().get();
        // The files are deleted after the chooser is built, so its gallery still lists them but
        // the click finds nothing to copy, and the file from the first choice keeps its non-zero
        // length.
        for (File f : CDA.listFiles()) {
            f.delete();
        }
        ((LinearLayout) chooser.findViewById(R.id.gallery)).getChildAt(0).performClick();
        assertTrue(chooser.isFinishing());
        assertTrue(WALLPAPER.length() > 0);
    }

    @Test
    public void shortcutPreviewShowsSlotsOverWallpaperAndOpensTheList() throws Exception {
        // Messaging is installed so slot index 1 has an app icon; slots 1 and 4 show the very same
        // Drawable object, which differs from slot 2's.
        Apps.install(mContext, "com.android.mms", "com.android.mms.ui.ConversationList", "Messaging");
        // With no type stored and a wallpaper file present, the background is visible.
        writeJpeg(WALLPAPER, 0xff336699);
        KeyguardSetShortcutActivity preview =
                Robolectric.buildActivity(KeyguardSetShortcutActivity.class).setup().get();
        // Idles the main looper so the images the preview loads are posted before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Drawable add = ((ImageView) preview.findViewById(R.id.short_cut_1)).getDrawable();
        assertSame(add, ((ImageView) preview.findViewById(R.id.short_cut_4)).getDrawable());
        assertNotSame(add, ((ImageView) preview.findViewById(R.id.short_cut_2)).getDrawable());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.background).getVisibility());
        assertNotNull(((ImageView) preview.findViewById(R.id.background)).getDrawable());

        // short_cut_3 is slot index 2, so ITEM_INDEX carries the zero-based slot.
        preview.findViewById(R.id.short_cut_3).performClick();
        Intent list = shadowOf(preview).getNextStartedActivity();
        assertEquals(ShortcutList.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("ITEM_INDEX", -1));
    }

    @Test
    public void choosingAnAppStoresItInTheSlot() throws Exception {
        Apps.install(mContext, "com.android.mms", "com.android.mms.ui.ConversationList", "Messaging");
        // an app whose label is styled text
        SpannableString zeta = new SpannableString("Zeta");
        zeta.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        Apps.install(mContext, "org.zeta", "org.zeta.Main", zeta);
        Apps.install(mContext, "org.alpha", "org.alpha.Main", "Alpha");
        ShortcutList chooser = Robolectric.buildActivity(ShortcutList.class,
                new Intent().putExtra("ITEM_INDEX", 1)).setup().get();
        ListView list = chooser.findViewById(R.id.shortcut_list);
        java.util.List<String> labels = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add((String) list.getAdapter().getItem(i));
        }
        // slot 1 holds Messaging by default, so it is left out; the rest are sorted by label
        assertFalse(labels.contains("Messaging"));
        assertEquals(0, labels.indexOf("Alpha"));
        assertTrue(labels.indexOf("Zeta") > labels.indexOf("Alpha"));

        // Choosing Zeta for slot 1 stores its intent URI followed by |package:org.zeta|label:Zeta
        // under the key ending in 1, and sets lockscreen_shortcut_is_default1 to 1.
        shadowOf(list).performItemClick(labels.indexOf("Zeta"));
        assertTrue(chooser.isFinishing());
        String stored = Settings.System.getString(mContext.getContentResolver(), "lockscreen_shortcut_item_info1");
        assertTrue(stored, stored.endsWith("|package:org.zeta|label:Zeta"));
        assertEquals(1, Settings.System.getInt(mContext.getContentResolver(), "lockscreen_shortcut_is_default1", 0));
        // The part before |package: parses back to an intent for org.zeta's Main component.
        assertEquals(new android.content.ComponentName("org.zeta", "org.zeta.Main"),
                Intent.parseUri(stored.substring(0, stored.indexOf("|package:")), 0).getComponent());

        // the slot's list now leaves out Zeta
        chooser = Robolectric.buildActivity(ShortcutList.class, new Intent().putExtra("ITEM_INDEX", 1)).setup().get();
        list = chooser.findViewById(R.id.shortcut_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertNotEquals("Zeta", list.getAdapter().getItem(i));
        }
    }

    // the preview's background: hidden for the home wallpaper, else the file, else the CDA default
    @Test
    public void previewBackgroundFollowsTypeFileAndCdaDefault() throws Exception {
        // Type 1, the home wallpaper, hides the background even though a file exists.
        setWallpaperType(mContext, 1);
        writeJpeg(WALLPAPER, 0xff336699);
        KeyguardSetShortcutActivity preview =
                Robolectric.buildActivity(KeyguardSetShortcutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.background).getVisibility());

        // Type 2 with no file and no CDA list also leaves the background hidden.
        setWallpaperType(mContext, 2);
        WALLPAPER.delete();
        preview = Robolectric.buildActivity(KeyguardSetShortcutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, preview.findViewById(R.id.background).getVisibility());

        // Once the CDA list exists, the preview falls back to its default entry, the 40-pixel
        // lock1.jpg.
        giveCda("lock1.jpg");
        assertEquals(40, previewBackgroundWidth());
    }

    /**
     * Builds a new preview on each call, so each one reads the current type, files and system
     * properties. It checks that the background is visible and returns the loaded bitmap's width,
     * which tells which file was used.
     */
    private int previewBackgroundWidth() {
        KeyguardSetShortcutActivity preview =
                Robolectric.buildActivity(KeyguardSetShortcutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView background = preview.findViewById(R.id.background);
        assertEquals(View.VISIBLE, background.getVisibility());
        return ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth();
    }

    // the CDA default wallpaper: lock<colour>.jpg of the device colour, red for a missing white,
    // else the list's default entry
    @Test
    public void cdaDefaultWallpaperFollowsDeviceColour() throws Exception {
        // lock1.jpg is the list default at 40 pixels, lockblue.jpg is rewritten at 30, and
        // lockred.jpg, which is not in the list, is written at 20, so each width names one file.
        giveCda("lock1.jpg", "lockblue.jpg");
        writeJpeg(new File(CDA, "lockblue.jpg"), 0xff0000ff, 30);
        writeJpeg(new File(CDA, "lockred.jpg"), 0xffff0000, 20);
        // Blue loads lockblue.jpg (30). White falls to lockred.jpg (20) because there is no
        // lockwhite.jpg. Green, with no lockgreen.jpg, falls to the list default (40).
        ShadowSystemProperties.override("ro.boot.custom_sw_color", "Blue");
        assertEquals(30, previewBackgroundWidth());
        ShadowSystemProperties.override("ro.boot.custom_sw_color", "White");
        assertEquals(20, previewBackgroundWidth());
        ShadowSystemProperties.override("ro.boot.custom_sw_color", "Green");
        assertEquals(40, previewBackgroundWidth());
    }
}
