/*
 * Animates a live wallpaper: each frame fills the surface with the service's background bitmap, or
 * yellow when there is none, and draws coloured outlined circles over it when the effect setting
 * is on. A FrameCallback posted on the service handler about every 18 ms while visible calls
 * update, which advances circles, drops finished ones and spawns new ones, then drawFrame, which
 * redraws and reposts. Circles are stored in wallpaper coordinates and shifted by the launcher's
 * pixel offsets when drawn; taps add circles too. Shared preferences feed the effect flag and
 * background id into the service, once at construction and then on each change.
 */
package com.dordador.godkrishna;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class FlowerWallpaperEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
    final WallpaperKrishna service;
    int offsetX;
    int offsetY;
    int screenHeight;
    int wallpaperWidth;
    int visibleWidth;

    private boolean visible;
    private SharedPreferences preferences = null;
    /**
     * Every read and write of this set happens inside synchronized (flowers), because tap commands
     * and the frame loop both touch it.
     */
    Set flowers = new HashSet();
    int frameCount = 0;
    Paint flowerPaint = new Paint();
    Bitmap flowerBitmap;

    int selectedIndex;
    private final Runnable frameCallback;
    private final Paint bitmapPaint;

    FlowerWallpaperEngine(WallpaperKrishna wallpaper)
    {
        // Engine is an inner class of WallpaperService, so its constructor needs the enclosing
        // service instance through this qualified super call.
        wallpaper.super();
        this.service = wallpaper;
        flowerBitmap = BitmapFactory.decodeResource(wallpaper.getResources(), R.drawable.flowers);
        selectedIndex = 0;
        frameCallback = new FrameCallback(this);
        preferences =  service.getSharedPreferences(StartActivity.PREFS_NAME, Context.MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        // A null key makes the listener reload every setting and build the background before the
        // first frame is drawn.
        onSharedPreferenceChanged(preferences,null);

        DisplayMetrics displaymetrics = service.getApplicationContext().getResources().getDisplayMetrics();
        service.screenHeight = displaymetrics.heightPixels;
        service.screenWidth =  displaymetrics.widthPixels;
    }

    /**
     * Maps a hue in [0,1] to degrees at full saturation and value; for example 0.5 becomes 180
     * degrees, which is cyan.
     */
    int hueToColor(float hue) {
        float[] hsv = {360 * hue, 1, 1};
        return Color.HSVToColor(hsv);
    }

    void drawFrame() {
        Canvas canvas = null;
        final SurfaceHolder holder = getSurfaceHolder();
        try {
            canvas = holder.lockCanvas(null);
            // lockCanvas can return null when the surface is not ready; drawing is then skipped
            // but the next frame is still scheduled.
            if (canvas != null)
                synchronized (holder) {

                if (service.background != null) {
                    // The whole bitmap is stretched to the whole canvas, so its aspect ratio is
                    // not kept.
                    canvas.drawBitmap(service.background, new Rect(0, 0, service.background.getWidth(), service.background.getHeight()), new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), bitmapPaint);
                }
                    else
                {
                    canvas.drawColor(Color.YELLOW);
                }
                if (service.effectEnabled)
                {
                    drawFlowers(canvas);
                }
            }
        } finally {
            if (canvas != null) {
                try {
                    holder.unlockCanvasAndPost(canvas);
                } catch (Throwable t) {
                    Log.e("draw", "unlockCanvasAndPost", t);
                }
            }
        }
        // Removing before posting leaves at most one pending frame even when drawFrame is also
        // called from visibility or surface changes; once visible is false the loop stops here.
        service.handler.removeCallbacks(frameCallback);
        if (visible) {
            service.handler.postDelayed(frameCallback, 18);
        }
    }

    void addFlower(int x, int y) {
        // Radius is in [40,60) pixels, and duration below is also in [40,60).
        float size = (float) (40 + Math.random() * 20);
        // Hue follows the vertical position plus jitter in (-0.05, 0.05]; for y=960 on a
        // 1920-pixel screen the hue lands near 0.5, and values pushed past 0 or 1 wrap around.
        float hue = (float) y / service.screenHeight + 0.05f - (float) (0.1f * Math.random());
        if (hue < 0) {
            hue += 1;
        }
        if (hue > 1) {
            hue -= 1;
        }
        int color = hueToColor(hue);
        int duration = (int) (40 + Math.random() * 20);
        Flower flower = new Flower(x, y, size, color, duration);
        synchronized (flowers) {
            flowers.add(flower);
        }
    }

    void drawFlowers(final Canvas canvas) {
        canvas.save();
        synchronized (flowers) {
            Iterator i = flowers.iterator();
            while (i.hasNext()) {
                Flower flower = (Flower) i.next();

                // Flowers are kept in wallpaper coordinates. The visible strip spans -offsetX to
                // -offsetX + visibleWidth, and anything fully outside it or transparent is skipped.
                if (flower.alpha == 0) {
                    continue;
                } else if (flower.x - flower.size > -offsetX + visibleWidth) {
                    continue;
                } else if (flower.x + flower.size < -offsetX) {
                    continue;
                }

                flowerPaint.setAntiAlias(true);
                // The fill takes the circle's colour with its own alpha.
                flowerPaint.setColor(Color.argb(flower.alpha, Color.red(flower.color), Color.green(flower.color), Color.blue(flower.color)));
                flowerPaint.setStyle(Paint.Style.FILL_AND_STROKE);

                // Adding the offsets turns wallpaper coordinates into screen coordinates.
                canvas.drawCircle(flower.x + offsetX, flower.y + offsetY, flower.size, flowerPaint);

                // The outline lightens each channel as 192*c/256+63, so 0 becomes 63 and 255
                // becomes 254; pure red turns into (254,63,63).
                flowerPaint.setColor(Color.argb(flower.alpha, 192 * Color.red(flower.color) / 256 + 63, 192 * Color.green(flower.color) / 256 + 63, 192 * Color.blue(flower.color) / 256 + 63));
                flowerPaint.setStyle(Paint.Style.STROKE);
                flowerPaint.setStrokeWidth(3);

                canvas.drawCircle(flower.x + offsetX, flower.y + offsetY, flower.size, flowerPaint);

            }
        }

        try {
            canvas.restore();
        } catch (Exception o) {
            o.printStackTrace();
        }
    }

    protected void update() {
        synchronized (flowers) {
            Iterator i = flowers.iterator();
            while (i.hasNext()) {
                Flower flower = (Flower) i.next();
                flower.update();

                // Removing through the iterator avoids a ConcurrentModificationException while the
                // set is being walked.
                if (flower.isFinished())
                    i.remove();
            }

            frameCount++;

            // The preview spawns a circle every frame, the home screen only on even frames; frames
            // 1 to 4 spawn at 2 and 4.
            if ((isPreview()) || frameCount % 2 == 0) {
                spawnRandomFlower();
            }

        }
    }

    void spawnRandomFlower()
    {
        // Coordinates are drawn from [0, screenWidth) and [0, screenHeight).
        addFlower((int) (service.screenWidth * Math.random()), (int) (service.screenHeight * Math.random()));
    }

    @Override
    public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
        if ("android.wallpaper.tap".equals(action)) {
            // The tap arrives in screen coordinates; subtracting the offsets undoes the shift
            // applied in drawFlowers.
            addFlower(x - offsetX, y - offsetY);
        }
        return super.onCommand(action, x, y, z, extras, resultRequested);
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        setTouchEventsEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops a destroyed engine from still receiving preference changes.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
                                 float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        DisplayMetrics displaymetrics = service.getApplicationContext().getResources().getDisplayMetrics();
        service.screenHeight = displaymetrics.heightPixels;
        service.screenWidth = displaymetrics.widthPixels;
        this.offsetX = xPixelOffset;
        this.offsetY = yPixelOffset;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Resources res =   service.getResources();
        // The null key is the full-reload case used by the constructor; any other key besides the
        // two below is ignored.
        if (key == null) {
            service.effectEnabled = sharedPreferences.getBoolean(res.getString(R.string.preferences_effect_key), Boolean.valueOf(res.getString(R.string.preferences_effect_default)));
            // The background id is stored as a string and parsed here, so a non-numeric value
            // throws NumberFormatException.
            service.backgroundImageId = Integer.valueOf(sharedPreferences.getString(res.getString(R.string.preferences_bgimage_key), res.getString(R.string.preferences_bgimage_default)));
            service.updateBackground();
        }
        else  {
            if (key.equals(res.getString(R.string.preferences_bgimage_key)))
            {
                service.backgroundImageId = Integer.parseInt(sharedPreferences.getString(key, res.getString(R.string.preferences_bgimage_default)));
                service.updateBackground();
            }
            else if (key.equals(res.getString(R.string.preferences_effect_key)))
            {
                service.effectEnabled = sharedPreferences.getBoolean(key, Boolean.valueOf(res.getString(R.string.preferences_effect_default)));
            }
        }
    }


    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        super.onSurfaceChanged(holder, format, width, height);
        service.screenWidth = width;
        service.screenHeight = height;

        screenHeight = height;
        // The preview treats the wallpaper as one screen wide, the home screen as two.
        if ((isPreview()))
        {
            wallpaperWidth = width;
        }
        else
            wallpaperWidth = width*2;

        visibleWidth = width;

        // Seeds 20 circles so the surface is not empty at first; every surface change adds another
        // 20.
        for (int i = 0; i < 20; i++) {
            spawnRandomFlower();
        }

        // Drawing here also starts the frame loop if the engine is already visible.
        drawFrame();
    }

    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        // Clearing visible keeps a frame already in progress from reposting itself.
        visible = false;
        service.handler.removeCallbacks(frameCallback);
    }

    @Override
    public void onTouchEvent(MotionEvent motionEvent) {
        super.onTouchEvent(motionEvent);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Becoming visible restarts the loop through drawFrame; hiding cancels the pending frame.
        this.visible = visible;
        if (visible) {
            drawFrame();
        } else {
            service.handler.removeCallbacks(frameCallback);
        }
    }
}
