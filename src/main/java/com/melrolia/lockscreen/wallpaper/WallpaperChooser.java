package com.melrolia.lockscreen.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolia.lockscreen.R;

import java.util.ArrayList;

/**
 * Handles com.melrolia.lockscreen.action.wallpaper: shows the thumbnails of the CDA wallpapers, and
 * a tap makes that wallpaper the lock screen's.
 */
public class WallpaperChooser extends Activity {
    private final ArrayList<Wallpaper> mImages = new ArrayList<Wallpaper>();
    private final ArrayList<Wallpaper> mThumbs = new ArrayList<Wallpaper>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_chooser);
        CDAUtils cdaUtils = new CDAUtils(this);
        cdaUtils.addWallpapers(cdaUtils.GetWallpaperList(), mImages, mThumbs);

        LinearLayout gallery = (LinearLayout) findViewById(R.id.gallery);
        for (int i = 0; i < mThumbs.size(); i++) {
            final Wallpaper image = mImages.get(i);
            ImageView thumb = new ImageView(this);
            mThumbs.get(i).setImage(thumb);
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    image.selectWallpaper(getResources(), WallpaperChooser.this,
                            WallpaperManager.getInstance(WallpaperChooser.this));
                    finish();
                }
            });
            gallery.addView(thumb);
        }
    }
}
