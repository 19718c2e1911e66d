/*
 * Prints the app's start to standard output rather than asserting anything. It finds the launcher
 * activity declared in the manifest, builds it and lists its preference titles. It then calls
 * Devices.lay and DeviceProviders.register, inflates keyguard_host_view into a plain activity, and
 * prints the lock screen's visible text and which shortcut slots are shown.
 */
package com.melrolia.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melrolia.lockscreen.stubs.DeviceProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app's start under Robolectric, which stands in for the device: launches the launcher
 * activity of the manifest and prints its screen, then does the device keyguard's part, inflating
 * keyguard_host_view into a window, and prints the lock screen.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // setPackage limits the query to this app and the first match is taken; if there is no
        // launcher activity, get(0) throws.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launched = (Class<? extends Activity>) Class.forName(name);
        Activity settings = Robolectric.buildActivity(launched, launcher).setup().get();
        System.out.println("== " + settings.getTitle() + " (" + name + ")");
        ListAdapter entries = ((PreferenceActivity) settings).getListView().getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            System.out.println("  * " + ((Preference) entries.getItem(i)).getTitle());
        }

        Devices.lay();
        DeviceProviders.register();
        // A bare Activity provides the window the keyguard layout is set into.
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        window.setContentView(R.layout.keyguard_host_view);
        System.out.println("== lock screen");
        print(window.findViewById(R.id.keyguard_host_view), "  ");
        int[] slots = {R.id.short_cut_1, R.id.short_cut_2, R.id.short_cut_3, R.id.short_cut_4};
        for (int i = 0; i < slots.length; i++) {
            // Any visibility other than VISIBLE is reported as an empty slot.
            boolean shown = window.findViewById(slots[i]).getVisibility() == View.VISIBLE;
            System.out.println("  slot " + (i + 1) + ": " + (shown ? "app icon" : "empty (its app is not installed)"));
        }
    }

    /**
     * Walks the tree depth-first and prints the text of each non-empty TextView at one fixed
     * indent; a view that isn't VISIBLE is skipped along with all its children.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
