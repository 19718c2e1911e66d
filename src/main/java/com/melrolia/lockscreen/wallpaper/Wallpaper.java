/*
 * Represents one lock screen wallpaper, backed either by a drawable resource id or by a file path,
 * depending on which constructor is used. decode and setImage pick their source from that type.
 * selectWallpaper writes the decoded image to a fixed path and records in shared preferences that
 * a file-backed wallpaper is in use.
 */
package com.melrolia.lockscreen.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.melrolia.lockscreen.KeyguardHostView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Wallpaper {
    private static final boolean DEBUG = KeyguardHostView.DEBUG;
    private static final String TAG = "Wallpaper";

    private static final int TYPE_RESOURCE = 1;
    private static final int TYPE_FILE = 2;
    /**
     * TYPE_RESOURCE or TYPE_FILE, set once by the constructor; only the matching one of mResId and
     * mFile is set.
     */
    private int mType;
    private Integer mResId;
    private String mFile;

    Wallpaper(Integer res) {
        mResId = res;
        mType = TYPE_RESOURCE;
    }

    Wallpaper(String file) {
        mFile = file;
        mType = TYPE_FILE;
    }

    /**
     * Re-encodes the chosen image as JPEG, quality 80, to a fixed path, replacing any previous
     * file. The options affect resource decoding only. An image that doesn't decode leaves the
     * previous file as it is.
     */
    public void selectWallpaper(Resources resources, Context context, WallpaperManager wm) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = decode(resources, options);
        if (bitmap == null) {
            return;
        }
        File file = new File("/data/data/com.melrolia.lockscreen/lockscreen_wallpaper.jpg");
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
            // Reached only after the stream opened and no IOException occurred, so the preference
            // is recorded only after the file has been written.
            saveKeyguardWallpaperChanged(context);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores TYPE_FILE under the wallpaper type key. MODE_MULTI_PROCESS lets other processes using
     * this preference file reload it, and commit writes synchronously.
     */
    private void saveKeyguardWallpaperChanged(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.melrolia.lockscreen.preference",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("com.melrolia.lockscreen.wallpaper.type", TYPE_FILE);
        editor.commit();
    }

    public void setImage(ImageView image) {

        // A file wallpaper is shown only while the hidden wallpaper directory holds at least one
        // file. Otherwise nothing is set, and the view keeps its current image.
        if ((mType == TYPE_FILE) && CDAUtils.hasWallpaperFile()) {
            Drawable drawable = Drawable.createFromPath(mFile);
            image.setImageDrawable(drawable);
        } else if (mType == TYPE_RESOURCE) {
            image.setImageResource(mResId);
        } else {
            if (DEBUG) Log.d(TAG, "selectWallpaper(), mType = " + mType + " is not valid! or wallpaper not exist!");
        }
    }

    public Bitmap decode(Resources r, BitmapFactory.Options options) {

        Bitmap bitmap = null;

        // Returns null when the directory check fails, the type is unknown, or the data does not
        // decode.
        if ((mType == TYPE_FILE) && CDAUtils.hasWallpaperFile()) {
            bitmap = BitmapFactory.decodeFile(mFile);
        } else if (mType == TYPE_RESOURCE) {
            bitmap = BitmapFactory.decodeResource(r, mResId, options);
        } else {
            if (DEBUG) Log.d(TAG, "selectWallpaper(), mType = " + mType + " is not valid!");
        }

        return bitmap;
    }
}
