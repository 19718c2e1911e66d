package com.melrolia.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.internal.widget.LockPatternUtils;
import com.melrolia.lockscreen.activity.KeyguardSetShortcutActivity;
import com.melrolia.lockscreen.util.Utilities;
import com.melrolia.lockscreen.wallpaper.CDAUtils;

import java.io.File;

/**
 * Root of the lock screen, which the device's keyguard inflates from keyguard_host_view. It holds
 * the wallpaper layer and puts the senior or the normal selector view over it, as the callback
 * that view reports to.
 */
public class KeyguardHostView extends FrameLayout implements KeyguardSecurityCallback {
    public static final boolean DEBUG = false;

    private ImageView mWallpaper;
    private View mWallpaperShadow;
    private KeyguardSecurityView mSecurityView;

    public KeyguardHostView(Context context) {
        this(context, null);
    }

    public KeyguardHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWallpaper = findViewById(R.id.keyguard_wallpaper);
        mWallpaperShadow = findViewById(R.id.keyguard_wallpaper_shadow);
        loadWallpaper();
        int layout = Utilities.isSeniorMode(getContext())
                ? R.layout.senior_lockscreen : R.layout.new_keyguard_selector_view;
        LayoutInflater.from(getContext()).inflate(layout, this, true);
        mSecurityView = (KeyguardSecurityView) getChildAt(getChildCount() - 1);
        mSecurityView.setLockPatternUtils(new LockPatternUtils(getContext()));
        mSecurityView.setKeyguardCallback(this);
    }

    /**
     * Fills the wallpaper layer by the shortcut preview's rule: type 1 leaves it empty, so the home
     * wallpaper behind the keyguard window shows; otherwise the chosen file, else the CDA default.
     */
    private void loadWallpaper() {
        Context context = getContext();
        String path = null;
        if (KeyguardSetShortcutActivity.getWallpaperType(context) != 1) {
            path = "/data/data/com.melrolia.lockscreen/lockscreen_wallpaper.jpg";
            if (!new File(path).exists()) {
                String file = KeyguardSetShortcutActivity.getDefaultWallpaperFile(context);
                path = file == null ? null : CDAUtils.HIDDEN_WALLPAPER_PATH + file;
            }
        }
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            mWallpaper.setImageBitmap(bitmap);
        }
        updateKeyguardLayerVisibility(true);
    }

    @Override
    public void dismiss(boolean authenticated) {
        setVisibility(View.GONE);
    }

    @Override
    public void userActivity(long timeout) {
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        pm.userActivity(SystemClock.uptimeMillis(), false);
    }

    @Override
    public void updateKeyguardLayerVisibility(boolean visible) {
        // An empty layer stays hidden.
        int visibility = visible && mWallpaper.getDrawable() != null ? View.VISIBLE : View.INVISIBLE;
        mWallpaper.setVisibility(visibility);
        mWallpaperShadow.setVisibility(visibility);
    }
}
