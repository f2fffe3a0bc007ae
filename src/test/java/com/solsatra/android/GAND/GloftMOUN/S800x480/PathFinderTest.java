/*
 * Runs PathFinder on a grid of one byte per cell, indexed y times the width plus x, with 1
 * blocking a cell. From (4,0) to (0,0), the only way round the wall runs down column 4, along row
 * 2 and up column 0. That is 8 moves over 9 cells, listed from (4,0), with index 4 at the gap
 * (2,2).
 */
package com.solsatra.android.GAND.GloftMOUN.S800x480;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PathFinderTest {
    // 5 x 3 cells; a wall in column 2 leaves only the bottom row open.
    private static final byte[] WALL = {
        0, 0, 1, 0, 0,
        0, 0, 1, 0, 0,
        0, 0, 0, 0, 0,
    };

    @Test
    public void findsTheWayRoundAWallAndNoneWhenClosed() {
        PathFinder finder = new PathFinder();
        finder.init(5, 3, WALL, 0, 0, 0, 0);
        finder.setEndpoints(0, 0, 0, 4, 0);
        assertEquals(8, finder.getPathLength());
        assertEquals(4, finder.getPathX(0));
        assertEquals(0, finder.getPathY(0));
        assertEquals(2, finder.getPathX(4));
        assertEquals(2, finder.getPathY(4));
        assertEquals(0, finder.getPathX(8));
        assertEquals(0, finder.getPathY(8));

        byte[] closed = WALL.clone();
        // Index 12 is row 2, column 2, the wall's only gap, so no path is left and the length is
        // -1.
        closed[12] = 1;
        finder.init(5, 3, closed, 0, 0, 0, 0);
        finder.setEndpoints(0, 0, 0, 4, 0);
        assertEquals(-1, finder.getPathLength());
    }
}
