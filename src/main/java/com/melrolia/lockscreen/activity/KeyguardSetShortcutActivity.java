/*
 * Lets the user set four lockscreen shortcut slots over a preview of the current lockscreen
 * wallpaper. Tapping a slot opens ShortcutList with that slot's index. Each onResume refreshes the
 * four icons, showing an add icon for empty slots, and posts a runnable that picks the background.
 * A stored wallpaper type can hide the preview. Otherwise the saved wallpaper file is shown, or,
 * if that file is missing, a default wallpaper chosen by getDefaultWallpaperFile from a hardware
 * color property and a CDA wallpaper list. The type lives in multi-process shared preferences so
 * other processes read the same value.
 */
package com.melrolia.lockscreen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melrolia.lockscreen.R;
import com.melrolia.lockscreen.util.Utilities;
import com.melrolia.lockscreen.wallpaper.CDAUtils;

import java.io.File;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KeyguardSetShortcutActivity extends Activity {

    public static final String KEYGUARD_WALLPAPER_JPG = ".jpg";
    public static final String KEYGUARD_WALLPAPER_LOCK = "lock";
    public static final String KEYGUARD_WALLPAPER_WHITE = "white";
    public static final String KEYGUARD_WALLPAPER_RED = "red";

    private PackageManager mPackageManager;
    private Context mContext;
    private Drawable mShortCutAddDrawable;

    /**
     * Slot indices 0 to 3. They are sent to ShortcutList as ITEM_INDEX, passed to
     * Utilities.getDrawableByItem, and mapped back to views by getImageViewViaIndex.
     */
    public final static int SHORTCUT_ITEM_1 = 0;
    public final static int SHORTCUT_ITEM_2 = 1;
    public final static int SHORTCUT_ITEM_3 = 2;
    public final static int SHORTCUT_ITEM_4 = 3;

    private ImageView mShortCut1;
    private ImageView mShortCut2;
    private ImageView mShortCut3;
    private ImageView mShortCut4;

    /**
     * Created when the activity is constructed on the main thread, so posted runnables run on the
     * UI thread and can touch views.
     */
    private Handler mHandler = new Handler();
    private ImageView mBackground;
    private View mBackgroundShadow;
    /**
     * The single decoded background; each reload recycles the previous bitmap before replacing it,
     * and onDestroy recycles it too.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyguard_setshortcut_view);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        mPackageManager = getPackageManager();
        // Stored for use by helpers and by the runnable, which need a Context outside the
        // activity's own methods.
        mContext = this;

        initView();

    }

    private void initView() {
        mShortCut1 = (ImageView) findViewById(R.id.short_cut_1);
        // All four listeners differ only in the slot index sent as ITEM_INDEX.
        mShortCut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("ITEM_INDEX", SHORTCUT_ITEM_1);
                intent.setClass(KeyguardSetShortcutActivity.this, ShortcutList.class);
                startActivity(intent);
            }
        });

        mShortCut2 = (ImageView) findViewById(R.id.short_cut_2);
        mShortCut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("ITEM_INDEX", SHORTCUT_ITEM_2);
                intent.setClass(KeyguardSetShortcutActivity.this, ShortcutList.class);
                startActivity(intent);
            }
        });

        mShortCut3 = (ImageView) findViewById(R.id.short_cut_3);
        mShortCut3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("ITEM_INDEX", SHORTCUT_ITEM_3);
                intent.setClass(KeyguardSetShortcutActivity.this, ShortcutList.class);
                startActivity(intent);
            }
        });

        mShortCut4 = (ImageView) findViewById(R.id.short_cut_4);
        mShortCut4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("ITEM_INDEX", SHORTCUT_ITEM_4);
                intent.setClass(KeyguardSetShortcutActivity.this, ShortcutList.class);
                startActivity(intent);
            }
        });

        mBackground = (ImageView) findViewById(R.id.background);
        mBackgroundShadow = findViewById(R.id.background_shadow);

        // Placeholder shown in any slot that has no assigned shortcut.
        mShortCutAddDrawable = getResources().getDrawable(
                R.drawable.ic_add);
    }

    /**
     * Covers indices 0 to 3, matching the four slot constants, so getImageViewViaIndex never
     * returns null here.
     */
    private void updateIcon() {
        for (int i = 0; i < 4; i++) {
            loadItem(i);
        }
    }

    /**
     * A null drawable means the slot is empty, so the add placeholder is shown in its place.
     */
    private void loadItem(int itemindex) {
        Drawable itemIcon = Utilities.getDrawableByItem(mContext, itemindex);
        ImageView imageview = getImageViewViaIndex(itemindex);
        if (itemIcon == null) {
            imageview.setImageDrawable(mShortCutAddDrawable);
        } else {
            imageview.setImageDrawable(itemIcon);
        }

    }

    Runnable mBackgroundRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag guards against a run that was already in progress or queued once teardown
            // began, because onDestroy sets it before removing callbacks.
            if (mBackground != null && !mDestroyed) {
                // Type 1 hides the preview and its shadow, whether or not a wallpaper file exists.
                if (getWallpaperType(mContext) == 1) {
                    mBackground.setVisibility(View.INVISIBLE);
                    mBackgroundShadow.setVisibility(View.INVISIBLE);
                } else {
                    final File file =
                            new File("/data/data/com.melrolia.lockscreen/lockscreen_wallpaper.jpg");
                    // Without a saved wallpaper file, loadCDA falls back to the device default.
                    if (!file.exists()){
                        loadCDA();
                    } else {
                        if (mBitmap != null){
                            mBitmap.recycle();
                            mBitmap = null;
                        }
                        mBitmap = BitmapFactory.decodeFile("/data/data/com.melrolia.lockscreen/lockscreen_wallpaper.jpg");
                        mBackground.setImageBitmap(mBitmap);
                        mBackground.setVisibility(View.VISIBLE);
                        mBackgroundShadow.setVisibility(View.VISIBLE);                     
                    }
                }
            }
        }
        
    };

    /**
     * Set first in onDestroy so that a background run starting afterwards does nothing.
     */
    private boolean mDestroyed = false;

    @Override
    protected void onDestroy() {
        mDestroyed = true;
        if (mBitmap != null){
            mBitmap.recycle();
            mBitmap = null;
        }
        mHandler.removeCallbacks(mBackgroundRunnable);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Icons and background are reloaded on every resume, so changes made in ShortcutList show
        // up after returning.
        updateIcon();      
        mHandler.post(mBackgroundRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Returns -1 when no type has been stored. MODE_MULTI_PROCESS makes reads pick up values
     * written by other processes.
     */
    public static int getWallpaperType(Context context) {
        SharedPreferences sp = context.getSharedPreferences("com.melrolia.lockscreen.preference",
                Context.MODE_MULTI_PROCESS);
        return sp.getInt("com.melrolia.lockscreen.wallpaper.type", -1);
    }

    private void saveWallpaperType(int type) {
        SharedPreferences preferences = mContext.getSharedPreferences("com.melrolia.lockscreen.preference",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("com.melrolia.lockscreen.wallpaper.type", type);
        // commit writes synchronously, so the new type is stored before loadCDA goes on.
        editor.commit();
    }

    /**
     * Returns a wallpaper file name relative to CDAUtils.HIDDEN_WALLPAPER_PATH, or null when the
     * CDA list is missing.
     */
    public static String getDefaultWallpaperFile(Context context) {
        String wallpaperFile = null;

        CDAUtils cdaUtils = new CDAUtils(context);
        NodeList wallpaperList = cdaUtils.GetWallpaperList();

        if (null != wallpaperList) {
            String value = SystemProperties.get("ro.boot.custom_sw_color", "");
            wallpaperFile = value;
            if (!value.isEmpty()) {
                // For example, a property value of "Blue" yields "lockblue.jpg". A white variant
                // that is absent falls back to the red name.
                wallpaperFile = KEYGUARD_WALLPAPER_LOCK + value.toLowerCase() + KEYGUARD_WALLPAPER_JPG;
                File refFile = new File(CDAUtils.HIDDEN_WALLPAPER_PATH + wallpaperFile);
                if (wallpaperFile.equalsIgnoreCase(KEYGUARD_WALLPAPER_LOCK + KEYGUARD_WALLPAPER_WHITE + KEYGUARD_WALLPAPER_JPG)
                        && !refFile.exists()) {
                    wallpaperFile = KEYGUARD_WALLPAPER_LOCK + KEYGUARD_WALLPAPER_RED + KEYGUARD_WALLPAPER_JPG;
                    refFile = new File(CDAUtils.HIDDEN_WALLPAPER_PATH + wallpaperFile);
                }

                // The property-based name is used only when its file exists; otherwise the CDA
                // list is searched.
                if (null != wallpaperFile && refFile.exists()) {
                    return wallpaperFile;
                }
            }

            // Takes the text of the first element whose default attribute is "true", and the loop
            // stops at that first match.
            for (int i = 0; i < wallpaperList.getLength(); i++) {
                Element t = (Element) wallpaperList.item(i);
                String isDefault = t.getAttribute("default");
                if (isDefault.equals("true")) {
                    Node n = t.getFirstChild();
                    wallpaperFile = n.getNodeValue();
                    break;
                }
            }
        }
        return wallpaperFile;
    }

    /**
     * Like the runnable, type 1 hides the preview. An unset type (-1) is saved as 2 before the
     * default wallpaper is loaded.
     */
    private void loadCDA() {
        int wallpaperType = getWallpaperType(mContext);
        if (wallpaperType == 1) {
            mBackground.setVisibility(View.INVISIBLE);
            mBackgroundShadow.setVisibility(View.INVISIBLE);                     
        } else {
            if (wallpaperType == -1) {
                saveWallpaperType(2);
            }
            String wallpaperFile = getDefaultWallpaperFile(mContext);
            if (wallpaperFile != null) {
                if (mBitmap != null){
                    mBitmap.recycle();
                    mBitmap = null;
                }
                mBitmap = BitmapFactory.decodeFile(CDAUtils.HIDDEN_WALLPAPER_PATH + wallpaperFile);
            }
            // A file that fails to decode leaves the background hidden rather than showing a stale
            // or blank image.
            if (mBitmap != null) {
                mBackground.setImageBitmap(mBitmap);
                mBackground.setVisibility(View.VISIBLE);
                mBackgroundShadow.setVisibility(View.VISIBLE);                     
            } else {
                mBackground.setVisibility(View.INVISIBLE);
                mBackgroundShadow.setVisibility(View.INVISIBLE);                     
            }
        }
    }

    /**
     * Returns null for any index outside 0 to 3.
     */
    private ImageView getImageViewViaIndex(int item) {
        ImageView retval = null;
        switch (item) {
            case SHORTCUT_ITEM_1:
                retval = mShortCut1;
                break;
            case SHORTCUT_ITEM_2:
                retval = mShortCut2;
                break;
            case SHORTCUT_ITEM_3:
                retval = mShortCut3;
                break;
            case SHORTCUT_ITEM_4:
                retval = mShortCut4;
                break;
            default:
                break;
        }
        return retval;
    }

}
