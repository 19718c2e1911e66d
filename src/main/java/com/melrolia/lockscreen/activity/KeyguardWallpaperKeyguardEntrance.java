/*
 * Shows a single-choice list from keyguard_wallpaper_selection and ties it to the wallpaper type
 * preference used by KeyguardWallpaperKeyguard. The first row stores type 1 right away. The second
 * row opens KeyguardWallpaperKeyguard, where type 2 is stored only after a picked image is saved.
 * The checked row reflects the stored type, and a click on any row closes the list.
 */
package com.melrolia.lockscreen.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melrolia.lockscreen.R;

public class KeyguardWallpaperKeyguardEntrance extends ListActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] lists = getResources().getStringArray(R.array.keyguard_wallpaper_selection); 
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                lists));

        ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Only the checked row is set here; its position comes from the stored wallpaper type.
        lv.setItemChecked(getCheckedPosition(), true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    saveHomeWallpaperType();
                } else if (position == 1){
                    Intent intent = new Intent();
                    intent.setClassName("com.melrolia.lockscreen", "com.melrolia.lockscreen.activity.KeyguardWallpaperKeyguard");
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    private void saveHomeWallpaperType() {
        SharedPreferences sharedPreferences = getSharedPreferences("com.melrolia.lockscreen.preference",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("com.melrolia.lockscreen.wallpaper.type", 1);
        editor.commit();
    }

    /**
     * A missing value (-1) becomes 2 and is saved, so the first launch shows the second row
     * checked. Type 2 maps to position 1, and any other value, including 1, maps to position 0.
     */
    private int getCheckedPosition() {
        int position = 0;
        int type = getWallpaperType();
        if (type == -1) {
            type = 2;
            saveWallpaperType(type);
        }
        if (type == 2) {
            position = 1;
        }
        return position;
    }

    private int getWallpaperType() {
        SharedPreferences pref = getSharedPreferences("com.melrolia.lockscreen.preference", Context.MODE_MULTI_PROCESS);
        return pref.getInt("com.melrolia.lockscreen.wallpaper.type", -1);
    }

    private void saveWallpaperType(int type) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.melrolia.lockscreen.preference",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("com.melrolia.lockscreen.wallpaper.type", type);
        editor.commit();
    }
}
