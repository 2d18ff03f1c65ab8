/*
 * Runs the wallpaper through one scripted session and prints what each step drew: attach as the
 * home screen, show, scroll and tap, change settings, then hide. WallpaperHost acts as the system,
 * and WallpaperTest.frames advances the main looper. Every step draws on one shared canvas, so
 * frame() clears its history first and each printout holds a single frame.
 */
package com.dordador.godkrishna;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The start example: runs the wallpaper as Android does and prints what its frames drew. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlainWallpaperManager.class)
public class WallpaperExample {
    FlowerWallpaperEngine engine;
    ShadowLegacyCanvas canvas;

    void frame(String title) {
        canvas.resetCanvasHistory();
        WallpaperTest.frames(1);
        System.out.println("== " + title + " (frame " + engine.frameCount + ", " + engine.flowers.size() + " flowers)\n"
                + drawn());
    }

    // The canvas lists bitmaps in its description and keeps circles apart.
    String drawn() {
        StringBuilder text = new StringBuilder(canvas.getDescription());
        for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = canvas.getDrawnCircle(i);
            // Centres are rounded to whole pixels and the radius to one decimal.
            text.append(String.format("%nCircle at (%.0f,%.0f) radius %.1f", circle.centerX, circle.centerY, circle.radius));
        }
        return text.toString();
    }

    @Test
    public void run() throws Exception {
        // false attaches it as the home-screen wallpaper, not as a preview.
        engine = WallpaperHost.attach(false);
        canvas = WallpaperHost.canvas(engine);
        System.out.println("== attached (the frames drawn while attaching)\n" + drawn());
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        frame("visible for a second");
        // xPixels -320 scrolls one page across the 640-wide wallpaper, so the tap at x 100 lands
        // at 420 in wallpaper coordinates, as WallpaperTest checks.
        engine.onOffsetsChanged(1, 0, 1, 0, -320, 0);
        WallpaperHost.command(engine, "android.wallpaper.tap", 100, 200);
        frame("scrolled to the second page, tapped at (100,200)");
        // Item 0 changes the flowers setting, after which WallpaperTest finds no circles drawn.
        // Item 1 opens the background list, and its second entry is picked below.
        ListView settings = Robolectric.buildActivity(StartActivity.class).setup().get().getListView();
        shadowOf(settings).performItemClick(0);
        frame("StartActivity: flowers item clicked");
        shadowOf(settings).performItemClick(1);
        frame("StartActivity: background picture list opened");
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        frame("StartActivity: second picture picked");
        engine.onVisibilityChanged(false);
        frame("hidden");
    }
}
