/*
 * Plays the system's side of a wallpaper in tests. It binds the service, attaches an engine
 * through the binder interface Android uses, then pulls the new engine out of the service by
 * reflection. command and destroy go through the engine's binder wrapper. Each helper idles the
 * main looper afterwards, so posted work has run before it returns.
 */
package com.dordador.godkrishna;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Looper;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.view.Display;
import android.view.WindowManager;
import java.lang.reflect.Proxy;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/** The system's part: binds WallpaperKrishna and attaches an engine to a window, as Android does. */
class WallpaperHost {
    static FlowerWallpaperEngine attach(boolean preview) throws Exception {
        WallpaperKrishna service = Robolectric.setupService(WallpaperKrishna.class);
        // A proxy connection whose every call returns null; nothing in these tests reads what the
        // engine reports back.
        IWallpaperConnection connection = (IWallpaperConnection) Proxy.newProxyInstance(
                WallpaperHost.class.getClassLoader(), new Class[] {IWallpaperConnection.class}, (proxy, method, args) -> null);
        // Asks for a 640 x 470 wallpaper, twice the 320 width the tests draw on, so an offset of
        // -320 scrolls exactly one page.
        IWallpaperService.Stub.asInterface(service.onBind(new Intent(WallpaperKrishna.SERVICE_INTERFACE)))
                .attach(connection, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 640, 470, new Rect(),
                        Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Expects exactly one active engine on this fresh service and returns that entry's
        // mEngine.
        Map<?, ?> engines = ReflectionHelpers.getField(service, "mActiveEngines");
        return ReflectionHelpers.getField(engines.values().iterator().next(), "mEngine");
    }

    // The home screen's command, through the engine's window as Android sends it.
    static void command(FlowerWallpaperEngine engine, String action, int x, int y) throws Exception {
        IWallpaperEngine wrapper = ReflectionHelpers.getField(engine, "mIWallpaperEngine");
        wrapper.dispatchWallpaperCommand(action, x, y, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Closes the engine's window, as Android does when a preview closes or the wallpaper changes.
    static void destroy(FlowerWallpaperEngine engine) throws Exception {
        IWallpaperEngine wrapper = ReflectionHelpers.getField(engine, "mIWallpaperEngine");
        wrapper.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Robolectric's surface hands out one Canvas for every frame.
    static ShadowLegacyCanvas canvas(FlowerWallpaperEngine engine) {
        // Locking and at once posting a frame only fetches the shared Canvas, so later frames can
        // be inspected on it.
        Canvas canvas = engine.getSurfaceHolder().lockCanvas();
        engine.getSurfaceHolder().unlockCanvasAndPost(canvas);
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }
}
