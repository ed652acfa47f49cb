package com.elmerex.cameramodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TickProcessorTest {
    /** Feeds the points and returns the Metrics of the last one; all before it give null. */
    private static Metrics feed(TickProcessor ticks, String label, int[][] points) {
        for (int i = 0; i < points.length - 1; i++) {
            assertNull(ticks.saveBallPosition(points[i][0], points[i][1], label));
        }
        int[] last = points[points.length - 1];
        return ticks.saveBallPosition(last[0], last[1], label);
    }

    @Test
    public void oneDimensionOnXCountsAValleyOnTheLeftAndDropsCountedSamples() {
        TickProcessor ticks = new TickProcessor();
        ticks.setDeltas(10, 0);
        // Peak at 20, valley at 5, confirmed by the rise to 30; y plays no part.
        Metrics m = feed(ticks, "yellow", new int[][] {{0, 0}, {20, 90}, {5, 0}, {30, 90}});
        assertNotNull(m);
        assertEquals(1, m.numReps);
        assertEquals(1, m.numLeftReps);
        assertEquals(0, m.numRightReps);
        // Samples up to the valley are gone: only the last one is left.
        assertEquals(1, ticks.trackingData.get("yellow").x.size());
        assertNull(ticks.saveBallPosition(10, 0, "yellow"));
    }

    @Test
    public void oneDimensionOnYCountsOnTheRight() {
        TickProcessor ticks = new TickProcessor();
        ticks.setDeltas(0, 10);
        Metrics m = feed(ticks, "green", new int[][] {{0, 0}, {90, 20}, {0, 5}, {90, 30}});
        assertEquals(1, m.numReps);
        assertEquals(0, m.numLeftReps);
        assertEquals(1, m.numRightReps);
    }

    @Test
    public void twoDimensionsNeedMovementOnBothAxes() {
        TickProcessor ticks = new TickProcessor();
        ticks.setDeltas(5, 10);
        // y alone moves: no peak, no valley.
        assertNull(feed(ticks, "ball", new int[][] {{0, 0}, {0, 20}, {0, 5}, {0, 30}}));
        ticks.clearTrackingData();
        assertTrue(ticks.trackingData.isEmpty());
        Metrics m = feed(ticks, "ball", new int[][] {{0, 0}, {10, 20}, {20, 5}, {30, 30}});
        assertEquals(1, m.numReps);
        assertEquals(0, m.numLeftReps + m.numRightReps);
    }

    @Test
    public void noDeltasCountNothing() {
        TickProcessor ticks = new TickProcessor();
        assertNull(feed(ticks, "yellow", new int[][] {{0, 0}, {20, 20}, {5, 5}, {30, 30}}));
    }
}
