/*
 * Runnable posted by the engine for each frame: advance circles, then draw and reschedule.
 */
package com.dordador.godkrishna;

class FrameCallback implements Runnable {
    final FlowerWallpaperEngine engine;

    FrameCallback(FlowerWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        engine.update();
        engine.drawFrame();
    }
}
