/*
 * Checks Flower's fade arithmetic over a duration of 4 frames.
 */
package com.dordador.godkrishna;

import static org.junit.Assert.*;

import org.junit.Test;

public class FlowerTest {
    @Test
    public void fadesToFinishedOverItsDuration() {
        Flower flower = new Flower(0, 0, 40, 0, 4);
        flower.update();
        flower.update();
        // After two updates, alpha is 255 - 510/4 = 128 and age 2 is still below 4.
        assertEquals(128, flower.alpha);
        assertFalse(flower.isFinished());
        flower.update();
        flower.update();
        assertEquals(0, flower.alpha);
        assertTrue(flower.isFinished());
    }
}
