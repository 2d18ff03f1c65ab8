/*
 * Wallpaper service that makes a new FlowerWallpaperEngine for each attach and passes itself in,
 * so every engine shares its fields: screen size, effect flag, background index and the decoded
 * background bitmap.
 */
package com.dordador.godkrishna;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

public class WallpaperKrishna extends WallpaperService {
    // The background pictures, at the indexes that the bgimage preference stores.
    static final int[] BACKGROUNDS = {R.drawable.background0, R.drawable.background1};

    final Handler handler = new Handler(Looper.getMainLooper());
    int screenWidth;
    int screenHeight;
    Bitmap background;
    boolean effectEnabled;
    int backgroundImageId;

    @Override
    public Engine onCreateEngine() {
        return new FlowerWallpaperEngine(this);
    }

    void updateBackground() {
        // backgroundImageId must be a valid index into BACKGROUNDS, so 0 or 1; any other value
        // throws.
        background = BitmapFactory.decodeResource(getResources(), BACKGROUNDS[backgroundImageId]);
    }
}
