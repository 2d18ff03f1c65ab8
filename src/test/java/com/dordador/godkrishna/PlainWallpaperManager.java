package com.dordador.godkrishna;

import android.app.WallpaperManager;
import org.robolectric.annotation.Implements;

/**
 * Stand-in: replaces Robolectric's own WallpaperManager shadow, which names a class that SDK 35's
 * android-all lacks, so that the real WallpaperManager runs while an engine attaches.
 */
@Implements(WallpaperManager.class)
public class PlainWallpaperManager {
}
