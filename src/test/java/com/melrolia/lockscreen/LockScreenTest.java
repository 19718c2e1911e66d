package com.melrolia.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.Settings;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.lockscreen.stubs.DeviceProviders;
import com.melrolia.lockscreen.stubs.ShadowLockPatternUtils;
import com.melrolia.lockscreen.util.LiveCounter;
import com.melrolia.lockscreen.util.LunarUtil;
import com.melrolia.lockscreen.util.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The lock screen as the device's keyguard inflates it, from keyguard_host_view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {
    static final String CONTACTS = Utilities.DEFAULT_SHORTCUT_PACKAGENAME_1;
    private Context mContext;
    private Activity mWindow;
    private TimeZone mZone;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mZone = TimeZone.getDefault();
        Devices.lay();
        SettingsAppTest.WALLPAPER.delete();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    /** Does the device keyguard's part: inflates keyguard_host_view into a window. */
    private KeyguardHostView showLockScreen() {
        mWindow = Robolectric.buildActivity(Activity.class).setup().get();
        mWindow.setContentView(R.layout.keyguard_host_view);
        idle(50);
        return mWindow.findViewById(R.id.keyguard_host_view);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the background queries finish and their results reach the main thread. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle(10);
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float x, float y, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Drags slot up from its centre by distance. */
    private void dragSlot(int slot, float distance) {
        NewEffectView effect = mWindow.findViewById(R.id.new_effect_view);
        View icon = mWindow.findViewById(slot);
        float x = icon.getX() + icon.getWidth() / 2f;
        float y = icon.getY() + icon.getHeight() / 2f;
        drag(effect, x, y, x, y - distance);
    }

    private String text(int id) {
        return ((TextView) mWindow.findViewById(id)).getText().toString();
    }

    @Test
    public void statusShowsClockDateOwnerInfoAndChinaClock() {
        Settings.Secure.putInt(mContext.getContentResolver(), ShadowLockPatternUtils.OWNER_INFO_ENABLED, 1);
        Settings.Secure.putString(mContext.getContentResolver(), ShadowLockPatternUtils.OWNER_INFO, "Ann's phone");
        ShadowSystemProperties.override("ro.product.model.num", "10CN");
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-5"));
        showLockScreen();
        assertTrue(text(R.id.clock_text).matches("\\d{1,2}:\\d\\d"));
        assertTrue(text(R.id.date).contains(String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));
        assertEquals("Ann's phone", text(R.id.owner_info));
        Calendar china = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        assertEquals(View.VISIBLE, mWindow.findViewById(R.id.china_clock_text).getVisibility());
        assertTrue(text(R.id.china_clock_text).startsWith(String.valueOf(china.get(Calendar.HOUR))
                .replaceFirst("^0$", "12") + ":"));
        assertTrue(text(R.id.china_date).startsWith("Beijing"));

        // a time broadcast refreshes the status
        Settings.Secure.putInt(mContext.getContentResolver(), ShadowLockPatternUtils.OWNER_INFO_ENABLED, 0);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        mContext.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        idle(10);
        assertEquals(View.GONE, mWindow.findViewById(R.id.owner_info).getVisibility());
        assertEquals(View.GONE, mWindow.findViewById(R.id.china_clock_text).getVisibility());
    }

    // the wallpaper layer shows what the settings app chose, and leaves the home wallpaper uncovered
    @Test
    public void wallpaperLayerShowsTheChosenFileOrNothingForTheHomeWallpaper() throws Exception {
        SettingsAppTest.writeJpeg(SettingsAppTest.WALLPAPER, 0xffff00ff, 90);
        showLockScreen();
        ImageView layer = mWindow.findViewById(R.id.keyguard_wallpaper);
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(90, ((BitmapDrawable) layer.getDrawable()).getBitmap().getWidth());

        mContext.getSharedPreferences("com.melrolia.lockscreen.preference", 0).edit()
                .putInt("com.melrolia.lockscreen.wallpaper.type", 1).commit();
        KeyguardHostView host = showLockScreen();
        assertEquals(View.INVISIBLE, mWindow.findViewById(R.id.keyguard_wallpaper).getVisibility());
        assertEquals(View.INVISIBLE, mWindow.findViewById(R.id.keyguard_wallpaper_shadow).getVisibility());
        assertNull(host.getBackground());
    }

    @Test
    @Config(qualifiers = "zh-rCN", instrumentedPackages = "com.melrolia.lockscreen.LunarTimeView")
    public void chineseStatusShowsTheLunarDateAndTerm() {
        // the winter solstice of 2024, at noon in Beijing
        SystemClock.setCurrentTimeMillis(1734753600000L);
        showLockScreen();
        assertTrue(mWindow.findViewById(R.id.keyguard_status_view) instanceof LunarTimeView);
        assertEquals("冬月廿一", text(R.id.lunar_date));
        assertEquals("冬至", text(R.id.solar_term));
        assertEquals("12:00", text(R.id.time));
    }

    @Test
    public void draggingASlotUpStartsItsAppAndDismisses() throws Exception {
        Apps.install(mContext, CONTACTS, Utilities.DEFAULT_SHORTCUT_CLASSNAME_1, "Phone");
        Apps.install(mContext, "org.zeta", "org.zeta.Main", "Zeta");
        Settings.System.putString(mContext.getContentResolver(), "lockscreen_shortcut_item_info2",
                new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("org.zeta", "org.zeta.Main"))
                        .toUri(0) + "|package:org.zeta|label:Zeta");
        Settings.System.putInt(mContext.getContentResolver(), "lockscreen_shortcut_is_default2", 1);
        KeyguardHostView host = showLockScreen();

        dragSlot(R.id.short_cut_1, 200);
        Intent started = shadowOf(mWindow).getNextStartedActivity();
        assertEquals(Utilities.DEFAULT_SHORTCUT_CLASSNAME_1, started.getComponent().getClassName());
        assertEquals(View.GONE, host.getVisibility());

        host = showLockScreen();
        dragSlot(R.id.short_cut_3, 200);
        assertEquals("org.zeta.Main", shadowOf(mWindow).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, host.getVisibility());
    }

    // a release within the slot's radius starts nothing and restores the message
    @Test
    public void releaseWithinRadiusStartsNothing() throws Exception {
        Apps.install(mContext, CONTACTS, Utilities.DEFAULT_SHORTCUT_CLASSNAME_1, "Phone");
        KeyguardHostView host = showLockScreen();
        View icon = mWindow.findViewById(R.id.short_cut_1);
        NewEffectView effect = mWindow.findViewById(R.id.new_effect_view);
        float x = icon.getX() + icon.getWidth() / 2f;
        float y = icon.getY() + icon.getHeight() / 2f;
        touch(effect, MotionEvent.ACTION_DOWN, x, y);
        assertEquals(mContext.getString(R.string.keyguard_slide_shortcut_to_unlock), text(R.id.keyguard_slide_message));
        touch(effect, MotionEvent.ACTION_MOVE, x, y - icon.getWidth());
        touch(effect, MotionEvent.ACTION_UP, x, y - icon.getWidth());
        assertNull(shadowOf(mWindow).getNextStartedActivity());
        assertEquals(View.VISIBLE, host.getVisibility());
        assertEquals(mContext.getString(R.string.keyguard_slide_screen_to_unlock), text(R.id.keyguard_slide_message));
        // a cancelled drag also restores the message and fades the slots back in
        touch(effect, MotionEvent.ACTION_DOWN, x, y);
        idle(200);
        touch(effect, MotionEvent.ACTION_CANCEL, x, y - icon.getWidth());
        idle(200);
        assertEquals(mContext.getString(R.string.keyguard_slide_screen_to_unlock), text(R.id.keyguard_slide_message));
        assertEquals(1f, icon.getAlpha(), 0f);
        // a press beside every slot takes no focus
        touch(effect, MotionEvent.ACTION_DOWN, 2, 2);
        assertEquals(mContext.getString(R.string.keyguard_slide_screen_to_unlock), text(R.id.keyguard_slide_message));
    }

    @Test
    public void countersBecomeBadgesAndFollowChanges() throws Exception {
        DeviceProviders.register();
        Apps.install(mContext, CONTACTS, Utilities.DEFAULT_SHORTCUT_CLASSNAME_1, "Phone");
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        call.put(CallLog.Calls.NEW, 1);
        mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        showLockScreen();
        settle();
        ImageView slot = mWindow.findViewById(R.id.short_cut_1);
        Bitmap badged = ((BitmapDrawable) slot.getDrawable()).getBitmap();
        // the badge is drawn in the icon's top right corner; the icon itself is transparent
        assertNotEquals(0, badged.getPixel(badged.getWidth() - 4, 12));

        mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        idle(400);
        settle();
        assertNotEquals(badged, ((BitmapDrawable) slot.getDrawable()).getBitmap());
        assertEquals(2, new LiveCounter(mContext).getMissCallCount());

        // taken off the window and put back, the slot draws no recycled badge, and the badge returns
        KeyguardHostView host = mWindow.findViewById(R.id.keyguard_host_view);
        ViewGroup window = (ViewGroup) host.getParent();
        window.removeView(host);
        window.addView(host);
        assertFalse(((BitmapDrawable) slot.getDrawable()).getBitmap().isRecycled());
        settle();
        badged = ((BitmapDrawable) slot.getDrawable()).getBitmap();
        assertNotEquals(0, badged.getPixel(badged.getWidth() - 4, 12));
    }

    @Test
    public void liveCounterCountsOnlyWhatWaitsAndMinusOneWithoutProvider() {
        LiveCounter counter = new LiveCounter(mContext);
        assertEquals(-1, counter.getEmailCount());
        DeviceProviders.register();
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        values.put(CallLog.Calls.NEW, 1);
        mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
        assertEquals(0, counter.getMissCallCount());
        values = new ContentValues();
        values.put(Telephony.Sms.READ, 0);
        mContext.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        mContext.getContentResolver().insert(Telephony.Mms.Inbox.CONTENT_URI, values);
        values.put(Telephony.Sms.READ, 1);
        mContext.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        assertEquals(2, counter.getMmsCount());
        values = new ContentValues();
        values.put("flagRead", 0);
        mContext.getContentResolver().insert(LiveCounter.EMAIL_MESSAGE_URI, values);
        assertEquals(1, counter.getEmailCount());
        values = new ContentValues();
        values.put(CalendarContract.CalendarAlerts.STATE, CalendarContract.CalendarAlerts.STATE_FIRED);
        mContext.getContentResolver().insert(CalendarContract.CalendarAlerts.CONTENT_URI, values);
        values.put(CalendarContract.CalendarAlerts.STATE, CalendarContract.CalendarAlerts.STATE_DISMISSED);
        mContext.getContentResolver().insert(CalendarContract.CalendarAlerts.CONTENT_URI, values);
        assertEquals(1, counter.getCalendarCount());
    }

    @Test
    public void longSwipeUnlocksShortDoesNot() {
        KeyguardHostView host = showLockScreen();
        TailView tail = mWindow.findViewById(R.id.tail_view);
        float distance = mContext.getResources().getDimension(R.dimen.lockscreen_unlock_distance);
        drag(tail, 100, 300, 100, 300 - distance / 2);
        idle(400);
        assertEquals(View.VISIBLE, host.getVisibility());
        drag(tail, 100, 300, 100, 300 - distance);
        idle(400);
        assertEquals(View.GONE, host.getVisibility());
    }

    @Test
    public void tailIsDrawnAndTouchesOneViewAtATime() throws Exception {
        Apps.install(mContext, CONTACTS, Utilities.DEFAULT_SHORTCUT_CLASSNAME_1, "Phone");
        showLockScreen();
        TailView tail = mWindow.findViewById(R.id.tail_view);
        DrawTailView drawTail = mWindow.findViewById(R.id.draw_tail_view);
        touch(tail, MotionEvent.ACTION_DOWN, 100, 300);
        touch(tail, MotionEvent.ACTION_MOVE, 100, 250);
        touch(tail, MotionEvent.ACTION_MOVE, 100, 200);
        int[] at = new int[2];
        drawTail.getLocationOnScreen(at);
        Bitmap drawn = Bitmap.createBitmap(drawTail.getWidth(), drawTail.getHeight(), Bitmap.Config.ARGB_8888);
        drawTail.draw(new Canvas(drawn));
        assertNotEquals(0, drawn.getPixel(100 - at[0], 225 - at[1]));
        assertNotEquals(0, drawn.getPixel(100 - at[0], 275 - at[1]));
        assertEquals(0, drawn.getPixel(150 - at[0], 225 - at[1]));
        // while the tail is touched, a slot drag does nothing
        dragSlot(R.id.short_cut_1, 200);
        assertNull(shadowOf(mWindow).getNextStartedActivity());
        touch(tail, MotionEvent.ACTION_UP, 100, 280);
        // the lift clears the trail
        drawn.eraseColor(0);
        drawTail.draw(new Canvas(drawn));
        assertEquals(0, drawn.getPixel(100 - at[0], 225 - at[1]));
        dragSlot(R.id.short_cut_1, 200);
        assertNotNull(shadowOf(mWindow).getNextStartedActivity());
    }

    @Test
    public void seniorModeShowsTheSeniorViewAndOneLongDragDismisses() {
        Settings.System.putInt(mContext.getContentResolver(), "senior_mode_enabled", 1);
        KeyguardHostView host = showLockScreen();
        View senior = ((ViewGroup) host).getChildAt(host.getChildCount() - 1);
        assertTrue(senior instanceof KeyguardSeniorSelectorView);
        assertNull(mWindow.findViewById(R.id.new_effect_view));
        float distance = mContext.getResources().getDimension(R.dimen.lockscreen_unlock_distance);
        drag(senior, 100, 400, 100, 400 - distance);
        idle(400);
        assertEquals(View.GONE, host.getVisibility());
    }
}
