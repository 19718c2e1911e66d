/*
 * Stand-in for the device's wallpaper service: Robolectric 4.18.1's own WallpaperManager shadow
 * can't load on SDK 35 (it names android.app.wallpaper.WallpaperDescription, which SDK 35 lacks),
 * so this empty shadow takes its place and WallpaperManager runs as it is.
 */
package com.melrolia.lockscreen.stubs;

import android.app.WallpaperManager;

import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManagerStandIn {
}
