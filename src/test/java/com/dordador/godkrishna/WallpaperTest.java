/*
 * Drives FlowerWallpaperEngine through WallpaperHost and checks the circles and bitmaps it draws
 * and its flowers list. It covers seeding and fading, tap placement after scrolling, skipping
 * flowers off the surface, spawn counts in preview and on the home screen, and settings changes.
 * frames() treats one frame as 18 ms of main-looper time.
 */
package com.dordador.godkrishna;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlainWallpaperManager.class)
public class WallpaperTest {
    // The surface is 320 x 470 here; returns the canvas with only the frame drawn on showing.
    static ShadowLegacyCanvas show(FlowerWallpaperEngine engine) {
        ShadowLegacyCanvas canvas = WallpaperHost.canvas(engine);
        canvas.resetCanvasHistory();
        engine.onVisibilityChanged(true);
        return canvas;
    }

    static void frames(int count) {
        // The frameCount checks rely on count times 18 ms yielding exactly count frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(18 * count));
    }

    @Test
    public void showsAnimatesAndStopsWhenHidden() throws Exception {
        FlowerWallpaperEngine engine = WallpaperHost.attach(false);
        ShadowLegacyCanvas canvas = show(engine);
        assertTrue(canvas.getDescription().startsWith("Bitmap for resource:com.dordador.godkrishna:drawable/background0 at (0,0)"));
        // Twenty seeded flowers, each drawn as two circles.
        assertEquals(2 * 20, canvas.getCirclePaintHistoryCount());

        // A copy of the seeds: after 60 frames none of them may remain, yet newer flowers must.
        Set seeded = new HashSet(engine.flowers);
        frames(60);
        assertEquals(60, engine.frameCount);
        seeded.retainAll(engine.flowers);
        assertTrue(seeded.isEmpty());
        assertFalse(engine.flowers.isEmpty());

        engine.onVisibilityChanged(false);
        canvas.resetCanvasHistory();
        frames(60);
        // While hidden, the counter stays at 60 and nothing is drawn.
        assertEquals(60, engine.frameCount);
        assertEquals("", canvas.getDescription());
    }

    @Test
    public void tapAddsAFlowerWhereTheFingerTouched() throws Exception {
        FlowerWallpaperEngine engine = WallpaperHost.attach(false);
        engine.flowers.clear();
        engine.onOffsetsChanged(1, 0, 1, 0, -320, 0);
        WallpaperHost.command(engine, "android.wallpaper.tap", 100, 200);
        assertEquals(1, engine.flowers.size());
        Flower flower = (Flower) engine.flowers.iterator().next();
        // Tap x 100 plus the 320 pixels scrolled gives 420; y is unchanged.
        assertEquals(420, flower.x);
        assertEquals(200, flower.y);

        // A command other than the tap adds no flower.
        WallpaperHost.command(engine, "android.home.drop", 100, 200);
        assertEquals(1, engine.flowers.size());
    }

    @Test
    public void scrollMovesTheFlowersAndSkipsThoseOutside() throws Exception {
        FlowerWallpaperEngine engine = WallpaperHost.attach(false);
        engine.flowers.clear();
        // After the -320 scroll, the flower at 100 moves to -220, off the 320-wide surface, and
        // only the one at 420 is drawn, at 100.
        engine.addFlower(100, 200);
        engine.addFlower(420, 200);
        engine.onOffsetsChanged(1, 0, 1, 0, -320, 0);
        ShadowLegacyCanvas canvas = show(engine);
        assertEquals(2, canvas.getCirclePaintHistoryCount());
        for (int i = 0; i < 2; i++) {
            // The flower's disc, then its outline.
            ShadowCanvas.CirclePaintHistoryEvent circle = canvas.getDrawnCircle(i);
            assertEquals(100, circle.centerX, 0);
            assertEquals(200, circle.centerY, 0);
            assertTrue(circle.radius >= 40 && circle.radius < 60);
        }
    }

    @Test
    public void previewSpawnsEveryFrameHomeScreenEverySecond() throws Exception {
        FlowerWallpaperEngine preview = WallpaperHost.attach(true);
        FlowerWallpaperEngine home = WallpaperHost.attach(false);
        show(preview);
        show(home);
        frames(10);
        // Both start with 20 seeds; over 10 frames the preview adds one flower per frame, the home
        // screen only 5.
        assertEquals(20 + 10, preview.flowers.size());
        assertEquals(20 + 5, home.flowers.size());
    }

    @Test
    public void settingsReachRunningAndNewWallpapers() throws Exception {
        FlowerWallpaperEngine engine = WallpaperHost.attach(false);
        ListView settings = Robolectric.buildActivity(StartActivity.class).setup().get().getListView();
        shadowOf(settings).performItemClick(0);
        shadowOf(settings).performItemClick(1);
        frames(1);
        ListView pictures = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(pictures).performItemClick(1);
        // Idling delivers the preference change to the running engine before it is shown.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLegacyCanvas canvas = show(engine);
        assertTrue(canvas.getDescription().contains("drawable/background1 "));
        assertEquals(0, canvas.getCirclePaintHistoryCount());
        // A newly attached wallpaper draws the same first frame, so it starts from the stored
        // settings.
        assertEquals(canvas.getDescription(), show(WallpaperHost.attach(false)).getDescription());

        // A closed wallpaper stops listening.
        WallpaperHost.destroy(engine);
        engine.service.getSharedPreferences(StartActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("bgimage", "0").commit();
        // After destroy, writing background 0 leaves backgroundImageId at 1.
        assertEquals(1, engine.service.backgroundImageId);
    }
}
