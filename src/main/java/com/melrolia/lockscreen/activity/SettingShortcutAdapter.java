/*
 * Adapts two parallel lists, labels and icons matched by index, into shortcut_application_item
 * rows. A ViewHolder stored in each row's tag lets recycled rows skip the findViewById lookups.
 */
package com.melrolia.lockscreen.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.lockscreen.R;

import java.util.ArrayList;

public class SettingShortcutAdapter extends ArrayAdapter<String> {
    private LayoutInflater mInflater;
    private Context mContext;
    ArrayList<String> mStringList;
    ArrayList<Drawable> mIconList;

    public SettingShortcutAdapter(Context context, ArrayList<String> stringlist, ArrayList<Drawable> iconlist) {
        // The superclass gets no items. getCount and getItem read mStringList instead, so the
        // ArrayAdapter's own storage stays empty.
        super(context, 0);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mStringList = stringlist;
        mIconList = iconlist;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflating with a null parent means the item root's XML layout parameters are not
            // resolved against the list.
            convertView = mInflater.inflate(R.layout.shortcut_application_item, null);
            viewHolder = new ViewHolder();
            viewHolder.shortcutName = (TextView) convertView.findViewById(R.id.app_shortcut_name);
            viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.app_shortcut_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // init the item view's --------
        String name = getItem(position);

        // set the text
        if (viewHolder.shortcutName != null) {
            viewHolder.shortcutName.setText(name);
        }
        // mIconList must hold at least as many entries as mStringList, in the same order, or this
        // lookup throws.
        Drawable icon = mIconList.get(position);
        if (viewHolder.appIcon != null) {
            viewHolder.appIcon.setImageDrawable(icon);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView appIcon;
        TextView shortcutName;
    }

    public String getItem(int position) {
        return mStringList.get(position);
    }

    @Override
    public int getCount() {
        return mStringList.size();
    }
}
