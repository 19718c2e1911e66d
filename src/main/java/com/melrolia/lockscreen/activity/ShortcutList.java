/*
 * Lists launchable activities so the user can assign one to the lockscreen shortcut slot given by
 * ITEM_INDEX. initData queries launcher activities, drops the one already assigned to that slot,
 * sorts by label, and fills parallel label and icon lists for SettingShortcutAdapter.
 * mApplications keeps the same order, so a clicked position indexes it directly. A click stores
 * the launch intent URI with package and label in Settings.System under the slot's key, marks the
 * slot as set, and finishes.
 */
package com.melrolia.lockscreen.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrolia.lockscreen.R;
import com.melrolia.lockscreen.util.Utilities;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShortcutList extends Activity {
    private Context mContext;
    private List<ResolveInfo> mApplications;
    private PackageManager mPackageManager;
    private ListView mListView;
    private ArrayList<String> mAppStrings;
    private ArrayList<Drawable> mAppIcons;
    private String mPackageName;
    private int mItem;
    private final static String TAG = "ShortcutList";
    /**
     * One static Collator gives locale-aware label ordering for every comparator instance.
     */
    private static final Collator sCollator = Collator.getInstance();

    // For sort Applications ------------------
    public static class WidgetAndShortcutNameComparator implements Comparator<Object> {
        private PackageManager mPackageManager;
        private HashMap<Object, String> mLabelCache;

        public WidgetAndShortcutNameComparator(PackageManager pm) {
            mPackageManager = pm;
            mLabelCache = new HashMap<Object, String>();
        }
        public final int compare(Object a, Object b) {
            String labelA, labelB;
            if (mLabelCache.containsKey(a)) {
                labelA = mLabelCache.get(a);
            } else {
                labelA = (a instanceof AppWidgetProviderInfo) ? ((AppWidgetProviderInfo) a).label :
                        ((ResolveInfo) a).loadLabel(mPackageManager).toString();
                mLabelCache.put(a, labelA);
            }
            if (mLabelCache.containsKey(b)) {
                labelB = mLabelCache.get(b);
            } else {
                labelB = (b instanceof AppWidgetProviderInfo) ? ((AppWidgetProviderInfo) b).label :
                        ((ResolveInfo) b).loadLabel(mPackageManager).toString();
                mLabelCache.put(b, labelB);
            }
            return sCollator.compare(labelA, labelB);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.shortcut_choose_list);

        mPackageManager = mContext.getPackageManager();
        initData();
        mListView = (ListView)findViewById(R.id.shortcut_list);
        mListView.setAdapter(new SettingShortcutAdapter(mContext, mAppStrings, mAppIcons));
        mListView.setOnItemClickListener(mClickListener);
        mListView.setVisibility(View.VISIBLE);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void initData() {
        // Slot index defaults to 0 when the extra is absent.
        mItem = getIntent().getIntExtra("ITEM_INDEX", 0);
        mAppStrings = new ArrayList<String>();
        mAppIcons = new ArrayList<Drawable>();
        Intent applicationIntent = new Intent(Intent.ACTION_MAIN);
        applicationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mApplications = mPackageManager.queryIntentActivities(applicationIntent, 0);

        // Don't display the current application
        removeCurrentApplication();

        // Sorting after the removal keeps mApplications, mAppStrings and mAppIcons in the same
        // order. The loop loads each label again rather than reading the comparator's cache.
        Collections.sort(mApplications, new WidgetAndShortcutNameComparator(mPackageManager));
        for (ResolveInfo application : mApplications) {
            String label = application.loadLabel(mPackageManager).toString();
            Drawable drawable = application.loadIcon(mPackageManager);
            mAppStrings.add(label);
            mAppIcons.add(drawable);
        }
    }

    /**
     * Finds the slot's current target either from the default assignment or from Settings,
     * depending on Utilities.isShortCutDefaultSetting. An entry matches only if its package name
     * (ignoring case) and its activity label both match.
     */
    private void removeCurrentApplication() {
        String pkgName = null;
        String pkgLabel = null;
        if (Utilities.isShortCutDefaultSetting(mContext, mItem)) {
            pkgName = Utilities.getDefaultPackageName(mContext, mItem);
            pkgLabel = Utilities.getPackageLabelFromDefault(mContext, mItem);
        } else {
            pkgName = Utilities.getPackageNameFromSettings(mContext, mItem);
            pkgLabel = Utilities.getPackageLabelFromSettings(mContext, mItem);
        }
        // If either the package or the label is unknown, nothing is removed and every launcher
        // activity is listed.
        if (pkgName == null || pkgLabel == null) return;

        for (Iterator<ResolveInfo> it=mApplications.iterator(); it.hasNext();) {
            ResolveInfo application = it.next();
            if (application.activityInfo.packageName.equalsIgnoreCase(pkgName) &&
                    application.activityInfo.loadLabel(mContext.getPackageManager()).toString().equals(pkgLabel)) {
                // Removing through the list instead of the iterator is safe only because the loop
                // stops at once. Calling it.next() again would throw
                // ConcurrentModificationException, and only the first match is dropped.
                mApplications.remove(application);
                break;
            }
        }
    }

    AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> l, View v, int position, long id) {
            ResolveInfo application = mApplications.get(position);
            mPackageName = application.activityInfo.packageName;
            String className = application.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cn = new ComponentName(mPackageName, className);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(cn);
            // The stored value is the intent URI followed by TAG_PACKAGE, the package name,
            // TAG_LABEL and the shown label, all under SHORTCUT_ITEM_INFO plus the slot number.
            String uri = intent.toUri(0);
            Settings.System.putString(getContentResolver(), Utilities.SHORTCUT_ITEM_INFO + String.valueOf(mItem), uri
                    + Utilities.TAG_PACKAGE + mPackageName + Utilities.TAG_LABEL + mAppStrings.get(position));
            // The flag is written only while it is 0, so an existing nonzero value is never
            // overwritten.
            int hasSet = Settings.System.getInt(getContentResolver(), Utilities.SHORTCUT_IS_DEFAULT + String.valueOf(mItem), 0);
            if (hasSet == 0) {
                Settings.System.putInt(getContentResolver(), Utilities.SHORTCUT_IS_DEFAULT + String.valueOf(mItem), 1);
            }
            finish();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, but the item is still passed to the superclass, which
        // supplies the return value.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
