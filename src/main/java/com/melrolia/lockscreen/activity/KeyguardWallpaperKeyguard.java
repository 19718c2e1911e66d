/*
 * Lets the user set the lockscreen wallpaper by cropping a gallery image, or hands off to another
 * activity for other wallpapers. Tapping the gallery preference sends a pick-and-crop intent that
 * writes its output to the file at sFilePathUri. On a successful result, a background task decodes
 * that file, rewrites it as PNG into the app's data directory, deletes the temporary file and
 * stores wallpaper type 2. mState and mHandler drive a progress dialog: the result handler marks
 * the state, onResume shows the dialog, and the task's completion message cancels it.
 */
package com.melrolia.lockscreen.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;

import com.melrolia.lockscreen.KeyguardHostView;
import com.melrolia.lockscreen.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lets the user set the lockscreen wallpaper in one of two ways: crop an image from a gallery
 * picker, or open the activity that handles com.melrolia.lockscreen.action.wallpaper. A picked image
 * is copied into the app's data directory, and the wallpaper type preference is then set to 2.
 */
public class KeyguardWallpaperKeyguard extends PreferenceActivity {
    private static final String TAG = "KeyguardWallpaperKeyguard";
    private static final boolean DEBUG = KeyguardHostView.DEBUG;
    /**
     * Built lazily on the first DIALOG_SET_WALLPAPER request and kept for reuse; the handler
     * cancels it once the copy task finishes.
     */
    private ProgressDialog mDialog;
    private static final String KEY_GALLERY = "gallery";
    private static final String KEY_WALLPAPERS = "wallpapers";
    private PreferenceScreen mGallery = null;
    private PreferenceScreen mWallpapers = null;

    private static final int REQUEST_WALLPAPER_LAUNCHER = 0;
    private static final int REQUEST_PICK_IMAGE = 1;

    private static final int MAX_WIDTH = 1080;
    /**
     * Static, so the crop output location is computed once per process and outlives any single
     * instance of this activity.
     */
    private static Uri sFilePathUri = null;

    private static final int STATE_INIT = 0;
    private static final int STATE_PHOTO_PICKED = STATE_INIT + 1;
    private static final int STATE_WALLPAPER_SET = STATE_PHOTO_PICKED + 1;
    private static final int STATE_WALLPAPER_END = STATE_WALLPAPER_SET + 1;
    /**
     * Moves to STATE_WALLPAPER_END when a crop result arrives and back to STATE_INIT in onResume.
     */
    private int mState = STATE_INIT;

