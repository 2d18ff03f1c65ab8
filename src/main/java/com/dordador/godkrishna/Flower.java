/*
 * A flower that fades out one frame at a time: update ages it, and isFinished reports when age
 * reaches duration.
 */
package com.dordador.godkrishna;

class Flower {
    final int x;
    final int y;
    final float size;
    final int color;
    final int duration;
    int age = 0;
    int alpha = 255;

    Flower(int x, int y, float size, int color, int duration) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.color = color;
        this.duration = duration;
    }

    // One frame older: alpha fades from 255 to 0 over the duration.
    void update() {
        age++;
        // Duration 4 at age 2 gives 255 - 510/4 = 128; a duration of 0 would divide by zero.
        alpha = Math.max(0, 255 - 255 * age / duration);
    }

    boolean isFinished() {
        return age >= duration;
    }
}