    private static final int MSG_WALLPAPER_END = 3;
    private static final int DIALOG_SET_WALLPAPER = 100;
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread even
     * though the message is sent after background work.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WALLPAPER_END:
                    mDialog.cancel();
                    break;
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.keyguard_wallpaper_keyguard);
        mGallery = (PreferenceScreen)findPreference(KEY_GALLERY);
        mWallpapers = (PreferenceScreen)findPreference(KEY_WALLPAPERS);

        ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);

        // The URI is resolved on the serial AsyncTask executor for the current user's external
        // storage. The null check keeps it to one computation per process.
        if (sFilePathUri == null) {
            (new AsyncTask<Integer, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Integer... params) {
                    Environment.UserEnvironment currentUser = new Environment.UserEnvironment(UserHandle.myUserId());
                    File tempFile = new File(currentUser.getExternalStorageDirectory(), "lockscreen_wallpaper.jpg");

                    sFilePathUri = Uri.fromFile(tempFile);
                    return null;
                }
                @Override
                protected void onPostExecute(Integer result) {
                }
            }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult is delivered before onResume, so a successful pick has already set
        // STATE_WALLPAPER_END here. Resetting the state first means the dialog is shown once per
        // pick.
        if (mState == STATE_WALLPAPER_END) {
            mState = STATE_INIT;
            showDialog(DIALOG_SET_WALLPAPER);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference){
        if (preference == mGallery) {
            launchGallery();
        } else if (preference == mWallpapers) {
            launchWallpaper();
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Computes the crop size from the visible window frame. Example: 1440x2560 gives ratio 0.5625
     * with the short side over 1080, so the output is 1080x(int)(1080/0.5625)=1080x1920. A
     * 720x1280 frame is used unchanged.
     */
    private void launchGallery() {
        Intent intent;
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int width = rect.right - rect.left;
        int height = rect.bottom - rect.top;

        int orientSmall = Math.min(width, height);
        int orientLarge = Math.max(width, height);
        int widthShow = 0;
        int heightShow = 0;
        float ratio = (float)orientSmall / orientLarge;
        // ratio is at most 1. The else branch catches square frames, where 1200x1200 becomes
        // 1080x1080, and a 0x0 frame, where 0f/0 is NaN.
        if (ratio < 1) {
            if (orientSmall > MAX_WIDTH) {
                widthShow = MAX_WIDTH;
                heightShow = (int)(widthShow / ratio);
            } else {
                widthShow = orientSmall;
                heightShow = orientLarge;
            }
        } else {
            if (orientLarge > MAX_WIDTH) {
                heightShow = MAX_WIDTH;
                widthShow = (int)(heightShow * ratio);
            } else {
                widthShow = orientSmall;
                heightShow = orientLarge;
            }
        }
        // In the NaN case the else branch leaves both sizes 0, and this check turns that into
        // 1080x1080.
        if (widthShow <= 0 || heightShow <= 0) {    // fall back to a square output
            widthShow = MAX_WIDTH;
            heightShow = MAX_WIDTH;
        }
        Log.d(TAG, "sFilePathUri: " + sFilePathUri);
        // Covers the case where the onCreate task has not yet set the URI; this path uses the
        // default external storage directory instead of the per-user one.
        if (sFilePathUri == null) {
            File tempFile = new File(Environment.getExternalStorageDirectory(), "lockscreen_wallpaper.jpg");
            sFilePathUri = Uri.fromFile(tempFile);
        }

        intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");

        // The aspect values equal the output size, so the crop keeps the screen's proportions.
        // EXTRA_OUTPUT makes the cropper write to sFilePathUri, which is why onActivityResult
        // never reads the returned Intent.
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", widthShow);
        intent.putExtra("aspectY", heightShow);
        intent.putExtra("outputX", widthShow);
        intent.putExtra("outputY", heightShow);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, sFilePathUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private void launchWallpaper() {
        Intent intent = new Intent();
        intent.setAction("com.melrolia.lockscreen.action.wallpaper");
        startActivity(intent);
    }

    /* *************** Dialog **************** */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The dialog is a non-cancellable spinner: back presses and outside touches cannot dismiss
        // it, so it closes only when MSG_WALLPAPER_END arrives.
        Dialog dialog = null;
        switch(id) {
            case DIALOG_SET_WALLPAPER:
                if (mDialog != null) {
                    mDialog.show();
                } else {
                    mDialog = new ProgressDialog(this);

                    mDialog.setIndeterminate(true);
                    mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setCancelable(false);

                    mDialog.setMessage(getText(R.string.keyguard_wallpaper_set_dialog));
                    mDialog.show();
                }
                dialog = mDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /* *************** Activity result dispatcher ****************** */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_PICK_IMAGE with RESULT_OK does any work; a cancelled pick leaves the state,
        // the files and the preference unchanged.
        switch (requestCode) {
        case REQUEST_PICK_IMAGE:
            switch (resultCode) {
            case RESULT_OK:
                // Set before the task starts so that the onResume that follows this result shows
                // the progress dialog.
                mState = STATE_WALLPAPER_END;
                (new AsyncTask<Integer, Integer, Integer>() {
                    @Override
                    protected Integer doInBackground(Integer... params) {
                        copyToDbFile();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Integer result) {
                        mHandler.sendEmptyMessage(MSG_WALLPAPER_END);
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, 1);
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the background thread. If the crop output is missing, nothing happens. If decoding
     * returns null, the temporary file is still deleted but the wallpaper type is not changed.
     */
    private void copyToDbFile() {
        File srcfile = new File(sFilePathUri.getPath());
        if (srcfile.exists()) {
            String filepath = srcfile.getAbsolutePath();
            if (DEBUG) Log.d(TAG, "filepath:" + filepath);
            Bitmap bitmap = BitmapFactory.decodeFile(filepath);
            if (bitmap != null) {
                saveGalleryBitmapInfo(bitmap);
                bitmap.recycle();
            }
            // remove the temp file
            srcfile.delete();
        }
    }

    /**
     * Writes the bitmap as PNG to a fixed path in the app's data directory, despite the .jpg name.
     * Failures from createNewFile, flush and close are ignored; only a failure to open the stream
     * skips the preference update.
     */
    private void saveGalleryBitmapInfo(Bitmap bitmap) {
        File f = new File("/data/data/com.melrolia.lockscreen/lockscreen_wallpaper.jpg");
        try {
            f.createNewFile();
        } catch (IOException e) {
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            // Nothing can be written: the wallpaper and its type stay as they were.
            return;
        }

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
        }
        try {
            fOut.close();
            // chmod 644 leaves the file readable by every user id, so other processes can load it.
            // waitFor lets the permission change finish before type 2 is stored.
            Process chmodProcess = Runtime.getRuntime().exec("chmod 644 " + f.getAbsolutePath());
            try {
                chmodProcess.waitFor();
            } catch (InterruptedException e) {
            }
            chmodProcess.destroy();
        } catch (IOException e) {
        }

        saveWallpaperChanged();
    }

    private void saveWallpaperChanged() {
        // MODE_MULTI_PROCESS lets other processes reading this preference file reload it. commit
        // writes synchronously, which is acceptable because this runs on the background thread.
        SharedPreferences sharedPreferences = getSharedPreferences("com.melrolia.lockscreen.preference",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("com.melrolia.lockscreen.wallpaper.type", 2);
        editor.commit();
    }
}
